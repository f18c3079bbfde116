/*
 * Shows one community question with its answers, and lets the signed-in user post an answer, reply
 * to an answer or comment, mark an answer useful, and delete answers or comments. On resume the
 * question is fetched and bound into a list header. Then either pages of answers, or a single
 * answer when an answer id arrives in the intent, load into a pull-to-refresh list whose adapter
 * shares the activity's answers list. Requests run through TaskExecutor and report to onResult
 * while the activity is registered with CommunityApi; onResult turns each result code into a
 * message for InnerHandler, which changes the answers and views on the activity's thread. The
 * bottom input bar switches between answer and comment mode from taps in the adapter, and two
 * flags keep the soft keyboard and emoji panel from showing together. Row indices saved at tap or
 * long-press time tie each later result back to the row it updates.
 */
package ideal.pet.community.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaNex.ui.UserLoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseActivity;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.activity.PicDetailActivity;
import ideal.pet.api.AppUtil;
import ideal.pet.api.CmdMessageSender;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.community.adapter.PicPagerAdapter;
import ideal.pet.community.api.CommentDialog;
import ideal.pet.community.api.CommentSpans;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.JsonParser;
import ideal.pet.community.api.WorkerThread;
import ideal.pet.community.model.AnswerInfo;
import ideal.pet.community.model.CommentInfo;
import ideal.pet.community.model.PetInfo;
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

/**
 * 帖子详情
 *
 */
@SuppressWarnings("ALL") public class QuestionDetailActivity extends BaseActivity
    implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener,
    AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
    com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback,
    EmojiPanel.EmojiPanelListener, KeyboardListenRelativeLayout.KeyboardListener {
  /**
   * Mode 2 loads the answers page by page. Mode 1 is chosen in onCreate when an answer_id extra is
   * present; it loads just that answer and limits pulling to the start.
   */
  private int pageMode = 2;// 页面显示模式（1、2）
  /**
   * One-based page of the most recent answers request. Pull-up raises it before requesting, and a
   * failed list load lowers it again, so it tracks the last page that loaded.
   */
  private int currentPage = 1;
  /**
   * Updated from each answers-list result. Pull-up stops once currentPage reaches it, so before
   * any list result arrives a pull-up only shows the last-page toast.
   */
  private int totalPages = 1;
  private PullToRefreshListView pullListView;
  /**
   * The same instance is handed to AnswerAdapter. Any change here followed by notifyDataSetChanged
   * redraws the list, and the handler looks up rows by indices saved at tap time, so they must
   * still match this list.
   */
  private ArrayList<AnswerInfo> answers = new ArrayList<AnswerInfo>();
  /**
   * Inflated once and added as a non-selectable list header, so it scrolls with the answers and
   * sits at list position 0.
   */
  private View headerView;
  private CircleImageView userAvatarView;
  private TextView userNameView;
  private CircleImageView petAvatarView;
  private TextView petNameView;
  private TextView petTypeView;
  private CollapsibleTextView contentView;
  private TextView timeView;
  private TextView noticeView;
  private TextView headerHintView;
  private TextView titleView;
  private TextView addrView;
  private TextView titleCopyView;
  private ViewPager picViewPager;
  private RelativeLayout picLayout;
  private TextView picTipView;
  private PicPagerAdapter picAdapter;
  private ImageView sexImage;
  private TextView petYearView;
  private ProgressBar loadingBar;
  /**
   * Taken from the community_id intent extra. Used to fetch the question, to retry after a
   * failure, and as the post id for the mark-useful request.
   */
  String communityId = "";
  /**
   * Stays null until the first successful bind. onResume checks for null to decide whether to
   * fetch, and several click handlers and the adapter read the owner's user id from it.
   */
  private QuestionInfo questionInfo;
  // 输入框所在Layout
  private LinearLayout sendLayout;
  private ImageButton gotoTopButton;
  private RelativeLayout loadingLayout;
  private ProgressBar loadingProgress;
  private TextView hintView;
  private CommentDialog waitDialog;

  private KeyboardListenRelativeLayout keyboardLayout;

  /**
   * Reply state set by the adapter when a reply button or comment line is tapped. The send button
   * reads it only in COMMENT mode, and sendComment passes it to the task.
   */
  private AnswerInfo replyAnswer;
  private int replyPosition;
  private String replyToUserId;
  private String replyCommentId;
  // 发送信息控件
  private EditText inputEdit;
  private ImageView emoticonButton;
  private LinearLayout faceContainer;
  private EmojiPanel emojiPanel;
  /**
   * True while the user wants the emoji panel. onKeyboardHidden reads it to choose between showing
   * the panel and resetting the input bar.
   */
  private boolean emojiShown = false;
  /**
   * True when neither the keyboard nor the emoji panel is up. onKeyboardShown clears it, and so
   * does showing the panel directly from the emoticon button.
   */
  private boolean inputBarVisible = true;
  private String answerId;
  private boolean loaded = false;
  private LinearLayout titleLayout;
  private RelativeLayout singleTitleLayout, normalTitleLayout;
  private AnswerAdapter answerAdapter;
  /**
   * ANSWER posts a new answer and COMMENT posts a reply. It goes back to ANSWER after a successful
   * send and whenever the keyboard hides while the emoji panel is not wanted.
   */
  private ReplyTarget replyMode = ReplyTarget.ANSWER;
  // 线程消息处理对象
  private InnerHandler handler = new InnerHandler(this);

  /**
   * A single click handler for the activity's views, dispatched by view id.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      // The two arrow views swap between the single-line and the normal title layouts. Each case
      // acts only when the layout it hides is showing, so repeated taps do nothing.
      case R.id.question_detail_arrow_tv:
        if (singleTitleLayout.getVisibility() == LinearLayout.VISIBLE) {
          singleTitleLayout.setVisibility(LinearLayout.GONE);
          normalTitleLayout.setVisibility(LinearLayout.VISIBLE);
        }
        break;
      case R.id.question_detail_copy_arrow_tv:
        if (normalTitleLayout.getVisibility() == LinearLayout.VISIBLE) {
          singleTitleLayout.setVisibility(LinearLayout.VISIBLE);
          normalTitleLayout.setVisibility(LinearLayout.GONE);
        }
        break;
      case R.id.iv_emoticons_normal:
        // The emoji panel is created on the first tap and reused afterwards, with the activity as
        // its listener for emoji selection and delete.
        if (emojiPanel == null) {
          emojiPanel = new EmojiPanel(this, faceContainer);
          emojiPanel.setListener(this);
        }

        // A second tap switches back to the keyboard; onKeyboardShown then hides the face panel.
        if (emojiShown) {
          emojiShown = false;
          emoticonButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
          showInputManager(inputEdit);
        } else {
          emojiShown = true;
          emoticonButton.setImageResource(R.drawable.chatting_biaoqing_btn_enable);
          // With no keyboard up, the panel can be shown at once. Otherwise the keyboard is hidden
          // first, and onKeyboardHidden shows the panel because emojiShown is already true.
          if (inputBarVisible) {
            faceContainer.setVisibility(View.VISIBLE);
            inputBarVisible = false;
          } else {
            hideInputManager(inputEdit);
          }
        }
        break;
      case R.id.btn_send:
        // In COMMENT mode the reply answer and ids saved by the adapter's last reply tap are sent.
        // The progress dialog opened here is closed by the handler's success or failure message
        // for that send.
        if (checkInputNotEmpty()) {
          if (ReplyTarget.ANSWER == replyMode) {
            sendAnswer(inputEdit.getText().toString().trim());
          } else {
            sendComment(replyCommentId, replyAnswer.id,
                inputEdit.getText().toString().trim());
          }
          waitDialog.showProgress(getString(R.string.sending));
        }
        break;
      case R.id.host_layout:
        // Passes the question's pet, converted to PetInfo, to the pet detail screen.
        PetInfo petInfo = questionInfo.toPetInfo();
        Intent intent = new Intent(this, PetDetailActivity.class);
        intent.putExtra("pet_detail_data", petInfo);
        startActivity(intent);
        break;
      case R.id.question_detail_user_avatar_img:
        // Opens the poster's personal page with a BlogItem holding the avatar, nickname and user
        // id, plus the type extra "3". The adapter opens answer authors' pages the same way.
        Intent sign = new Intent();
        BlogItem blogPerson = new BlogItem();

        blogPerson.avatar = questionInfo.avatarSmall;
        blogPerson.nickname = questionInfo.name;
        blogPerson.userId = questionInfo.userId;

        sign.putExtra("blog_item", blogPerson);
        sign.putExtra("type", String.valueOf(3));

        sign.setClass(this, BlogPersonalActivity.class);
        startActivity(sign);
        break;
      case R.id.question_detail_goto_top_button:
        // Position 0 is the question header, so this returns the list to the top of the question.
        pullListView.getRefreshableView().setSelection(0);
        break;
      case R.id.hint_tv:
        // The hint view is shown only after the question fetch fails; tapping it restores the
        // spinner and fetches again.
        loadingProgress.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
        loadQuestion(communityId);
        break;
      default:
        break;
    }
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {

  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // The extras are read before initViews because pageMode must be set before bindQuestion runs.
    // Listeners are bound after initViews because they attach to views it looks up.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_question_detail);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // 初始化
    communityId = getIntent().getStringExtra("community_id");
    answerId = getIntent().getStringExtra("answer_id");
    if (!TextUtils.isEmpty(answerId)) {
      pageMode = 1;
    }
    // Passed on to the adapter's comment rendering and the conversation screen. A value of 3 stops
    // taps on a doctor's avatar from opening the doctor page.
    doctorType = getIntent().getIntExtra("no_doctor_type", 0);
    initViews();
    bindClickListeners();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Pairs with addKeyboardListener in initViews.
    keyboardLayout.removeKeyboardListener(this);
  }

  /**
   * Back is consumed while the emoji flag is set: the flag is cleared and the input edit is hidden
   * and shown again, and the activity is not finished. Any other key goes to the default handling.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean processed = true;
    if (keyCode == KeyEvent.KEYCODE_BACK && emojiShown) {
      emojiShown = false;
      inputEdit.setVisibility(View.GONE);
      inputEdit.setVisibility(View.VISIBLE);
    } else {
      processed = super.onKeyDown(keyCode, event);
    }
    return processed;
  }

  @Override public void onPageScrollStateChanged(int state) {
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override public void onPageSelected(int position) {
    // Converts the zero-based page to a one-based label. For example, page 0 of 4 pictures reads
    // "1/4".
    picTipView.setText(position + 1 + "/" + questionInfo.picCount);
  }

  @Override protected void onPause() {
    super.onPause();
    // The callback is registered only between onResume and onPause; this pairs with addListener.
    CommunityApi.getInstance().removeListener(this);
  }

  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override protected void onResume() {
    super.onResume();
    CommunityApi.getInstance().addListener(this);
    // Fetches only when nothing is bound yet, so coming back from a screen opened here keeps the
    // current question and answers without loading them again.
    if (null == questionInfo) {
      loadQuestion(communityId);
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    // Index 19 counts the header row. The go-to-top button appears once about twenty rows have
    // scrolled past the top.
    if (firstVisibleItem >= 19) {
      gotoTopButton.setVisibility(View.VISIBLE);
    } else {
      gotoTopButton.setVisibility(View.GONE);
    }
  }

  @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  /**
   * Returns true for every action, so each touch on the title layout is consumed there and does
   * not reach views beneath it.
   */
  @Override public boolean onTouch(View v, MotionEvent event) {

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        break;
      case MotionEvent.ACTION_MOVE:
        break;
      case MotionEvent.ACTION_UP:
        break;
    }
    return true;
  }

  /**
   * Every outcome is turned into an InnerHandler message instead of touching views here. Failure
   * codes are sent as separate message ids, or as MSG_ID_NET_FAIL with the original code in arg1.
   */
  @Override public void onResult(int what, TaskHolder holder) {
    switch (what) {
      // 问题详情 / 回答列表
      case 8195:
      case 8196:
        // The raw JSON text is forwarded as it is, and the handler parses it. For a null or empty
        // body the request code goes in arg1 so the failure branch can tell the question fetch
        // from the answers list.
        if (null != holder && !TextUtils.isEmpty(holder.name)) {
          Message msg = handler.obtainMessage(what);
          msg.obj = holder.name;
          handler.sendMessage(msg);
        } else {
          Message msg = handler.obtainMessage(InnerHandler.MSG_ID_NET_FAIL);
          msg.arg1 = what;
          handler.sendMessage(msg);
        }
        break;
      // 发送回答
      case 8198:
        if (null != holder && !TextUtils.isEmpty(holder.name)) {
          try {
            JSONObject root = new JSONObject(holder.name);
            // errorcode 0 marks success. A missing errorcode throws JSONException, and that is
            // only printed.
            int back = root.getInt("errorcode");
            if (back == 0) {
              AnswerInfo answer = null;
              answer = JsonParser.parseCommentDetail(holder.name);
              handler.sendEmptyMessage(InnerHandler.MSG_ID_ANSWER_SUCCESS);
              // The command about the new answer is sent only when the sender is signed in and is
              // not the question's owner. The success message is posted first, so the input bar
              // resets regardless of this send.
              if (!TextUtils.isEmpty(BaseApplication.userId)
                  && !BaseApplication.userId.equals(questionInfo.userId)) {
                CmdMessageSender.getInstance(this).sendAnswerCmd(questionInfo, answer);
              }
            } else {
              handler.sendEmptyMessage(InnerHandler.MSG_ID_FAIL);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          handler.sendEmptyMessage(InnerHandler.MSG_ID_FAIL);
        }
        break;
      // 发送回复
      case 8199:
        if (null != holder && !TextUtils.isEmpty(holder.name)) {
          try {
            JSONObject root = new JSONObject(holder.name);
            int back = root.getInt("errorcode");
            // The new comment is parsed before the errorcode check, and both a zero code and a
            // non-null comment are needed for success.
            CommentInfo message = JsonParser.parseMessage(holder.name);
            if (back == 0 && message != null) {
              Message msg = handler.obtainMessage();
              msg.what = InnerHandler.MSG_ID_REPLY_SUCCESS;
              msg.obj = message;
              // Remains -1 when the result did not come from a WorkerThread. The handler then
              // skips adding the comment to a row but still closes the dialog.
              int index = -1;
              if (holder.thread instanceof WorkerThread) {
                WorkerThread thread = (WorkerThread) holder.thread;
                AnswerInfo answerData = (AnswerInfo) thread.getData();
                String key = thread.getKey();
                // The worker's code is the answer row the reply belongs to, so the handler can put
                // the new comment into answers at that index.
                index = thread.getCode();
                // No command is sent when the signed-in user is the comment's replyUserId.
                if (!TextUtils.isEmpty(BaseApplication.userId) && !BaseApplication.userId.equals(message.replyUserId)) {
                  CmdMessageSender.getInstance(this).sendReplyCmd(questionInfo, answerData, message, key);
                }
              }
              msg.arg1 = index;
              handler.sendMessage(msg);
            } else {
              handler.sendEmptyMessage(InnerHandler.MSG_ID_REPLY_FAIL);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          handler.sendEmptyMessage(InnerHandler.MSG_ID_REPLY_FAIL);
        }
        break;
      // 标记有用
      case 8203:
        if (null != holder && !TextUtils.isEmpty(holder.name)) {
          try {
            JSONObject root = new JSONObject(holder.name);
            int back = root.getInt("errorcode");
            if (back == 0) {
              Message msg = handler.obtainMessage();
              msg.what = InnerHandler.MSG_ID_MARK_USEFUL_SUCCESS;
              int code = -1;
              if (holder.thread instanceof WorkerThread) {
                WorkerThread thread = (WorkerThread) holder.thread;
                // The integer carried by the worker is the row index. The handler sets that row's
                // useful flag to 1.
                Integer num = (Integer) thread.getData();
                code = num.intValue();
              }
              msg.arg1 = code;
              handler.sendMessage(msg);
            } else {
              handler.sendEmptyMessage(InnerHandler.MSG_ID_MARK_USEFUL_FAIL);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          handler.sendEmptyMessage(InnerHandler.MSG_ID_MARK_USEFUL_FAIL);
        }
        break;
      // 删除回复
      case 8202:
        if (null != holder && !TextUtils.isEmpty(holder.name)) {
          try {
            JSONObject root = new JSONObject(holder.name);
            int back = root.getInt("errorcode");
            if (back == 0) {
              Message msg = handler.obtainMessage();
              // (-1, -1) means the row is unknown, and the handler then removes nothing. With a
              // Point from the worker, x is the answer row and y the comment slot: a long press on
              // the second comment of row 3 gives (3, 1), and the handler removes comments[1] of
              // answers[3].
              Point point = new Point(-1, -1);
              msg.what = InnerHandler.MSG_ID_DELETE_SUCCESS;
              if (holder.thread instanceof WorkerThread) {
                WorkerThread thread = (WorkerThread) holder.thread;
                if (thread.getData() instanceof Point) {
                  point = (Point) thread.getData();
                }
              }
              msg.obj = point;
              handler.sendMessage(msg);
            } else {
              handler.sendEmptyMessage(InnerHandler.MSG_ID_DELETE_FAIL);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          handler.sendEmptyMessage(InnerHandler.MSG_ID_DELETE_FAIL);
        }

        break;
      // 删除回答
      case 8201:
        if (null != holder && !TextUtils.isEmpty(holder.name)) {
          try {
            JSONObject root = new JSONObject(holder.name);
            int back = root.getInt("errorcode");
            if (back == 0) {
              Message msg = handler.obtainMessage();
              msg.what = InnerHandler.MSG_ID_ANSWER_DELETE_SUCCESS;
              int code = -1;
              if (holder.thread instanceof WorkerThread) {
                WorkerThread thread = (WorkerThread) holder.thread;
                // The integer carried by the worker is the answer row, which the handler removes
                // from answers on success.
                Integer num = (Integer) thread.getData();
                code = num.intValue();
              }
              msg.arg1 = code;
              handler.sendMessage(msg);
            } else {
              handler.sendEmptyMessage(InnerHandler.MSG_ID_ANSWER_DELETE_FAIL);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          handler.sendEmptyMessage(InnerHandler.MSG_ID_ANSWER_DELETE_FAIL);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
    // In mode 1 the single answer is fetched again. In mode 2 the list returns to page 1, and
    // since the handler clears answers when currentPage is 1, the refresh replaces the list
    // instead of adding to it. Before the question is bound nothing is requested.
    if (1 == pageMode) {
      loadAnswer(answerId);
    } else if (2 == pageMode && null != questionInfo) {
      currentPage = 1;
      loadAnswers(questionInfo.id, currentPage, 10);
    }
  }

  @Override
  public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
    // For example, with totalPages 5 and currentPage 3, a pull-up asks for page 4. At 5 of 5 it
    // only posts the last-page message, which also ends the refresh.
    if (null != questionInfo && currentPage < totalPages) {
      currentPage++;
      loadAnswers(questionInfo.id, currentPage, 10);
    } else {
      handler.sendEmptyMessage(InnerHandler.MSG_ID_LAST_PAGE_MSG);
    }
  }

  private void initViews() {
    pullListView = (PullToRefreshListView) findViewById(R.id.question_detail_pull_listview);
    pullListView.setOnRefreshListener(this);
    // The adapter gets the activity's own list, so later changes made by the handler show after
    // notifyDataSetChanged.
    answerAdapter = new AnswerAdapter(this, answers);
    pullListView.setAdapter(answerAdapter);
    // The header views are looked up once, when the header is inflated; the fields filled here are
    // used by bindQuestion and bindClickListeners.
    if (headerView == null) {
      headerView = LayoutInflater.from(this).inflate(R.layout.question_host, null);
      userAvatarView = (CircleImageView) headerView.findViewById(R.id.question_detail_user_avatar_img);
      userNameView = (TextView) headerView.findViewById(R.id.question_detail_user_name_tv);
      petAvatarView = (CircleImageView) headerView.findViewById(R.id.question_detail_pet_avatar_img);
      petNameView = (TextView) headerView.findViewById(R.id.question_detail_pet_name_tv);
      petTypeView = (TextView) headerView.findViewById(R.id.question_detail_pet_type_tv);
      contentView = (CollapsibleTextView) headerView.findViewById(R.id.question_detail_content_tv);
      timeView = (TextView) headerView.findViewById(R.id.question_detail_time_tv);
      noticeView = (TextView) headerView.findViewById(R.id.question_detail_notice_tv);
      picViewPager = (ViewPager) headerView.findViewById(R.id.question_pic_viewpager);
      picLayout = (RelativeLayout) headerView.findViewById(R.id.question_pic_layout);
      loadingBar = (ProgressBar) headerView.findViewById(R.id.answer_loadingbar);
      sexImage = (ImageView) headerView.findViewById(R.id.question_detail_sex_img);
      petYearView = (TextView) headerView.findViewById(R.id.question_detail_pet_year_tv);
      headerHintView = (TextView) headerView.findViewById(R.id.header_hint_tv);
      picTipView = (TextView) headerView.findViewById(R.id.question_pic_tip_tv);
      addrView = (TextView) headerView.findViewById(R.id.question_detail_user_addr_tv);
      hostLayout = (LinearLayout) headerView.findViewById(R.id.host_layout);
    }
    // The header is not selectable, so it never acts as an answer row, and adapter position 0 sits
    // one list position below it.
    pullListView.getRefreshableView().addHeaderView(headerView, null, false);
    titleView = (TextView) findViewById(R.id.question_detail_title_tv);
    titleCopyView = (TextView) findViewById(R.id.question_detail_title_copy_tv);
    sendLayout = (LinearLayout) findViewById(R.id.question_detail_send_edit_layout);
    keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.question_detail_listener_layout);
    // Registers the activity for the onKeyboardShown and onKeyboardHidden callbacks; onDestroy
    // removes it.
    keyboardLayout.addKeyboardListener(this);
    gotoTopButton = (ImageButton) findViewById(R.id.question_detail_goto_top_button);
    loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
    loadingProgress = (ProgressBar) findViewById(R.id.loading_bar);
    hintView = (TextView) findViewById(R.id.hint_tv);
    inputEdit = (EditText) findViewById(R.id.et_sendcomment);
    emoticonButton = (ImageView) findViewById(R.id.iv_emoticons_normal);
    faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
    waitDialog = new CommentDialog(this);
    titleLayout = (LinearLayout) findViewById(R.id.question_detail_title_layout);
    singleTitleLayout = (RelativeLayout) findViewById(R.id.question_detail_title_single_layout);
    normalTitleLayout = (RelativeLayout) findViewById(R.id.question_detail_title_normal_layout);
    adjustPicSize();
  }

  private void adjustPicSize() {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    picViewPager.getLayoutParams().width = dm.widthPixels;
    // Keeps the pager at a 5:3 width-to-height ratio at full screen width. For example, 1080 px
    // wide gives 1080 * 3 / 5 = 648 px high.
    picViewPager.getLayoutParams().height = dm.widthPixels * 3 / 5;
  }

  /**
   * 绑定各控件点击事件
   */
  private void bindClickListeners() {

    hintView.setOnClickListener(this);
    findViewById(R.id.btn_send).setOnClickListener(this);
    emoticonButton.setOnClickListener(this);
    gotoTopButton.setOnClickListener(this);
    pullListView.setOnScrollListener(this);
    userAvatarView.setOnClickListener(this);
    picViewPager.addOnPageChangeListener(this);
    hostLayout.setOnClickListener(this);
    titleLayout.setOnTouchListener(this);
    findViewById(R.id.question_detail_arrow_tv).setOnClickListener(this);
    findViewById(R.id.question_detail_copy_arrow_tv).setOnClickListener(this);
  }

  /**
   * Shows a toast and returns false when the input is empty; otherwise returns true.
   */
  private boolean checkInputNotEmpty() {
    boolean result = false;
    if (TextUtils.isEmpty(inputEdit.getText().toString())) {
      Toast.makeText(this, getString(R.string.message_can_not_empty),
          Toast.LENGTH_SHORT).show();
    } else {
      result = true;
    }
    return result;
  }

  private void clearInputEdit() {
    // Sends one delete key press to the edit, so it removes one character before the cursor like a
    // backspace, instead of clearing the whole text.
    if (null != inputEdit) {
      KeyEvent event =
          new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
      inputEdit.dispatchKeyEvent(event);
    }
  }

  /**
   * InnerHandler 内部handler处理及显示问题详情
   */
  private void showTopic(String ret) {
    // The question object is read from the "content" member of the response. A parse that returns
    // null leaves the screen as it was, and a missing member throws JSONException, which is only
    // printed.
    if (null != ret && !TextUtils.isEmpty(ret)) {
      try {
        JSONObject root = new JSONObject(ret);
        JSONObject content = root.getJSONObject("content");
        QuestionInfo question = JsonParser.parseTopic(content);
        if (null != question) {
          bindQuestion(question);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      // The same failure path as an empty network result, tagged 8195 so the handler shows the
      // retry hint.
      Message msg = handler.obtainMessage(InnerHandler.MSG_ID_NET_FAIL);
      msg.arg1 = 8195;
      handler.sendMessage(msg);
    }
  }

  /**
   * Fills the header and title from the question, reveals the content behind the loading layout,
   * and then starts loading the answers.
   */
  private void bindQuestion(QuestionInfo question) {
    if (null != question) {
      this.questionInfo = question;
      // For a poster with this exact name the pet row is hidden and the title appears without the
      // community title prefix.
      if ("示例账号".equals(question.name)) {
        hostLayout.setVisibility(View.GONE);
        titleView.setText(question.title);
        titleCopyView.setText(question.title);
      } else {
        titleView.setText(
            getString(R.string.community_title_tip) + question.title);
        titleCopyView.setText(
            getString(R.string.community_title_tip) + question.title);
      }
      // Falls back to the default address text unless both province and city are present, for
      // example "province city".
      if (TextUtils.isEmpty(question.city) || TextUtils.isEmpty(question.province)) {
        addrView.setText(getString(R.string.default_addr));
      } else {
        addrView.setText(question.province + " " + question.city);
      }
      ImageLoader.getInstance()
          .displayImage("http://api.app.example/app" + question.avatarSmall, userAvatarView);
      userNameView.setText(question.name);
      ImageLoader.getInstance().displayImage("http://oss.app.example/" + question.petAvatar + "_0s.jpg", petAvatarView);

      // The pet row stays visible only when petId has at least 10 characters. petSex 0 uses the
      // pet_girl drawable, and any other value uses pet_boy.
      if (TextUtils.isEmpty(question.petId) || question.petId.length() < 10) {
        hostLayout.setVisibility(View.GONE);
      } else {
        petNameView.setText(question.petName);
        petTypeView.setText(question.species);
        petYearView.setText(DateTimeUtils.formatAge(this, question.petBirthday));
        if (question.petSex == 0) {
          sexImage.setBackgroundResource(R.drawable.pet_girl);
        } else {
          sexImage.setBackgroundResource(R.drawable.pet_boy);
        }
      }
      if (question.info != null) {
        contentView.setDesc(AppUtil.highlightTopic(getApplicationContext(), question.info));
      }
      timeView.setText(DateTimeUtils.formatSmartString(this, question.time));
      noticeView.setText(String.valueOf(question.viewNum));
      loadingLayout.setVisibility(View.GONE);
      keyboardLayout.setVisibility(View.VISIBLE);

      // The tip starts from the pager's current item, for example "1/3" for three pictures on the
      // first page. When there are no pictures the picture layout is hidden.
      if (question.picCount > 0) {
        picLayout.setVisibility(View.VISIBLE);
        picTipView.setText(picViewPager.getCurrentItem() + 1 + "/" + question.picCount);
        picAdapter = new PicPagerAdapter(this, question.picUrl, question.picCount);
        picViewPager.setAdapter(picAdapter);
      } else {
        picLayout.setVisibility(View.GONE);
      }

      // Answers are requested only after questionInfo is set, so the adapter can compare the
      // signed-in user with the question's owner when the rows arrive. The header's loading bar
      // stays up until the answers-list result hides it.
      if (2 == pageMode) {
        loadAnswers(question.id, currentPage, 10);
      } else if (1 == pageMode) {
        loadAnswer(answerId);
        pullListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
      }
      loadingBar.setVisibility(View.VISIBLE);
    }
  }

  private void loadAnswers(String topicId, int page, int pageSize) {
    // Asks for one page; the result returns to onResult, and the handler adds it to the shared
    // list.
    TaskExecutor.execute(new ReloadQuestionTask(this, topicId, page, pageSize));
  }

  private void deleteComment(String postId, String commentId) {
    // Starts the mark-useful task, passing likedIndex, which the adapter has just set. The
    // handler's failure branch reads likedIndex again to undo the mark on that row.
    TaskExecutor.execute(new MarkUsefulTask(this, likedIndex, postId, commentId));
  }

  private void sendComment(String commentId, String publishTime,
      String comment) {
    // Sends the reply text together with the reply fields saved by the adapter's last reply tap,
    // including replyPosition, the answer row the new comment is added to on success.
    TaskExecutor.execute(new SubmitCommentTask(this, replyAnswer, replyToUserId, replyPosition,
        commentId, publishTime, comment));
  }

  public void loadAnswer(String answerId) {
    TaskExecutor.execute(new LoadSingleAnswerTask(this, answerId));
  }

  /**
   * Focuses the edit before toggling the soft input, so typing goes into it. Any exception is
   * logged and skipped.
   */
  public void showInputManager(View v) {
    try {
      inputEdit.setFocusable(true);
      inputEdit.requestFocus();
      ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
          .toggleSoftInputFromWindow(v.getWindowToken(), 0,
              InputMethodManager.SHOW_FORCED);
    } catch (Exception ex) {
      Log.e("QuestionDetail", "hideInputManager Catch error,skip it!", ex);
    }
  }

  public void hideInputManager(View v) {
    // Exceptions from the input method service are logged and skipped, and the keyboard state is
    // left as it was.
    try {
      ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
          .hideSoftInputFromWindow(v.getWindowToken(), 0);
    } catch (Exception ex) {
      Log.e("QuestionDetail", "hideInputManager Catch error,skip it!", ex);
    }
  }

  private void resetInputBar() {
    // Brings the bar back to an empty answer draft: no hint, no text, emoji panel closed and its
    // icon reset, inputBarVisible true. replyMode is left as it is, and callers set it themselves.
    inputEdit.setHint("");
    inputEdit.setText("");
    emojiShown = false;
    faceContainer.setVisibility(View.GONE);
    emoticonButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
    inputBarVisible = true;
  }

  private void showToast(String toast) {
    Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
  }

  private void loadQuestion(String topicId) {
    // The result comes back as code 8195 in onResult, and a failure there shows the retry hint.
    TaskExecutor.execute(new FetchQuestionTask(this, topicId));
  }

  private void sendAnswer(String answer) {
    TaskExecutor.execute(new SubmitAnswerTask(this, answer));
  }

  private void deleteAnswer(String commentId) {
    // Runs the comment-delete task with pendingPoint, which the adapter set when a comment line
    // was long-pressed.
    TaskExecutor.execute(new DeleteCommentTask(this, pendingPoint, commentId));
  }

  /**
   * (answer row, comment slot 0 or 1), set by a long press on one of a row's two preview comment
   * lines.
   */
  private Point pendingPoint;

  private void deleteCommentById(String commentId) {
    // Runs the answer-delete task with longPressIndex, the row whose layout was long-pressed.
    TaskExecutor.execute(new DeleteAnswerTask(this, longPressIndex, commentId));
  }

  @Override public void onDelete() {
    // The emoji panel's delete key acts as a backspace on the input.
    clearInputEdit();
  }

  @Override public void onEmojiSelected(String txt) {
    if (inputEdit != null && txt != null) {
      String content = inputEdit.getText().toString();
      StringBuilder sb = new StringBuilder(content);

      // getSelectionStart can be -1 when the edit has no selection, so the insert point is kept at
      // 0 or more. For example, "ab" with the cursor at 1 and ":)" inserted becomes "a:)b" with
      // the cursor at 3.
      int curIndex = Math.max(inputEdit.getSelectionStart(), 0);
      sb.insert(curIndex, txt);
      inputEdit.setText(sb.toString());
      inputEdit.setSelection(curIndex + txt.length());
    }

  }

  @Override public void onKeyboardShown() {
    // The keyboard and emoji panel never show together: when the keyboard comes up, the panel
    // closes and the emoticon icon resets.
    sendLayout.setVisibility(View.VISIBLE);
    faceContainer.setVisibility(View.GONE);
    emojiShown = false;
    emoticonButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
    inputBarVisible = false;
  }

  @Override public void onKeyboardHidden() {
    // Hiding the keyboard without the emoji panel drops any reply draft and returns to answer
    // mode. When the emoji button caused the hide, the panel takes the keyboard's place instead.
    if (!emojiShown) {
      replyMode = ReplyTarget.ANSWER;
      inputEdit.setHint("");
      inputEdit.setText("");
      inputBarVisible = true;
    } else {
      faceContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The answer row last long-pressed, used by deleteCommentById.
   */
  private int longPressIndex;
  /**
   * The answer row whose useful box was last tapped; read again if marking it useful fails.
   */
  private int likedIndex;

  public void clickItem(View view) {
    // The tapped view's Integer tag is used as the picture index to open.
    Integer tage = (Integer) view.getTag();
    openPicDetail(tage);
  }

  private void openPicDetail(int index) {
    // Passes the full picture list and count with the start index, so the detail screen can page
    // through every picture, with download enabled.
    Intent intent = new Intent(this, PicDetailActivity.class);
    intent.putExtra("picindex", index);
    intent.putExtra("picurl", questionInfo.picUrl);
    intent.putExtra("picnum", questionInfo.picCount);
    intent.putExtra("enableDownload", true);
    startActivity(intent);
  }

  /**
   * Runs every UI update that follows a network result. The activity is held through a
   * WeakReference, so a pending message does not keep it alive, and messages that arrive after it
   * is gone do nothing.
   */
  private static class InnerHandler extends Handler {

    /**
     * The 8195 and 8196 cases reuse onResult's request codes as message ids; these constants are
     * the handler's own ids for success and failure.
     */
    public static final int MSG_ID_LAST_PAGE_MSG = 1001;
    public static final int MSG_ID_NET_FAIL = 1002;
    public static final int MSG_ID_ANSWER_SUCCESS = 4113;
    public static final int MSG_ID_REPLY_SUCCESS = 4115;
    public static final int MSG_ID_REPLY_FAIL = 4116;

    private final WeakReference<QuestionDetailActivity> activityRef;

    public InnerHandler(QuestionDetailActivity activity) {
      activityRef = new WeakReference<QuestionDetailActivity>(activity);
    }

    public static final int MSG_ID_FAIL = 4114;
    private static final int MSG_ID_MARK_USEFUL_FAIL = 4098;
    private static final int MSG_ID_MARK_USEFUL_SUCCESS = 4117;
    private static final int MSG_ID_DELETE_SUCCESS = 4118;
    private static final int MSG_ID_DELETE_FAIL = 4119;
    private static final int MSG_ID_ANSWER_DELETE_SUCCESS = 4120;
    private static final int MSG_ID_ANSWER_DELETE_FAIL = 4121;

    public void handleMessage(android.os.Message msg) {
      super.handleMessage(msg);
      if (activityRef.get() != null) {
        switch (msg.what) {
          // 问题详情
          case 8195:
            // Question JSON goes to showTopic, which binds the header and starts the answer load.
            String ret = (String) msg.obj;
            activityRef.get().showTopic(ret);
            break;
          // 回答列表
          case 8196:
            // Whatever the outcome, the header loading bar, hint view and question_detail_layout
            // are hidden first.
            activityRef.get().loadingBar.setVisibility(View.GONE);
            activityRef.get().hintView.setVisibility(View.GONE);
            activityRef.get().findViewById(R.id.question_detail_layout)
                .setVisibility(View.GONE);
            String content = (String) msg.obj;
            if (null != content && !TextUtils.isEmpty(content)) {
              try {
                JSONObject root = new JSONObject(content);
                JSONObject result = null;
                result = root.getJSONObject("content");
                String array = result.getString("list");
                ArrayList<AnswerInfo> answerList = JsonParser.parseCommentList(array);
                if (null != answerList) {
                  // Page 1 replaces the list, and later pages add to it. For example, a pull-down
                  // refresh resets currentPage to 1, so the old rows are cleared before the new
                  // ones go in.
                  if (activityRef.get().currentPage == 1) {
                    activityRef.get().answers.clear();
                  }
                  activityRef.get().answers.addAll(answerList);
                  activityRef.get().answerAdapter.notifyDataSetChanged();
                }
                // The header hint appears only when no answers are loaded, after merging.
                if (activityRef.get().answers.isEmpty()) {
                  activityRef.get().headerHintView.setVisibility(View.VISIBLE);
                } else {
                  activityRef.get().headerHintView.setVisibility(View.GONE);
                }
                // totalPages is read from the "total" object inside "content". If parsing the list
                // throws first, it keeps its old value.
                JSONObject jt = new JSONObject(root.getString("content"));
                JSONObject total = jt.getJSONObject("total");
                activityRef.get().totalPages = total.getInt("totalPage");
              } catch (JSONException e) {
                e.printStackTrace();
              }
              // Runs after both parsing and errors, so the pull indicator always stops for a
              // non-empty body.
              activityRef.get().pullListView.onRefreshComplete();
            } else {
              Message fail = obtainMessage(MSG_ID_NET_FAIL);
              // An empty body is handled as a network failure of the list load, which rolls back
              // currentPage.
              fail.arg1 = 8196;
              sendMessage(fail);
            }
            break;
          case MSG_ID_LAST_PAGE_MSG:
            activityRef.get().pullListView.onRefreshComplete();
            Toast
                .makeText(activityRef.get(),
                    activityRef.get().getString(R.string.last_page),
                    Toast.LENGTH_SHORT)
                .show();
            break;
          // 回复成功
          case MSG_ID_REPLY_SUCCESS:
            // A negative row, when the result did not come from a WorkerThread, skips the list
            // update; the dialog still closes.
            int position = msg.arg1;
            if (position >= 0) {
              activityRef.get().resetInputBar();
              activityRef.get().hideInputManager(activityRef.get().inputEdit);
              activityRef.get().replyMode = ReplyTarget.ANSWER;
              // The new comment goes to the front of the row's comments, so it shows as the first
              // of the two preview lines; commentCount is raised to match.
              activityRef.get().answers.get(position).comments.add(0, (CommentInfo) msg.obj);
              activityRef.get().answers.get(position).commentCount += 1;
              activityRef.get().answerAdapter.notifyDataSetChanged();
            }
            activityRef.get().waitDialog.dismissDialog();
            break;
          case MSG_ID_FAIL:
          case MSG_ID_REPLY_FAIL:
            Toast.makeText(activityRef.get(),
                activityRef.get().getString(R.string.commit_comment_fial),
                Toast.LENGTH_SHORT).show();
            activityRef.get().waitDialog.dismissDialog();
            break;
          // 删除成功
          case MSG_ID_DELETE_SUCCESS:
            Point point = (Point) msg.obj;
            // Only a real row (x >= 0) loses the comment at slot y. commentCount is lowered to
            // match, so the "more" link and preview lines stay correct.
            if (null != point && point.x >= 0) {
              activityRef.get().answers.get(point.x).comments.remove(point.y);
              activityRef.get().answers.get(point.x).commentCount -= 1;
              activityRef.get().answerAdapter.notifyDataSetChanged();
            }
            activityRef.get().waitDialog.dismissDialog();
            break;
          case MSG_ID_MARK_USEFUL_SUCCESS:
            int p = msg.arg1;
            // The tap already set useful to 1 and refreshed the row, so success only confirms the
            // flag and does not redraw.
            if (p >= 0) {
              activityRef.get().answers.get(p).useful = 1;
            }
            break;
          case MSG_ID_MARK_USEFUL_FAIL:
            // Undoes the optimistic mark from the tap, so the author can try again.
            activityRef.get().answers.get(activityRef.get().likedIndex).useful = 0;
            activityRef.get().answerAdapter.notifyDataSetChanged();
            break;
          case MSG_ID_ANSWER_SUCCESS:
            // After a new answer the bar resets and the list moves to pull-from-start and calls
            // setRefreshing(true), which in this pull-to-refresh library calls
            // onPullDownToRefresh, so page 1 is reloaded and the new answer appears.
            activityRef.get().resetInputBar();
            activityRef.get().pullListView.onRefreshComplete();
            activityRef.get().pullListView.setmCurrentMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
            activityRef.get().pullListView.setRefreshing(true);
            activityRef.get().hideInputManager(activityRef.get().inputEdit);
            activityRef.get().replyMode = ReplyTarget.ANSWER;
            activityRef.get().waitDialog.dismissDialog();
            break;

          case MSG_ID_ANSWER_DELETE_SUCCESS:
            int pos1 = msg.arg1;
            // The row sent with the delete is removed from the shared list, and later rows move up
            // one position.
            if (pos1 >= 0) {
              activityRef.get().answers.remove(pos1);
              activityRef.get().answerAdapter.notifyDataSetChanged();
            }
            activityRef.get().waitDialog.dismissDialog();
            break;

          case MSG_ID_NET_FAIL:
            int code = msg.arg1;
            // arg1 carries the request code. 8195 shows the retry hint for the question. 8196
            // rolls back a pull-up page (for example 4 back to 3, never below 1), stops the
            // refresh and shows the failure text in the header hint.
            switch (code) {
              case 8195:
                activityRef.get().loadingProgress.setVisibility(View.GONE);
                activityRef.get().hintView.setVisibility(View.VISIBLE);
                break;
              case 8196:
                if (activityRef.get().currentPage > 1) {
                  activityRef.get().currentPage--;
                }
                activityRef.get().pullListView.onRefreshComplete();
                activityRef.get().loadingBar.setVisibility(View.GONE);
                activityRef.get().headerHintView.setVisibility(View.VISIBLE);
                activityRef.get().headerHintView
                    .setText(activityRef.get().getString(R.string.get_data_fail));
                break;
              default:
                break;
            }
            break;

          case MSG_ID_DELETE_FAIL:
          case MSG_ID_ANSWER_DELETE_FAIL:
            // Either delete failure shows one shared toast and closes the progress dialog.
            activityRef.get().showToast(activityRef.get().getString(R.string.delete_fail));
            activityRef.get().waitDialog.dismissDialog();
            break;
          default:
            break;
        }
      }
    }

  }

  /**
   * Draws each answer row, with up to two preview comments, and handles the row's taps and long
   * presses. Tags set on the row's child views at bind time carry the position to the shared
   * listeners.
   */
  private static final class AnswerAdapter extends BaseAdapter
      implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The activity's own answers list, not a copy.
     */
    private ArrayList<AnswerInfo> answers;
    private WeakReference<QuestionDetailActivity> activityRef;
    private DisplayImageOptions imageOptions;

    public AnswerAdapter(QuestionDetailActivity activity,
        ArrayList<AnswerInfo> answers) {
      activityRef = new WeakReference<QuestionDetailActivity>(activity);
      this.answers = answers;
      // All three states (loading, empty URI, failure) show the default avatar. Images are cached
      // in memory and on disk and decoded as RGB_565.
      imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
          .showImageForEmptyUri(R.drawable.default_avatar)
          .showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
          .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
          .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override public int getCount() {
      // An empty list still reports one row, so getView can return a blank placeholder view.
      return (answers == null || answers.size() == 0) ? 1 : answers.size();
    }

    @Override public Object getItem(int position) {
      return answers.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (activityRef.get() != null) {
        // With no answers the single row is a plain blank View.
        if (answers == null || answers.size() == 0) {
          return new View(activityRef.get());
        }
        AnswerViewHolder holder = null;
        // The blank placeholder is not a LinearLayout, so it is never reused as an answer row, and
        // only views from the check's LinearLayout branch have a view holder in their tag.
        if (convertView == null || !(convertView instanceof LinearLayout)) {
          holder = new AnswerViewHolder();
          convertView = LayoutInflater.from(activityRef.get()).inflate(R.layout.question_answer_item, null);
          holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.answer_item_layout);
          holder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.answer_item_reply_layout);
          holder.firstCommentView = (TextView) convertView.findViewById(R.id.comment_item_first_tv);
          holder.secondCommentView = (TextView) convertView.findViewById(R.id.comment_item_second_tv);
          holder.avatarImage = (ImageView) convertView.findViewById(R.id.answer_item_avatar_img);
          holder.nameView = (TextView) convertView.findViewById(R.id.answer_item_name_tv);
          holder.positionView = (TextView) convertView.findViewById(R.id.answer_item_position_tv);
          holder.contentView = (CollapsibleTextView) convertView.findViewById(R.id.answer_item_content_tv);
          holder.timeView = (TextView) convertView.findViewById(R.id.answer_item_time_tv);
          holder.usefulBox = (CheckBox) convertView.findViewById(R.id.answer_item_useful_cb);
          holder.replyView = (TextView) convertView.findViewById(R.id.answer_item_reply_tv);
          holder.addrView = (TextView) convertView.findViewById(R.id.answer_item_addr_tv);
          holder.moreView = (TextView) convertView.findViewById(R.id.answer_item_more_conversation_tv);
          holder.divider = convertView.findViewById(R.id.driver);
          holder.vipTipImage = (ImageView) convertView.findViewById(R.id.answer_item_vip_tip_img);
          // Listeners are attached once per inflated row. Each bind resets the position tags, so
          // the same listener works out which row a click belongs to.
          holder.moreView.setOnClickListener(this);
          holder.replyView.setOnClickListener(this);
          holder.usefulBox.setOnClickListener(this);
          holder.itemLayout.setOnLongClickListener(this);
          holder.avatarImage.setOnClickListener(this);
          holder.doctorLabel = (ImageView) convertView.findViewById(R.id.doctor_label);
          // LinkMovementMethod makes the spans built by CommentSpans respond to taps inside the
          // comment lines.
          holder.firstCommentView.setMovementMethod(LinkMovementMethod.getInstance());
          holder.secondCommentView.setMovementMethod(LinkMovementMethod.getInstance());
          holder.firstCommentView.setOnLongClickListener(this);
          holder.secondCommentView.setOnLongClickListener(this);
          holder.firstCommentView.setOnClickListener(this);
          holder.secondCommentView.setOnClickListener(this);
          convertView.setTag(holder);
        } else {
          holder = (AnswerViewHolder) convertView.getTag();
        }
        holder.moreView.setTag(position);
        // The divider is hidden only under the last answer.
        if (position == answers.size() - 1) {
          holder.divider.setVisibility(View.GONE);
        } else {
          holder.divider.setVisibility(View.VISIBLE);
        }
        AnswerInfo answer = answers.get(position);

        if (answer != null) {
          ImageLoader.getInstance()
              .displayImage("http://api.app.example/app" + answer.avatarSmall, holder.avatarImage, imageOptions);
          holder.nameView.setText(answer.name);
          // The literal text "null" in city or province counts as missing, and the default address
          // is shown.
          if (!TextUtils.isEmpty(answer.city) && !TextUtils.isEmpty(answer.province)
              && !("null".equals(answer.city) | "null".equals(answer.province))) {
            holder.addrView.setText(answer.province + " " + answer.city);
          } else {
            holder.addrView.setText(activityRef.get().getString(R.string.default_addr) );
          }
          // Reset before setDesc, so a reused row does not keep the collapsed or expanded state of
          // the answer it showed before.
          holder.contentView.reset();
          holder.contentView.setDesc(answer.content);
          holder.timeView.setText(
              DateTimeUtils.formatSmartString(activityRef.get(), answer.time));
          holder.moreView.setTag(position);
          // One-based floor label: position 0 shows "1楼".
          holder.positionView.setText((position + 1) + "楼");
          // With at least two loaded comments both preview lines show, and only the first gets
          // doctorType. Otherwise only the first line shows. The whole block is hidden when
          // commentCount is 0.
          if (answer.commentCount > 0) {
            holder.replyLayout.setVisibility(View.VISIBLE);
            if (answer.comments.size() >= 2) {
              holder.firstCommentView.setVisibility(View.VISIBLE);
              holder.secondCommentView.setVisibility(View.VISIBLE);
              CommentInfo comment = answer.comments.get(0);
              comment.type = activityRef.get().doctorType;
              holder.firstCommentView.setText(CommentSpans.buildCommentText(activityRef.get(), comment));
              CommentInfo comment2 = answer.comments.get(1);
              holder.secondCommentView.setText(CommentSpans.buildCommentText(activityRef.get(), comment2));
            } else {
              holder.firstCommentView.setVisibility(View.VISIBLE);
              holder.secondCommentView.setVisibility(View.GONE);
              CommentInfo comment = answer.comments.get(0);
              holder.firstCommentView.setText(CommentSpans.buildCommentText(activityRef.get(), comment));
            }
            // The "more" link appears only past two comments and shows the total, for example "5"
            // when five comments exist.
            if (answer.commentCount > 2) {
              holder.moreView.setVisibility(View.VISIBLE);
              holder.moreView.setText(activityRef.get().getString(
                  R.string.community_comment_more, answer.commentCount));
            } else {
              holder.moreView.setVisibility(View.GONE);
            }
          } else {
            holder.replyLayout.setVisibility(View.GONE);
          }
          if (answer.isDoctor == 1) {
            holder.doctorLabel.setVisibility(View.VISIBLE);
            holder.vipTipImage.setVisibility(View.VISIBLE);
          } else {
            holder.doctorLabel.setVisibility(View.GONE);
            holder.vipTipImage.setVisibility(View.GONE);
          }
          holder.replyView.setTag(position);
          // Three states. Already useful: checked and locked. Unmarked, and the signed-in user
          // owns the question but did not write this answer: enabled. Anything else: unchecked and
          // locked.
          if (answer.useful == 1) {
            holder.usefulBox.setEnabled(false);
            holder.usefulBox.setChecked(true);
          } else if (answer.useful == 0 && !TextUtils.isEmpty(BaseApplication.userId) && null != activityRef.get().questionInfo
              && BaseApplication.userId.equals(activityRef.get().questionInfo.userId) && !BaseApplication.userId.equals(answers.get(position).userId)) {
            holder.usefulBox.setEnabled(true);
            holder.usefulBox.setChecked(false);
          } else {
            holder.usefulBox.setEnabled(false);
            holder.usefulBox.setChecked(false);
          }
        }
        // The tags are set after the data branch, so every listener can read its row position.
        holder.usefulBox.setTag(position);
        holder.firstCommentView.setTag(position);
        holder.secondCommentView.setTag(position);
        holder.itemLayout.setTag(position);
        holder.avatarImage.setTag(position);
      }
      return convertView;
    }

    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.answer_item_more_conversation_tv:
          // Opens the full conversation for the tagged answer, with the question owner's id and
          // doctorType.
          int answerTag = (Integer) v.getTag();
          Intent intent = new Intent(activityRef.get(), ConversationActivity.class);
          intent.putExtra("answerItem", answers.get(answerTag));
          intent.putExtra("user_id", activityRef.get().questionInfo.userId);
          intent.putExtra("no_doctor_type", activityRef.get().doctorType);
          activityRef.get().startActivity(intent);
          break;
        case R.id.answer_item_useful_cb:
          // likedIndex is saved before the check, and the handler's failure branch reads it. With
          // the owner check passed, the row is marked useful at once and the request is sent, so
          // the box locks immediately.
          int commentTag = (Integer) v.getTag();
          activityRef.get().likedIndex = commentTag;
          if (!TextUtils.isEmpty(BaseApplication.userId)
              && BaseApplication.userId.equals(activityRef.get().questionInfo.userId)
              && !BaseApplication.userId.equals(answers.get(commentTag).userId)) {
            String answerId = answers.get(commentTag).id;
            activityRef.get().deleteComment(activityRef.get().communityId, answerId);
            answers.get(commentTag).useful = 1;
            notifyDataSetChanged();
          }
          break;
        case R.id.answer_item_reply_tv:
          // A reply needs a signed-in user; otherwise the login screen opens. The hint names the
          // answer's author, and replyMode switches to COMMENT, so the next send goes to
          // sendComment for this row.
          if (!TextUtils.isEmpty(BaseApplication.userId)) {
            int replyTag = (Integer) v.getTag();
            activityRef.get().showInputManager(v);
            activityRef.get().inputEdit.requestFocus();
            activityRef.get().replyToUserId = answers.get(replyTag).content;
            activityRef.get().inputEdit
                .setHint("回复" + answers.get((Integer) v.getTag()).name);
            activityRef.get().replyMode = ReplyTarget.COMMENT;
            activityRef.get().replyAnswer = answers.get(replyTag);
            activityRef.get().replyCommentId = activityRef.get().replyAnswer.userId;
            activityRef.get().replyPosition = replyTag;
          } else {
            Intent loginIntent = new Intent(activityRef.get(), UserLoginActivity.class);
            activityRef.get().startActivity(loginIntent);
          }
          break;
        case R.id.comment_item_first_tv:
          int firstTag = (Integer) v.getTag();
          // Tapping a preview comment starts a reply to it, unless the signed-in user wrote it or
          // nobody is signed in; then the tap does nothing.
          CommentInfo firstComment = answers.get(firstTag).comments.get(0);
          if (!TextUtils.isEmpty(BaseApplication.userId) && !BaseApplication.userId.equals(firstComment.userId)) {
            activityRef.get().replyMode = ReplyTarget.COMMENT;
            activityRef.get().replyToUserId = firstComment.content;
            activityRef.get().inputEdit.setHint("回复" + firstComment.userName);
            activityRef.get().replyAnswer = answers.get(firstTag);
            activityRef.get().replyCommentId = firstComment.userId;
            activityRef.get().replyPosition = firstTag;
            activityRef.get().showInputManager(v);
          }
          break;
        case R.id.comment_item_second_tv:
          int secondTag = (Integer) v.getTag();
          // Same as the first line, using the row's second comment.
          CommentInfo comment = answers.get(secondTag).comments.get(1);
          if (!TextUtils.isEmpty(BaseApplication.userId) && !BaseApplication.userId.equals(comment.userId)) {
            activityRef.get().replyMode = ReplyTarget.COMMENT;
            activityRef.get().replyToUserId = comment.content;
            activityRef.get().inputEdit.setHint("回复" + comment.userName);
            activityRef.get().replyAnswer = answers.get(secondTag);
            activityRef.get().replyCommentId = comment.userId;
            activityRef.get().replyPosition = secondTag;
            activityRef.get().showInputManager(v);
          }
          break;
        case R.id.answer_item_avatar_img:
          int position = (Integer) v.getTag();
          AnswerInfo answer = answers.get(position);
          // Doctor answers open the doctor page only when doctorType is not 3. Other authors open
          // the personal page, as the header avatar does.
          if (1 == answer.isDoctor) {
            if (3 != activityRef.get().doctorType) {
              Intent doctorIntent = new Intent(activityRef.get(), DoctorDetailActivity.class);
              doctorIntent.putExtra("doctor_id", answer.userId);
              doctorIntent.putExtra("isCan", true);
              activityRef.get().startActivity(doctorIntent);
            }
          } else {
            Intent sign = new Intent();
            BlogItem blogPerson = new BlogItem();
            blogPerson.avatar = answer.avatarSmall;
            blogPerson.userId = answer.userId;
            blogPerson.nickname = answer.name;

            sign.setClass(activityRef.get(), BlogPersonalActivity.class);
            sign.putExtra("blog_item", blogPerson);
            sign.putExtra("type", String.valueOf(3));
            activityRef.get().startActivity(sign);
          }
          break;
        case R.id.delete_layout_sure_tv:
          // The confirm dialog is closed first, then replaced by a progress dialog. The tag is the
          // id given to showDeleteConfirmWithStringTag at long-press time; without a String tag
          // nothing is deleted.
          activityRef.get().waitDialog.dismissDialog();
          if (v.getTag() instanceof String) {
            // actionMode comes from the last long press. 1, a comment line, goes to deleteAnswer,
            // which uses pendingPoint. 2, the answer row, goes to deleteCommentById, which uses
            // longPressIndex.
            if (1 == actionMode) {
              String answerId = (String) v.getTag();
              activityRef.get().deleteAnswer(answerId);
            } else if (2 == actionMode) {
              String commentId = (String) v.getTag();
              activityRef.get().deleteCommentById(commentId);
            }
            activityRef.get().waitDialog.showProgress(activityRef.get().getString(R.string.deleting));
          }
          break;
        case R.id.delete_layout_cancel_tv:
          activityRef.get().waitDialog.dismissDialog();
          break;
        default:
          break;
      }
    }

    /**
     * Set by onLongClick and read when the delete is confirmed: 1 for a comment line, 2 for an
     * answer row.
     */
    private int actionMode = 1;

    /**
     * Returns true for every long press, so the view's click does not also fire afterwards.
     */
    @Override public boolean onLongClick(View v) {
      int tag = (Integer) v.getTag();
      switch (v.getId()) {
        case R.id.answer_item_layout:
          actionMode = 2;
          int selectedTag = (Integer) v.getTag();
          // The answer's author or the question's owner may delete the answer, and the confirm
          // dialog carries the answer's id.
          activityRef.get().longPressIndex = selectedTag;
          if (!TextUtils.isEmpty(BaseApplication.userId) && (BaseApplication.userId.equals(answers.get(selectedTag).userId)
              || BaseApplication.userId.equals(activityRef.get().questionInfo.userId))) {
            String commentId = answers.get(selectedTag).id;
            activityRef.get().waitDialog.showDeleteConfirmWithStringTag(null, this, commentId);
          }
          break;
        case R.id.comment_item_first_tv:
          actionMode = 1;
          // The comment's author or the answer's author may delete it. pendingPoint records (row,
          // 0) so the success handler removes the right preview comment.
          if (BaseApplication.userId != null && (BaseApplication.userId.equals(answers.get(tag).comments.get(0).userId)
              || BaseApplication.userId.equals(answers.get(tag).userId))) {
            String commentId = answers.get(tag).comments.get(0).id;
            activityRef.get().waitDialog.showDeleteConfirmWithStringTag(null, this, commentId);
            activityRef.get().pendingPoint = new Point(tag, 0);
          }
          break;
        case R.id.comment_item_second_tv:
          actionMode = 1;
          // Same rule for the second preview line, and pendingPoint records slot 1.
          if (BaseApplication.userId != null && (BaseApplication.userId.equals(answers.get(tag).comments.get(1).userId)
              || BaseApplication.userId.equals(answers.get(tag).userId))) {
            String commentId = answers.get(tag).comments.get(1).id;
            activityRef.get().waitDialog.showDeleteConfirmWithStringTag(null, this, commentId);
            activityRef.get().pendingPoint = new Point(tag, 1);
          }
          break;
        default:
          break;
      }
      return true;
    }

    /**
     * View lookups for one answer row, kept in the row's tag so reused rows skip findViewById.
     */
    private static class AnswerViewHolder {
      LinearLayout itemLayout;
      RelativeLayout replyLayout;
      ImageView avatarImage;
      TextView nameView, addrView, positionView, timeView, replyView, moreView, firstCommentView, secondCommentView;
      CheckBox usefulBox;
      View divider;
      ImageView doctorLabel, vipTipImage;
      CollapsibleTextView contentView;
    }
  }

  /**
   * The pet row in the header. bindQuestion hides it, and its click opens the pet detail screen.
   */
  private LinearLayout hostLayout;

  /**
   * Chooses what the send button posts: a new answer to the question, or a reply inside an answer.
   */
  private enum ReplyTarget {
    ANSWER, COMMENT
  }

  /**
   * Read from the no_doctor_type intent extra, 0 by default. The adapter uses it when drawing
   * comments, passes it to the conversation screen, and with value 3 avatar taps on doctor answers
   * do nothing.
   */
  private int doctorType = 0;
}
