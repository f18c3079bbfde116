/*
 * Shows one answer as a list header with a paged list of its replies below it, and lets the
 * signed-in user reply, delete replies and mark the answer as useful. Every network action runs as
 * a task on TaskExecutor. Results come back through onResult, keyed by request id, and are passed
 * as messages to CommentHandler, which updates the list and views. The activity listens to
 * CommunityApi only between onResume and onPause. Paging state lives in currentPage and totalPage,
 * and the input area's state lives in emojiShown and keyboardHidden, which onClick, the keyboard
 * callbacks and resetInput keep in step.
 */
package ideal.pet.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaNex.ui.UserLoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.pet.BaseActivity;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.CmdMessageSender;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.community.api.CommentDialog;
import ideal.pet.community.api.CommentSpans;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.JsonParser;
import ideal.pet.community.api.WorkerThread;
import ideal.pet.community.model.AnswerInfo;
import ideal.pet.community.model.CommentInfo;
import ideal.pet.community.model.QuestionInfo;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.thirdparty.emoji.EmojiPanel;
import ideal.view.CircleImageView;
import ideal.view.CollapsibleTextView;
import ideal.view.KeyboardListenRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback, EmojiPanel.EmojiPanelListener,
        KeyboardListenRelativeLayout.KeyboardListener {

    /**
     * Built from the intent: id holds the answer's community id and userId the "user_id" extra. It
     * is passed to reply notifications and read by subclasses for navigation.
     */
    protected QuestionInfo reply;

    /**
     * Comes from the "no_doctor_type" extra and defaults to 0. A value of 3 stops an avatar tap on
     * a doctor's answer from opening the doctor page.
     */
    private int noDoctorType;

    /**
     * onResume compares this id with the signed-in user to decide whether the useful box may be
     * ticked.
     */
    private String userId;

    private PullToRefreshListView listView;

    private TextView nameText;

    private CollapsibleTextView contentText;

    private TextView timeText;

    private CircleImageView avatarImg;

    private TextView hintText;

    private ProgressBar loadingBar;

    private ImageView vipTipImg;

    private ImageView doctorLabel;

    private CheckBox usefulCheckBox;

    private View headerView;

    private EditText commentInput;

    private LinearLayout inputLayout;

    private KeyboardListenRelativeLayout rootLayout;

    private CommentDialog loadingDialog;

    private CommentAdapter adapter;

    /**
     * A 1-based number for the reply page last requested. Pull down sets it to 1, pull up
     * increments it, and a failed load steps it back by one while it is above 1.
     */
    private int currentPage = 1;

    /**
     * Read from total.totalPage in each page response. Until the first page arrives it stays 1, so
     * pulling up reports that there are no more pages.
     */
    private int totalPage = 1;

    /**
     * List index of the comment being deleted. The adapter sets it before it calls deleteComment,
     * which sends it with the task.
     */
    private int deletePosition;

    /**
     * The same list object backs the adapter. A reply the user sends is inserted at index 0, and
     * later pages are appended.
     */
    private ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();

    /**
     * Together with replyQuote, this is the target of the next reply. Both are set by tapping the
     * answer's reply button or someone else's comment, and resetInput does not clear them.
     */
    private String replyUserId;

    private String replyQuote;

    private EmojiPanel emojiPanel;

    private LinearLayout emojiContainer;

    private ImageView emoticonsButton;

    /**
     * Created with the activity, so its messages run on the thread that built the activity rather
     * than on the task threads.
     */
    private CommentHandler handler = new CommentHandler(this);

    /**
     * True while the emoji panel is meant to stand in for the keyboard. onKeyboardHidden reads it
     * to choose between showing the panel and closing the input.
     */
    private boolean emojiShown = false;

    private boolean keyboardHidden = true;

    /**
     * Set from the "answerItem" extra. onCreate, onResume and most click paths dereference it, so
     * the activity expects that extra.
     */
    private AnswerInfo answer = null;

    private TextView addrText;

    /**
     * The author's profile, built in readIntentExtras and handed to BlogPersonalActivity when the
     * avatar is tapped.
     */
    private BlogItem blogItem = new BlogItem();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversation_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // This order matters: initViews reads answer, which readIntentExtras sets, and
        // bindListeners needs the views that initViews finds.
        readIntentExtras();
        initViews();
        bindListeners();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addKeyboardListener call in bindListeners.
        rootLayout.removeKeyboardListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Called when this activity comes into the state that the user can see.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The box is enabled only when a user is signed in, that user is the one from "user_id",
        // the answer is not yet useful, and the answer is not the user's own.
        if (!TextUtils.isEmpty(BaseApplication.userId) && answer != null
                && (BaseApplication.userId.equals(userId)) && answer.useful == 0
                && !BaseApplication.userId.equals(answer.userId)) {
            usefulCheckBox.setEnabled(true);
        } else {
            // In every other case the box is locked, and it is ticked if the answer is already
            // marked useful.
            if (answer != null && 1 == answer.useful) {
                usefulCheckBox.setChecked(true);
            }
            usefulCheckBox.setEnabled(false);
        }

        CommunityApi.getInstance().addListener(this);

        // Loads only while the list is empty, so returning to this screen keeps the replies
        // already shown.
        if (comments.size() == 0) {
            loadCommentPage(answer.id, currentPage, 10);
        }
    }

    /**
     * Called when the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CommunityApi.getInstance().removeListener(this);
    }

    /**
     * 按回复、某些图文按钮等显示键盘
     */
    public void showInputManager(View v) {
        try {
            commentInput.setFocusable(true);
            commentInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // toggleSoftInputFromWindow toggles the keyboard, so calling this while the keyboard
            // is up hides it; the emoji button relies on that pairing.
            imm.toggleSoftInputFromWindow(v.getWindowToken(), 0, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            Log.e("Jdoe", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideInputManager(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("Jdoe", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * Only a zero-length text is rejected. Text made only of spaces passes here and is trimmed
     * when it is sent.
     */
    private boolean checkInputNotEmpty() {
        String content = commentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, getString(R.string.message_can_not_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns the input area to its closed state after a successful send. The reply target fields
     * are left as they were.
     */
    private void resetInput() {
        commentInput.setHint("");
        commentInput.setText("");
        emojiShown = false;
        emojiContainer.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        emoticonsButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
        keyboardHidden = true;
    }

    private void readIntentExtras() {
        userId = getIntent().getStringExtra("user_id");
        answer = (AnswerInfo) getIntent().getSerializableExtra("answerItem");
        noDoctorType = getIntent().getIntExtra("no_doctor_type", 0);

        // Copies the answer's community id and author details into reply and blogItem for later
        // notifications and profile navigation.
        if (answer != null || !TextUtils.isEmpty(userId)) {
            reply = new QuestionInfo();
            reply.id = answer.communityId; // community id
            reply.userId = userId;

            blogItem = new BlogItem();
            blogItem.avatar = answer.avatarSmall;
            blogItem.userId = answer.userId;
            blogItem.nickname = answer.name;
        }
    }

    private void initViews() {
        // 0. Init view
        listView = (PullToRefreshListView) findViewById(R.id.conversation_detail_pull_listview);
        listView.setOnRefreshListener(this);

        adapter = new CommentAdapter(this, comments);
        listView.setAdapter(adapter);

        // The header is inflated and filled from answer only once per view setup.
        if (headerView == null) {
            headerView = LayoutInflater.from(this).inflate(R.layout.conversation_detail, null);
            avatarImg = (CircleImageView) headerView.findViewById(R.id.answer_item_avatar_img);
            nameText = (TextView) headerView.findViewById(R.id.answer_item_name_tv);
            contentText = (CollapsibleTextView) headerView.findViewById(R.id.answer_item_content_tv);
            timeText = (TextView) headerView.findViewById(R.id.answer_item_time_tv);
            loadingBar = (ProgressBar) headerView.findViewById(R.id.loading_bar);
            hintText = (TextView) headerView.findViewById(R.id.hint_tv);
            // The avatar URL is the fixed base joined directly to the avatarSmall path.
            ImageLoader.getInstance().displayImage("http://api.petcommunity.example/pethouse" + answer.avatarSmall,
                    avatarImg);
            nameText.setText(answer.name);
            contentText.setDesc(answer.content);
            timeText.setText(DateTimeUtils.formatSmartString(this, answer.time));
            headerView.findViewById(R.id.answer_item_reply_tv).setOnClickListener(this);
            usefulCheckBox = (CheckBox) headerView.findViewById(R.id.answer_item_useful_cb);
            addrText = (TextView) headerView.findViewById(R.id.answer_item_addr_tv);

            // Either part being empty or the literal text "null" gives the default address; for
            // example, province "Hubei" with city "null" shows the default.
            if(TextUtils.isEmpty(answer.city) || TextUtils.isEmpty(answer.province)
                    || "null".equals(answer.city) || "null".equals(answer.province)) {
                addrText.setText(getString(R.string.default_addr));
            } else {
                addrText.setText(answer.province + " " + answer.city);
            }
        }
        // Passing false makes the header unselectable, so taps on it do not count as list item
        // clicks.
        listView.getRefreshableView().addHeaderView(headerView, null, false);

        commentInput = (EditText) findViewById(R.id.et_sendcomment);
        inputLayout = (LinearLayout) findViewById(R.id.conversation_detail_layout);
        rootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.conversation_detail_top_layout);
        loadingDialog = new CommentDialog(this);

        emoticonsButton = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emojiContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        vipTipImg = (ImageView) findViewById(R.id.answer_item_vip_tip_img);
        doctorLabel = (ImageView) findViewById(R.id.doctor_label);

        // An isDoctor of 1 shows both the tip image and the doctor label. Any other value leaves
        // them as the layout sets them.
        if (1 == answer.isDoctor) {
            vipTipImg.setVisibility(View.VISIBLE);

            doctorLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every click listener here is the activity itself, so each view is handled by its id case in
     * onClick.
     */
    private void bindListeners() {
        findViewById(R.id.btn_send).setOnClickListener(this);
        rootLayout.addKeyboardListener(this);
        usefulCheckBox.setOnClickListener(this);
        emoticonsButton.setOnClickListener(this);
        avatarImg.setOnClickListener(this);
    }

    @Override
    public void onDelete() {
        // Called by the emoji panel's delete key.
        if (commentInput == null) {
            return;
        }

        // Sends a soft-keyboard DEL key event so the EditText deletes the character before the
        // cursor, just as the keyboard's backspace would.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        commentInput.dispatchKeyEvent(event);
    }

    @Override
    public void onResult(int reqId, TaskHolder holder) {
        // Each case turns a task result into a handler message instead of touching views: 8199
        // sends, 8202 deletes, 8197 loads a page and 8203 marks useful.
        switch (reqId) {
            case 8199:
                // 发送评论处理结果
                if (holder == null || TextUtils.isEmpty(holder.name)) {
                    handler.sendEmptyMessage(HANDLER_MESSAGE_COMMENT_FAIL);
                    break;
                }

                try {
                    JSONObject jsonObj = new JSONObject(holder.name);
                    int errorCode = jsonObj.getInt("errorcode");
                    CommentInfo msg = JsonParser.parseMessage(holder.name);

                    // Success needs both errorcode 0 and a message that parses. A JSONException is
                    // only printed, and then no handler message is sent.
                    if (errorCode == 0 && (msg != null)) {
                        Message message = handler.obtainMessage();
                        message.what = HANDLER_MESSAGE_COMMENT_SUCCESS;
                        message.obj = msg;
                        handler.sendMessage(message);

                        // send a reply notification
                        if (holder.thread instanceof WorkerThread) {
                            WorkerThread wt = (WorkerThread) holder.thread;
                            AnswerInfo answer = (AnswerInfo)wt.getData();
                            String replyId = wt.getKey();
                            if(!TextUtils.isEmpty(BaseApplication.userId)
                                    && !BaseApplication.userId.equals(msg.replyUserId)) {
                                CmdMessageSender.getInstance(this).sendReplyCmd(reply, answer, msg, replyId);
                            }
                        }

                    } else {
                        handler.sendEmptyMessage(HANDLER_MESSAGE_COMMENT_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 8202:
                // 评论删除
                if (holder == null || TextUtils.isEmpty(holder.name)) {
                    handler.sendEmptyMessage(HANDLER_MESSAGE_DELETE_COMMENT_FAIL);
                    break;
                }
                try {
                    JSONObject jsonObj = new JSONObject(holder.name);
                    int errorCode = jsonObj.getInt("errorcode");
                    if (errorCode == 0) {
                        Message message = handler.obtainMessage();
                        message.what = HANDLER_MESSAGE_DELETE_COMMENT_SUCCESS;
                        // -1 means the position is unknown, and the handler then removes nothing.
                        message.arg1 = -1;
                        if (holder.thread instanceof WorkerThread) {
                            WorkerThread wt = (WorkerThread) holder.thread;
                            // A delete task carries the list index of the comment as its data.
                            int deletedPosition = ((Integer) wt.getData()).intValue();
                            message.arg1 = deletedPosition;
                        }
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(HANDLER_MESSAGE_DELETE_COMMENT_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 8197:
                // 回复列表加载
                if (holder == null || TextUtils.isEmpty(holder.name)) {
                    handler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_COMPLETE);
                    break;
                }
                // The raw JSON is forwarded unchanged; CommentHandler parses it.
                Message message = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_PAGE_COMPLETE);
                message.obj = holder.name;
                handler.sendMessage(message);
                break;

            case 8203:
                // 标记为有用
                if (holder == null || TextUtils.isEmpty(holder.name)) {
                    handler.sendEmptyMessage(HANDLER_MESSAGE_MARK_USEFUL_FAIL);
                    break;
                }
                try {
                    JSONObject jsonObj = new JSONObject(holder.name);
                    int errorCode = jsonObj.getInt("errorcode");
                    if (errorCode == 0) {
                        Message msg = handler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_MARK_USEFUL_SUCCESS;
                        // -1 means the task carried no position.
                        msg.arg1 = -1;
                        if (holder.thread instanceof WorkerThread) {
                            WorkerThread wt = (WorkerThread) holder.thread;
                            int usefulPos = ((Integer) wt.getData()).intValue();
                            msg.arg1 = usefulPos;
                        }
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(HANDLER_MESSAGE_MARK_USEFUL_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Page 1 tells the handler to clear the list before it adds the new results.
        currentPage = 1;
        loadCommentPage(answer.id, currentPage, 10);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // For example, currentPage 2 with totalPage 3 loads page 3, and at page 3 the handler
        // shows the last-page toast.
        if (currentPage < totalPage) {
            currentPage++;
            loadCommentPage(answer.id, currentPage, 10);
        } else {
            handler.sendEmptyMessage(HANDLER_MESSAGE_NO_MORE);
        }
    }

    @Override
    public void onEmojiSelected(String text) {
        if (commentInput != null && text != null) {
            String content = commentInput.getText().toString();
            StringBuilder strBuilder = new StringBuilder(content);
            // getSelectionStart returns -1 when there is no cursor, so the insert point is clamped
            // to 0.
            int start = Math.max(commentInput.getSelectionStart(), 0);
            strBuilder.insert(start, text);
            // For example, with "ab" and the cursor at 1, inserting "[x]" gives "a[x]b" and leaves
            // the cursor at 4, just after the insert.
            commentInput.setText(strBuilder.toString());
            commentInput.setSelection(start + text.length());
        }
    }

    @Override
    public void onKeyboardShown() {
        // The keyboard always takes priority over the emoji panel, so the panel closes and the
        // emoji button resets.
        inputLayout.setVisibility(View.VISIBLE);
        emojiContainer.setVisibility(View.GONE);
        emojiShown = false;
        emoticonsButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
        keyboardHidden = false;
    }

    @Override
    public void onKeyboardHidden() {
        // If the keyboard closed for some other reason, the input closes and the draft is
        // discarded. If it closed because the emoji button was tapped, the panel takes its place.
        if (!emojiShown) {
            commentInput.setHint("");
            commentInput.setText("");
            keyboardHidden = true;
            inputLayout.setVisibility(View.GONE);
        } else {
            emojiContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_emoticons_normal:
                // The panel is built on the first tap and then reused.
                if (emojiPanel == null) {
                    emojiPanel = new EmojiPanel(this, emojiContainer);
                    emojiPanel.setListener(this);
                }
                // Hiding the panel reopens the keyboard, and onKeyboardShown then hides the panel
                // container.
                if (emojiShown) {
                    emojiShown = false;
                    emoticonsButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
                    showInputManager(commentInput);
                } else {
                    emojiShown = true;
                    emoticonsButton.setImageResource(R.drawable.chatting_biaoqing_btn_enable);
                    // With the keyboard open, hiding it lets onKeyboardHidden show the panel. With
                    // it closed, the panel is shown here and keyboardHidden is set false, because
                    // the input area is now in use.
                    if (!keyboardHidden) {
                        hideInputManager(commentInput);
                    } else {
                        emojiContainer.setVisibility(View.VISIBLE);
                        keyboardHidden = false;
                    }
                }
                break;
            case R.id.btn_send:
                if (checkInputNotEmpty()) {
                    // The answer's id is sent as quoteId. The progress dialog is closed by the
                    // COMMENT_SUCCESS or COMMENT_FAIL message.
                    sendComment(replyUserId, answer.id, commentInput.getText().toString().trim());
                    loadingDialog.showProgress(getString(R.string.sending));
                }
                break;
            case R.id.answer_item_avatar_img:
                // Non-doctor authors open the blog profile with type "3". Doctor authors open the
                // doctor page unless noDoctorType is 3.
                if(1 != answer.isDoctor) {
                    Intent showPersonalActivityIntent = new Intent(this, BlogPersonalActivity.class);
                    showPersonalActivityIntent.putExtra("blog_item", blogItem);
                    showPersonalActivityIntent.putExtra("type", String.valueOf(3));
                    startActivity(showPersonalActivityIntent);
                } else {
                    if(3 != noDoctorType) {
                        Intent intent = new Intent(this, DoctorDetailActivity.class);
                        intent.putExtra("doctor_id", answer.userId);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.answer_item_reply_tv:
                // Replying requires a signed-in user; otherwise the login screen opens.
                if (!TextUtils.isEmpty(BaseApplication.userId)) {
                    showInputManager(v);
                    inputLayout.setVisibility(View.VISIBLE);
                    commentInput.requestFocus();
                    if (answer != null) {
                        commentInput.setHint("回复" + answer.name);
                        replyUserId = answer.userId;
                        replyQuote = answer.content;
                    }
                } else {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.answer_item_useful_cb:
                // The box is ticked and locked before the request returns. MARK_USEFUL_FAIL
                // unticks it and enables it again.
                usefulCheckBox.setChecked(true);
                usefulCheckBox.setEnabled(false);
                markUseful(answer.communityId, answer.id);
                break;
            default:
                break;
        }
    }

    private void loadCommentPage(String questionId, int cn, int ps) {
        // Callers pass answer.id, currentPage and 10.
        TaskExecutor.execute(new ConversationSyncTask(this, questionId, cn, ps));
    }

    /**
     * The answer's community id and its own id are sent together.
     */
    private void markUseful(String communityId, String replyId) {
        TaskExecutor.execute(new ConversationUsefulTask(this, communityId, replyId));
    }

    private void sendComment(String replyUserId, String quoteId, String content) {
        TaskExecutor.execute(new ConversationSendTask(this, answer, replyQuote, replyUserId, quoteId, content));
    }

    /**
     * Reads deletePosition, so the adapter must set that field before calling this.
     */
    private void deleteComment(String mId) {
        TaskExecutor.execute(new ConversationDeleteTask(this, deletePosition, mId));
    }

    // 回复列表Adapter
    private static class CommentAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
        /**
         * The same list object as the activity's comments, so handler changes appear after
         * notifyDataSetChanged.
         */
        private ArrayList<CommentInfo> comments;

        private WeakReference<ConversationActivity> activityRef;

        public CommentAdapter(ConversationActivity activity, ArrayList<CommentInfo> comment) {
            comments = comment;
            activityRef = new WeakReference<ConversationActivity>(activity);
        }

        @Override
        public int getCount() {
            return comments == null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through ViewHolder. The text view's tag holds the row's index into
            // comments, and the click handlers read it back.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activityRef.get()).inflate(R.layout.conversation_item, null);
                holder.contentView = (TextView) convertView.findViewById(R.id.conversation_item_tv);
                holder.contentView.setOnLongClickListener(this);
                holder.contentView.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CharSequence text = CommentSpans.buildCommentText(activityRef.get(), comments.get(position));
            holder.contentView.setText(text);
            holder.contentView.setTag(Integer.valueOf(position));
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Comment taps and both buttons of the delete dialog come through this listener.
            switch (v.getId()) {
                case R.id.conversation_item_tv:
                    if (!TextUtils.isEmpty(BaseApplication.userId)) {
                        int position = ((Integer) v.getTag()).intValue();
                        // Tapping your own comment does nothing; tapping someone else's makes it
                        // the reply target and opens the keyboard.
                        if (!BaseApplication.userId.equals(comments.get(position).userId)) {
                            activityRef.get().showInputManager(v);
                            activityRef.get().commentInput.setHint("回复" + comments.get(position).userName);
                            activityRef.get().replyUserId = comments.get(position).userId;
                            activityRef.get().replyQuote = comments.get(position).content;
                        }
                    } else {
                        Intent intent = new Intent(activityRef.get(), UserLoginActivity.class);
                        activityRef.get().startActivity(intent);
                    }
                    break;
                case R.id.delete_layout_sure_tv:
                    activityRef.get().loadingDialog.dismissDialog();
                    // The confirm button's tag holds the position given to
                    // showDeleteConfirmWithIntTag in onLongClick.
                    int position = ((Integer) (v.getTag())).intValue();
                    // Stored first, because deleteComment reads this field rather than taking the
                    // position as an argument.
                    activityRef.get().deletePosition = position;
                    activityRef.get().deleteComment(comments.get(position).id);
                    activityRef.get().loadingDialog.showProgress(activityRef.get().getString(R.string.deleting));
                    break;

                case R.id.delete_layout_cancel_tv:
                    activityRef.get().loadingDialog.dismissDialog();
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = ((Integer) (v.getTag())).intValue();
            // Deletion is offered for the viewer's own comments, or for any comment when the
            // viewer wrote the answer.
            if ((!TextUtils.isEmpty(BaseApplication.userId) && BaseApplication.userId
                    .equals(comments.get(position).userId)) || BaseApplication.userId.equals(activityRef.get().answer.userId)) {
                activityRef.get().loadingDialog.showDeleteConfirmWithIntTag(null, this, position);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        class ViewHolder {
            TextView contentView;
        }
    }

    /**
     * Message codes for CommentHandler; each value only has to differ from the others.
     */
    private static final int HANDLER_MESSAGE_COMMENT_SUCCESS = 4115;

    private static final int HANDLER_MESSAGE_COMMENT_FAIL = 4116;

    private static final int HANDLER_MESSAGE_REFRESH_COMPLETE = 3002;

    private static final int HANDLER_MESSAGE_REFRESH_PAGE_COMPLETE = 3003;

    private static final int HANDLER_MESSAGE_NO_MORE = 3001;

    private static final int HANDLER_MESSAGE_DELETE_COMMENT_SUCCESS = 4118;

    private static final int HANDLER_MESSAGE_DELETE_COMMENT_FAIL = 4119;

    private static final int HANDLER_MESSAGE_MARK_USEFUL_SUCCESS = 4117;

    private static final int HANDLER_MESSAGE_MARK_USEFUL_FAIL = 4098;

    /**
     * Holds the activity weakly so queued messages do not keep it alive. Messages that arrive
     * after it is gone are dropped.
     */
    private static class CommentHandler extends Handler {
        private final WeakReference<ConversationActivity> activityRef;

        public CommentHandler(ConversationActivity a) {
            activityRef = new WeakReference<ConversationActivity>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null)
                return;
            switch (msg.what) {
                case HANDLER_MESSAGE_COMMENT_SUCCESS:
                    CommentInfo info = (CommentInfo) msg.obj;
                    // A newly sent reply goes to the top of the list.
                    activityRef.get().comments.add(0, info);
                    activityRef.get().adapter.notifyDataSetChanged();
                    activityRef.get().hideInputManager(activityRef.get().commentInput);
                    activityRef.get().resetInput();
                    activityRef.get().loadingDialog.dismissDialog();
                    break;

                case HANDLER_MESSAGE_COMMENT_FAIL:
                    Toast.makeText(activityRef.get(),
                            activityRef.get().getString(R.string.commit_comment_fial), Toast.LENGTH_SHORT).show();
                    activityRef.get().loadingDialog.dismissDialog();
                    break;

                case HANDLER_MESSAGE_REFRESH_COMPLETE:
                    // This is the failure path for loads. Stepping the page back means the next
                    // pull up asks for the same page again; for example, a failed load of page 3
                    // sets currentPage back to 2.
                    if (activityRef.get().currentPage > 1) {
                        activityRef.get().currentPage--;
                    }
                    activityRef.get().listView.onRefreshComplete();
                    activityRef.get().loadingBar.setVisibility(View.GONE);
                    activityRef.get().hintText.setVisibility(View.VISIBLE);
                    break;

                case HANDLER_MESSAGE_REFRESH_PAGE_COMPLETE:
                    activityRef.get().listView.onRefreshComplete();

                    activityRef.get().loadingBar.setVisibility(View.GONE);
                    activityRef.get().hintText.setVisibility(View.GONE);
                    String jsonObj = (String) msg.obj;
                    // Reads content.list and content.total.totalPage. Page 1 replaces the list,
                    // and later pages are appended.
                    if (jsonObj != null && !TextUtils.isEmpty(jsonObj)) {
                        JSONObject jsonobject;
                        try {
                            jsonobject = new JSONObject(jsonObj);
                            jsonobject = jsonobject.getJSONObject("content");
                            ArrayList<CommentInfo> list = JsonParser.parseReplyList(jsonobject.getString("list"));
                            if (list == null) {
                                // A list that does not parse is handled like an empty response and
                                // is posted again as REFRESH_COMPLETE.
                                sendEmptyMessage(HANDLER_MESSAGE_REFRESH_COMPLETE);
                                break;
                            }
                            if (activityRef.get().currentPage == 1) {
                                activityRef.get().comments.clear();
                            }
                            activityRef.get().comments.addAll(list);
                            activityRef.get().adapter.notifyDataSetChanged();
                            jsonobject = jsonobject.getJSONObject("total");
                            activityRef.get().totalPage = jsonobject.getInt("totalPage");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        sendEmptyMessage(HANDLER_MESSAGE_REFRESH_COMPLETE);
                    }
                    break;

                case HANDLER_MESSAGE_NO_MORE:
                    activityRef.get().listView.onRefreshComplete();
                    activityRef.get().loadingBar.setVisibility(View.GONE);
                    Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.last_page),
                            Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MESSAGE_DELETE_COMMENT_SUCCESS:
                    int deletedPos = msg.arg1;
                    // A position of -1 leaves the list unchanged.
                    if (deletedPos >= 0) {
                        activityRef.get().comments.remove(deletedPos);
                        activityRef.get().adapter.notifyDataSetChanged();
                    }
                    activityRef.get().loadingDialog.dismissDialog();
                    break;
                case HANDLER_MESSAGE_DELETE_COMMENT_FAIL:
                    Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.delete_fail),
                            Toast.LENGTH_SHORT).show();
                    activityRef.get().loadingDialog.dismissDialog();
                    break;
                case HANDLER_MESSAGE_MARK_USEFUL_SUCCESS:
                    // Recording the flag on answer makes later onResume calls keep the box ticked
                    // and locked.
                    activityRef.get().answer.useful = 1;
                    break;
                case HANDLER_MESSAGE_MARK_USEFUL_FAIL:
                    // Undoes the optimistic tick made in onClick.
                    activityRef.get().usefulCheckBox.setChecked(false);
                    activityRef.get().usefulCheckBox.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }
}
