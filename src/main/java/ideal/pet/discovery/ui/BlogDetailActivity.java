/*
 * Shows one blog post with its comment list and likes, and lets the signed-in user comment, reply,
 * like, follow the author, delete their own comments or the post, copy text and share. Work starts
 * in onPostCreate, which posts message 2 to uiHandler after 500 ms; that handler case starts the
 * comment, likes and author requests on TaskExecutor. onResult parses each JSON reply and turns it
 * into a numbered Message, and BlogDetailHandler applies it to the comments and likes lists,
 * blogItem's counters and the adapter on the main thread. The activity's mutable state
 * (commentPage, selectedComment, commentType, dialogAction, commentMenuType) is shared between the
 * click handlers, onResult and the handler. The listener registrations on connectionMonitor and
 * sessionMonitor are paired between onResume and onPause.
 */
package ideal.pet.discovery.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.BlogDetailAdapter;
import ideal.pet.adapter.BlogDetailAdapter.BlogActionListener;
import ideal.pet.api.AppUtil;
import ideal.pet.api.CmdMessageSender;
import ideal.pet.api.JsonParser;
import ideal.pet.api.PetHouseApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.UserApi2;
import ideal.pet.community.api.PopupSelector;
import ideal.pet.community.api.PopupSelector.ItemSelectListener;
import ideal.pet.model2.ActivityItem;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.Comment;
import ideal.pet.model2.LikesItem;
import ideal.pet.model2.OtherUserInfo;
import ideal.pet.share.ShareHelper;
import ideal.pet.thirdparty.emoji.EmojiPanel;
import ideal.pet.thirdparty.emoji.EmojiPanel.EmojiPanelListener;
import ideal.util.ToastHelper;
import ideal.view.KeyboardListenRelativeLayout;
import ideal.view.LikeButton.LikeButton;
import ideal.view.MessageDialogs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as every listener the screen needs: list clicks and pull-to-refresh, adapter
 * actions, popup menu choices, emoji panel events and task results.
 */
public class BlogDetailActivity extends DialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, BlogActionListener, ItemSelectListener,
		ResultCallback, EmojiPanelListener {
	private DisplayImageOptions imageOptions;
	EditText commentInput;
	BlogItem blogItem = null;
	/**
	 * The adapter is built on this same list object, so every change to it is followed by
	 * notifyDataSetChanged; holds Comment objects in display order and is set to null in
	 * onDestroy.
	 */
	private ArrayList<Object> comments = new ArrayList<Object>();
	/**
	 * Captured when Send is pressed and reused by the 1758 branch of onResult for the push
	 * command, then cleared there.
	 */
	private String commentText = "";
	private KeyboardListenRelativeLayout keyboardLayout;
	/**
	 * Chooses what a confirmed dialog deletes: ACTION_CONFIRM_COMMENT_DELETE (0) or
	 * ACTION_CONFIRM_BLOG_DELETE (1).
	 */
	int dialogAction = 0;
	int ACTION_CONFIRM_COMMENT_DELETE = 0;
	int ACTION_CONFIRM_BLOG_DELETE = 1;
	/**
	 * Holds MENU_OWN_COMMENT or MENU_OTHER_COMMENT; showCommentMenu and onItemSelected read it to
	 * pick the item list and the meaning of position 1.
	 */
	private int commentMenuType = 0;
	private int MENU_OWN_COMMENT = 0;
	private int MENU_OTHER_COMMENT = 1;
	private ArrayList<Object> likes = new ArrayList<Object>();
	/**
	 * Row index handed in by the caller and sent back in the result intent, so the caller can find
	 * the row for this post.
	 */
	private int listId = 0;
	/**
	 * One-based page of comments last requested; pull-down resets it to 1 and pull-up increments
	 * it.
	 */
	private int commentPage = 1;
	/**
	 * Refreshed from the "totalPage" field of each comment-list reply; pull-up stops when
	 * commentPage reaches it.
	 */
	private int totalCommentPages = 1;
	private PullToRefreshListView listView;
	private int commentType = 1; // 评论类型,1表示本人发表的评论。2表示查看或回复其他人的评论
	/**
	 * Set by onItemClick and read later by the popup actions, the reply hint, the send path and
	 * the delete-success message.
	 */
	Comment selectedComment;
	private LikeButton likeButton;
	private AlertDialog loadingDialog;
	LinearLayout bottomLayout;
	LinearLayout faceContainer;
	boolean emojiPanelShown = false;
	ImageView emoticonsButton;
	private EmojiPanel emojiPanel;
	/**
	 * Set to true in onCreate only when blogTitle is non-empty.
	 */
	private boolean hasReplyTarget = false;
	private String blogTitle = "";
	/**
	 * Entry order must match the positions handled in onItemSelected: 0 profile, 1 delete or
	 * reply, 2 copy.
	 */
	String[] ownCommentMenuItems = { "查看资料", "删除", "复制" };
	String[] otherCommentMenuItems = { "查看资料", "回复", "复制" };
	private PopupSelector commentMenuDialog = new PopupSelector();
	private ActivityItem blogState = new ActivityItem();
	private BlogDetailAdapter commentAdapter;
	/**
	 * Registered as a listener in onResume and removed in onPause and onDestroy.
	 */
	PetHouseApi connectionMonitor;
	UserApi2 sessionMonitor;
	Intent launchIntent;
	/**
	 * All UI updates from background results go through this handler, so they run on the main
	 * thread.
	 */
	private BlogDetailHandler uiHandler=new BlogDetailHandler(this);
	/**
	 * Static and holding only a WeakReference, so queued messages do not keep a finished activity
	 * reachable.
	 */
	private static class BlogDetailHandler extends Handler{
		
		 private final WeakReference<BlogDetailActivity> activityRef; 
	        public BlogDetailHandler(BlogDetailActivity activity) {  
	            activityRef = new WeakReference<BlogDetailActivity>(activity);  
	        } 
	  
	        @Override
	        public void handleMessage(Message msg) {
	        	// Every case dereferences the activity, so a collected activity drops the message
	        	// here.
	        	if(activityRef.get()== null){
					return;
				}
	        	switch (msg.what) {
				// Posted once from onPostCreate. It loads the first comment page and the likes,
				// fetches author info only for a signed-in user, and shows the loading row (0 is
				// View.VISIBLE).
				case 2:
					if (activityRef.get().blogItem != null){
						activityRef.get().requestComments(activityRef.get().blogItem.blogId, activityRef.get().commentPage);
						activityRef.get().requestLikesList(activityRef.get().blogItem.blogId);
						if(SessionManager.getInstance(activityRef.get()).isLoggedIn())
							activityRef.get().requestBlogInfo(activityRef.get().blogItem.userId, BaseApplication.userId);
						activityRef.get().commentAdapter.setLoadingVisibility(0);
					}					
					break;
				case 1000: {// 更新评论
					ArrayList<Comment> remains = (ArrayList<Comment>) msg.obj;
					if (remains != null){	
						// Page 1 replaces the list and later pages append. For example, page 2
						// with 20 items after a 20-item page 1 leaves 40 comments.
						if (activityRef.get().commentPage == 1){
							activityRef.get().comments.clear();
						}
						activityRef.get().comments.addAll(remains);
						// Page size is a fallback count only; if the reply carried "count" (arg1
						// is not -1), it replaces this value below. For example, 20 items with
						// count 45 gives commentCount 45.
						activityRef.get().blogItem.commentCount = remains.size();
						activityRef.get().commentAdapter.notifyDataSetChanged();
						activityRef.get().commentAdapter.setLoadingVisibility(View.GONE);
						if (activityRef.get().blogItem.commentCount != 0)
							activityRef.get().commentAdapter.setHintsState(1, View.GONE);
						else
							activityRef.get().commentAdapter.setHintsState(1, View.VISIBLE);
						int count = msg.arg1;
						if (count != -1){
							activityRef.get().blogItem.commentCount = count;
							activityRef.get().commentAdapter.updateBlogStats(1,activityRef.get().blogItem);
						}
						activityRef.get().listView.onRefreshComplete();
					}
					break; }
				// Loading failed: undo the pull-up increment so the next pull-up asks for the same
				// page again. For example, commentPage 3 becomes 2.
				case 1001:
					activityRef.get().commentAdapter.setLoadingVisibility(View.GONE);
					activityRef.get().commentAdapter.setHintsState(2, View.VISIBLE);
					if (activityRef.get().commentPage > 1)
						activityRef.get().commentPage--;
					activityRef.get().listView.onRefreshComplete();
					break;
				// A comment was posted: clear the input, put the new comment at the top and raise
				// the counter by one.
				case 1002: {
					activityRef.get().commentInput.setText("");
					activityRef.get().dismissProgressDialog();
					Bundle bundle = msg.getData();
					Comment commentItem = (Comment)bundle.getSerializable("commentItem");
					if (commentItem != null)
					{
						activityRef.get().comments.add(0, commentItem);
						activityRef.get().commentAdapter.notifyDataSetChanged();
						activityRef.get().blogItem.commentCount += 1;
						activityRef.get().commentAdapter.updateBlogStats(1,activityRef.get().blogItem);
					}
					if (activityRef.get().blogItem.commentCount != 0)
						activityRef.get().commentAdapter.setHintsState(1, View.GONE);
					else
						activityRef.get().commentAdapter.setHintsState(1, View.VISIBLE);
					// taskstatus is a JSON object; errorcode 0 means points were awarded.
					// task_type "512" and "256" pick a toast string, while any other or absent
					// type shows the value dialog. Parse errors and non-zero codes fall back to
					// the plain success toast.
					String result = bundle.getString("taskstatus");
					if(result != null)
					{
						try{
							JSONObject jobj = new JSONObject(result);
							if(jobj.getInt("errorcode") == 0)
							{
								String scores = jobj.getString("points");
								String title = activityRef.get().getString(R.string.finish_newbietask_comment);
								if(jobj.has("task_type"))
								{
									if(jobj.getString("task_type").equals("512"))
									{
										String detail = activityRef.get().getString(R.string.finish_parisetask);
										MessageDialogs.showToast(activityRef.get(), detail, scores);
									}else if(jobj.getString("task_type").equals("256"))
									{
										String detail = activityRef.get().getString(R.string.finish_commenttask);
										MessageDialogs.showToast(activityRef.get(), detail, scores);
									}else{
										MessageDialogs.showValueDialog(activityRef.get(), title, scores, activityRef.get().getString(R.string.finish_newbietask_comment),0);
									}
								}else{
									MessageDialogs.showValueDialog(activityRef.get(), title, scores, activityRef.get().getString(R.string.finish_newbietask_comment),0);
								}
							}else{
								ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.sendsucc));
							}
						}catch(JSONException e)
						{
							e.printStackTrace();
							ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.sendsucc));
						}
					}else{
						ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.sendsucc));
					}
					break; }
				case 1003:
					activityRef.get().dismissProgressDialog();
					ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.sendfail));
					break;
				// Deleting a comment succeeded: remove the remembered selectedComment from the
				// list and lower the counter by one.
				case 1004:
					activityRef.get().dismissProgressDialog();
					ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.deletesucc));
					if (activityRef.get().selectedComment != null){
						activityRef.get().comments.remove(activityRef.get().selectedComment);
						activityRef.get().commentAdapter.notifyDataSetChanged();
					}
					activityRef.get().blogItem.commentCount -= 1;
					if (activityRef.get().blogItem.commentCount != 0)
						activityRef.get().commentAdapter.setHintsState(1, View.GONE);
					else
						activityRef.get().commentAdapter.setHintsState(1, View.VISIBLE);
					activityRef.get().commentAdapter.updateBlogStats(1,activityRef.get() .blogItem);
					break;
				case 1005:
					ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.deletefail));
					activityRef.get().dismissProgressDialog();
					break;
				// Deleting the post succeeded: return result code 1015 with listid so the caller
				// can drop the row, then close with the slide-out animation.
				case 1006:{
					activityRef.get().dismissProgressDialog();
					ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.deletesucc));
					activityRef.get().launchIntent.putExtra("listid", activityRef.get().listId);
					activityRef.get().setResult(1015, activityRef.get().launchIntent);
					activityRef.get().finish();
					activityRef.get().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					break; }
				case 1007:
					ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.deletefail));
					activityRef.get().dismissProgressDialog();
					break;
				// The likes list is replaced, not appended, and the counter is only overwritten
				// when the server sent "count".
				case 1008: {
					
					ArrayList<LikesItem> list = (ArrayList<LikesItem>) msg.obj;
					if (list != null){
						activityRef.get().likes.clear();
						activityRef.get().likes.addAll(list);
						int count = msg.arg1;
						if (count != -1){
							activityRef.get().blogItem.likeCount = count;
						}
						if (activityRef.get().commentAdapter != null){
							activityRef.get().commentAdapter.setLikes(activityRef.get().likes);
							activityRef.get().commentAdapter.updateBlogStats(2,activityRef.get().blogItem);
						}		
					}
					break;}
				// A like was accepted. Storing the new like's id in blogItem.likeId makes
				// onLikeClick treat the post as liked from now on. Reward handling matches case
				// 1002, but no toast appears when errorcode is non-zero.
				case 1010:
					Bundle dat = msg.getData();
					if(dat != null)
					{
						LikesItem item = (LikesItem) dat.getSerializable("likesItem");
						if (item != null){
							activityRef.get().blogItem.likeId = item.id;
							activityRef.get().likes.add(0, item);
							activityRef.get().commentAdapter.setLikes(activityRef.get().likes);
							activityRef.get().blogItem.likeId = item.id;
							activityRef.get().blogItem.likeCount += 1;
							activityRef.get().commentAdapter.updateBlogStats(2,activityRef.get().blogItem);
						}		
						String result = dat.getString("taskstatus");
						if(result != null)
						{
							try{
								JSONObject jobj = new JSONObject(result);
								if(jobj.getInt("errorcode") == 0)
								{
									String scores = jobj.getString("points");
									String title = activityRef.get().getString(R.string.finish_newbietask_comment);
									if(jobj.has("task_type"))
									{
										if(jobj.getString("task_type").equals("512"))
										{
											String detail = activityRef.get().getString(R.string.finish_parisetask);
											MessageDialogs.showToast(activityRef.get(), detail, scores);
										}else if(jobj.getString("task_type").equals("256"))
										{
											String detail = activityRef.get().getString(R.string.finish_commenttask);
											MessageDialogs.showToast(activityRef.get(), detail, scores);
										}else{
											MessageDialogs.showValueDialog(activityRef.get(), title, scores, activityRef.get().getString(R.string.finish_newbietask_comment),0);
										}
									}else{
										MessageDialogs.showValueDialog(activityRef.get(), title, scores, activityRef.get().getString(R.string.finish_newbietask_comment),0);
									}
								}
							}catch(JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
					break;
				case 1011:
					ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.postlikesfail));
					break;
				// Pull-up on the last page: only the refresh animation is ended and commentPage is
				// unchanged.
				case 1016:
					ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.last_page));
					activityRef.get().listView.onRefreshComplete();
					break;
				// isConcern "0" (compared case-insensitively) means not followed; any other value
				// is shown as followed.
				case 1020:
					OtherUserInfo info = (OtherUserInfo) msg.obj;
					if (info.isConcern.equalsIgnoreCase("0"))
					{
						activityRef.get().commentAdapter.setConcerned(false);
					}
					else
					{
						activityRef.get().commentAdapter.setConcerned(true);
					}
					activityRef.get().commentAdapter.setLevelIcon(info.level);
					break;
				// Follow succeeded: the adapter shows the followed state without re-querying the
				// author.
				case 1022:
					activityRef.get().dismissProgressDialog();
					activityRef.get().commentAdapter.setConcerned(true);
					ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.user_concern_succ));
					break;
				case 1023:
					activityRef.get().dismissProgressDialog();
					ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.user_concern_fail));
					break;
				default:
					break;
				}

	        }  	
	}
	
	/**
	 * The blog_item extra must be present, because blogItem.content is dereferenced below without
	 * a check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_detail);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar!=null)
			setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		// Both services are created here but only start delivering to this activity after onResume
		// registers it.
		connectionMonitor=PetHouseApi.createOssService(this);
		sessionMonitor=UserApi2.createOssService(this);

		// Avatars are cached on disk but not in memory and decoded as RGB_565, which uses half the
		// memory of ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// A single non-cancelable dialog is reused by every progress display; showProgressDialog
		// fills in its content each time.
		loadingDialog = new AlertDialog.Builder(this).create();
		loadingDialog.setCancelable(false);
		launchIntent = getIntent();
		blogItem = (BlogItem) launchIntent.getSerializableExtra("blog_item");
		listId = launchIntent.getIntExtra("listid", 0);
		// initViews must run first: setupCommentAdapter and bindListeners both use listView, which
		// is assigned there.
		initViews();
		setupCommentAdapter();
		bindListeners();
		blogTitle = AppUtil.extractTopicTag(blogItem.content);
		if (!TextUtils.isEmpty(blogTitle))
			hasReplyTarget = true;
		// When the caller asks for it, a CommentHintTimerTask runs once after 100 ms on a Timer
		// thread.
		boolean commentClick=launchIntent.getBooleanExtra("comment_click", false);
		if(commentClick)
		{
			new Timer().schedule(new CommentHintTimerTask(this), 100);
		}
	}

	/**
	 * The delete item is hidden and disabled unless the post's userId equals the signed-in user's
	 * id, ignoring case.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.blog_detial, menu);
		if (!blogItem.userId.equalsIgnoreCase(BaseApplication.userId)) {
			MenuItem item = menu.findItem(R.id.menu_blog_delete);
			item.setEnabled(false);
			item.setVisible(false);
		}
		return true;
	}

	/**
	 * 请求博主信息
	 */
	private void requestBlogInfo(String userid, String masterid) {
		// Runs on TaskExecutor; the result reaches the UI through onResult and the handler, not
		// through a return value.
		TaskExecutor.execute(new BlogDetailAuthorInfoTask(this, userid, masterid));
	}

	private void bindListeners() {
		listView.setOnRefreshListener(this);
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.getRefreshableView().setOnItemLongClickListener(this);
	}

	private void initViews() {
		bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom);
		commentInput = (EditText) findViewById(R.id.et_sendcomment);
		keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.container);
		keyboardLayout.addKeyboardListener(new BlogDetailKeyboardListener(this));
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		emoticonsButton = (ImageView) findViewById(R.id.iv_emoticons_normal);
		emoticonsButton.setOnClickListener(this);
		likeButton = (LikeButton) findViewById(R.id.like_button);
		listView = (PullToRefreshListView) findViewById(R.id.detail_comments_list);
		listView.getRefreshableView().setOnTouchListener(new BlogDetailTouchListener(this));
		findViewById(R.id.btn_send).setOnClickListener(this);
	}

	/**
	 * The "from" extra is also required, since getStringExtra returns null when it is missing.
	 * Avatars become non-clickable when the screen was opened from "blog_personal" or
	 * "from_acti_sendpic".
	 */
	private void setupCommentAdapter() {
		if (blogItem != null) {
			commentAdapter = new BlogDetailAdapter(this, comments, imageOptions, blogItem.userId, blogItem, 1);
			if (getIntent().getStringExtra("from").equalsIgnoreCase("blog_personal") || getIntent().getStringExtra("from").equalsIgnoreCase("from_acti_sendpic")) {
				if (commentAdapter != null)
					commentAdapter.setAvatarClickable(false);
			} else {
				if (commentAdapter != null)
					commentAdapter.setAvatarClickable(true);
			}
			commentAdapter.setActionListener(this);
			listView.setAdapter(commentAdapter);
		}
	}

	/**
	 * The progress dialog opened here is closed by handler case 1004 or 1005.
	 */
	final void deleteComment(String blogid, String commentid, String commentUserid) {
		showProgressDialog(getString(R.string.deleteing));
		TaskExecutor.execute(new BlogDetailCommentDeleteRunnable(this, blogid, commentid, commentUserid));
	}

	/**
	 * Removing the pending callbacks and messages stops the delayed message 2 and late task
	 * results from touching the destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		connectionMonitor.removeListener(this);
		sessionMonitor.removeListener(this);
		if (comments != null) {
			comments.clear();
			comments = null;
		}
		uiHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * The button clicks are handled by the separate BlogDetailCancelListener and
	 * BlogDetailConfirmListener objects.
	 */
	private void showConfirmDialog(String message) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(message)
				.setNegativeButton(getString(R.string.cancel), new BlogDetailCancelListener(this))
				.setPositiveButton(getString(R.string.confirm), new BlogDetailConfirmListener(this)).setCancelable(true).create();
		dialog.show();
	}

	/**
	 * Rows 0 and 1 are not comments, so a comment's index is position minus 2; for example,
	 * position 5 opens comments.get(3).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if ((position) >= 2) {
			selectedComment = (Comment) comments.get(position - 2);
			// For the user's own comment, the value MENU_OTHER_COMMENT is stored, which
			// showCommentMenu maps to the list with delete, and dialogAction is armed for comment
			// deletion.
			if (selectedComment.userId.equalsIgnoreCase(BaseApplication.userId)) {
				commentMenuType = MENU_OTHER_COMMENT;
				dialogAction = ACTION_CONFIRM_COMMENT_DELETE;
			} else {
				// 查看或回复他人评论
				commentType = 2;
				commentMenuType = MENU_OWN_COMMENT;
			}
			showCommentMenu(commentMenuType);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Positions 0 and 1 are not comments, as in onItemClick.
		if (position < 2) {
			return false;
		}
		// Same offset of 2 as onItemClick; a long press copies the comment text to the clipboard
		// without opening the menu.
		Comment item = (Comment) comments.get(position - 2);
		if (item != null) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("text", item.content);
			clipboard.setPrimaryClip(clip);
			ToastHelper.showToast(this, getString(R.string.copyClipboard));
		}
		return true;
	}

	/**
	 * Each branch parses obj.name as JSON, treats errorcode "0" as success and posts a success or
	 * failure code to uiHandler. It does no view work itself, so it may be called from a
	 * background thread; a null holder counts as failure.
	 */
	@Override
	public void onResult(int callerId, TaskHolder obj) {
		switch (callerId) {
		// Result of deleting the post: 1006 on success, 1007 otherwise.
		case 1763: 
			if (obj == null) 
				uiHandler.sendEmptyMessage( 1007);
			else {
				try {
					JSONObject json = new JSONObject( obj.name);
					if (json.getString("errorcode").equalsIgnoreCase("0"))
						uiHandler.sendEmptyMessage( 1006); 
					else
						uiHandler.sendEmptyMessage( 1007); 
				} catch (JSONException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage( 1007); 
				}
			}
			break;
		 
		// Result of a comment page. An empty "content", a null parse or a non-zero code all post
		// 1001.
		case 1757:
			if (obj == null)
				uiHandler.sendEmptyMessage( 1001); 
			else {
				try {
					JSONObject json = new JSONObject( obj.name);
					if (json.getString("errorcode").equalsIgnoreCase("0")) {
						String data = json.getString("content");
						if (!TextUtils.isEmpty(data)) {
							ArrayList<Comment> items = JsonParser.parseCommentList(data);
							if (items != null) {
								Message msg = uiHandler.obtainMessage( 1000); 
								msg.obj=items; 
								// If "count" is read but "totalPage" is missing, the catch still
								// sets arg1 to -1 and totalCommentPages stays as before.
								try {
									int count = json.getInt("count");
									msg.arg1 = count;
									totalCommentPages = json.getInt("totalPage");
								} catch (JSONException e) {
									e.printStackTrace();
									msg.arg1 = -1;
								}
								uiHandler.sendMessage( msg); 
							} else
								uiHandler.sendEmptyMessage( 1001); 
						} else
							uiHandler.sendEmptyMessage( 1001); 
					} else
						uiHandler.sendEmptyMessage( 1001); 
				} catch (JSONException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage( 1001); 
				}
			}
			break;
		// Result of posting a comment. A top-level comment (commentType 1) notifies the post's
		// author unless the author is the current user. A reply (commentType 2) always notifies
		// the replied comment's author, with the final argument 1 or 2 telling the two apart.
		case 1758:
			if (obj == null) {
				uiHandler.sendEmptyMessage( 1003); 
			} else {
				try {
					JSONObject dat = new JSONObject(obj.name);
					if (dat.getString("errorcode").equalsIgnoreCase("0")) {
						if (commentType == 1) {
							if (!blogItem.userId.equalsIgnoreCase(BaseApplication.userId)) {
								CmdMessageSender.getInstance(getApplicationContext()).sendCommentCmd(blogItem, blogItem.userId, BaseApplication.getCurrentUser().getNickname(), BaseApplication.getCurrentUser().getAvatar(),
										commentText,1);
								commentText = "";
							}
						} else if (commentType == 2) {
							CmdMessageSender.getInstance(getApplicationContext()).sendCommentCmd(blogItem, selectedComment.userId, BaseApplication.getCurrentUser().getNickname(), BaseApplication.getCurrentUser().getAvatar(),
									commentText,2);
							commentText = "";
						}
						Message msg = uiHandler.obtainMessage(1002);  
						Bundle bundle = new Bundle();
						bundle.putString("taskstatus", dat.getString("taskstatus"));
						Comment commentItem = JsonParser.parseCommentInfo(dat.getString("content"));
						bundle.putSerializable("commentItem", commentItem);
						msg.setData(bundle);
						uiHandler.sendMessage( msg); 
					} else
						uiHandler.sendEmptyMessage( 1003); 
				} catch (JSONException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage( 1003); 
				}
			}
			break;
		// Result of deleting a comment: 1004 on success, 1005 otherwise.
		case 1759:
			if (obj == null)
				uiHandler.sendEmptyMessage( 1005); 
			else {
				try {
					JSONObject dat = new JSONObject(obj.name);
					if (dat.getString("errorcode").equalsIgnoreCase("0")) 
						uiHandler.sendEmptyMessage( 1004); 
					else
						uiHandler.sendEmptyMessage( 1005); 
				} catch (JSONException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage( 1005); 
				}
			}
			break;
		// Result of loading likes: parsed items go out as 1008 with "count" in arg1 (or -1 if
		// absent); failures post 1009.
		case 1760:
			if (obj == null)
				uiHandler.sendEmptyMessage( 1009); 
			else {
				try {
					JSONObject json = new JSONObject(obj.name);
					if (json.getString("errorcode").equalsIgnoreCase("0")) {
						ArrayList<LikesItem> items = JsonParser.parseBlogNoticeList(json.getString("content"));
						if (items != null) {
							Message msg = uiHandler.obtainMessage(1008);  
							msg.obj=items; 
							try {
								int count = json.getInt("count");
								msg.arg1 = count;
							} catch (JSONException e) {
								e.printStackTrace();
								msg.arg1 = -1;
							}
							uiHandler.sendMessage( msg); 
						} else
							uiHandler.sendEmptyMessage( 1009); 
					} else
						uiHandler.sendEmptyMessage( 1009); 
				} catch (JSONException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage( 1009); 
				}
			}
			break;
		// Result of posting a like: the author gets a type 3 command with empty text unless the
		// author is the current user, then 1010 carries the new like and taskstatus.
		case 1862:
			if (obj == null) {
				uiHandler.sendEmptyMessage( 1011); 
			} else {
				try {
					JSONObject dat = new JSONObject(obj.name);
					if (dat.getString("errorcode").equalsIgnoreCase("0")) {
						if (!blogItem.userId.equalsIgnoreCase(BaseApplication.userId)) {
							CmdMessageSender.getInstance(getApplicationContext()).sendCommentCmd(blogItem, blogItem.userId, BaseApplication.getCurrentUser().getNickname(), BaseApplication.getCurrentUser().getAvatar(), "",3);
						}
						Message msg = uiHandler.obtainMessage(1010);  
						Bundle bundle = new Bundle();
						bundle.putString("taskstatus", dat.getString("taskstatus"));
						LikesItem item = JsonParser.parseBlogNotice(dat.getString("content"));
						bundle.putSerializable("likesItem", item);
						msg.setData(bundle);
						uiHandler.sendMessage( msg); 
					} else
						uiHandler.sendEmptyMessage( 1011); 
				} catch (JSONException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage( 1011); 
				}
			}
			break;
		// Result of loading the author's info: 1020 carries the parsed OtherUserInfo, and failures
		// post 1021.
		case 260:
			if (obj == null) {
				uiHandler.sendEmptyMessage( 1021); 
			} else {
				try {
					JSONObject json = new JSONObject(obj.name);
					if (json.getString("errorcode").equalsIgnoreCase("0")) {
						OtherUserInfo item = JsonParser.parseOtherUserInfo(json.getString("content"));
						if (item != null) {
							Message msg = uiHandler.obtainMessage(1020);  
							msg.obj=item; 
							uiHandler.sendMessage( msg); 
						} else
							uiHandler.sendEmptyMessage( 1021); 
					} else
						uiHandler.sendEmptyMessage( 1021); 
				} catch (JSONException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage( 1021); 
				}
			}
			break;
		// Result of following the author: 1022 on success, 1023 otherwise; both close the progress
		// dialog.
		case 255:
			if (obj == null) {
				uiHandler.sendEmptyMessage( 1023); 
			} else {
				try {
					JSONObject json = new JSONObject(obj.name);
					if (json.getString("errorcode").equalsIgnoreCase("0")) 
						uiHandler.sendEmptyMessage( 1022); 
					else
						uiHandler.sendEmptyMessage( 1023); 
				} catch (JSONException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage( 1023); 
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Type 1 shows the generic hint; type 2 shows a reply hint built from the selected comment's
	 * nickname passed through AppUtil.maskPhone, so selectedComment must be set.
	 */
	private void showCommentInput(int type) {
		if (bottomLayout.getVisibility() == View.GONE)
			bottomLayout.setVisibility(View.VISIBLE);
		showInputManager(commentInput);
		commentInput.requestFocus(); 
		if (type == 1)
			commentInput.setHint(getString(R.string.sendtips));
		else if (type == 2) 
			commentInput.setHint("回复" + AppUtil.maskPhone(selectedComment.nickname) + ":");
	}

	/**
	 * The loading row is shown before the request starts and hidden again by handler case 1000 or
	 * 1001.
	 */
	private void requestComments(String blogid, int page) {
		commentAdapter.setLoadingVisibility(View.VISIBLE);
		TaskExecutor.execute( new BlogDetailCommentRunnable(this, blogid, page));
	}

	private void requestLikesList(String blogid) {
		TaskExecutor.execute( new BlogDetailLoadTask(this, blogid));
	}

	/**
	 * Called only from onLikeClick to submit the current user's like of this post.
	 */
	private void requestLikesPage(String blogid, String userid, String blogMasterid) {
		TaskExecutor.execute( new BlogDetailPostTask(this, blogid, userid, blogMasterid));
	}
	
	private void requestConcernUser(String userid, String concernUserid) {
		TaskExecutor.execute( new BlogDetailConcernRunnable(this, userid, concernUserid));
	}

	final void deleteBlog() {
		showProgressDialog(getString(R.string.deleteing));
		showProgressDialog(getString(R.string.deleteing));
		TaskExecutor.execute( new BlogDetailDeleteRunnable(this));
	}

	/**
	 * With the emoji panel off, only the soft keyboard is hidden; with it on, the button icon is
	 * reset and the emoji container is hidden.
	 */
	final void hideEmoticonPanel() {
		if (!emojiPanelShown)
			hideInputManager(commentInput);
		else {
			emoticonsButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
			faceContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends a synthetic DEL key to the input, so the emoji panel's delete key erases text exactly
	 * as the soft keyboard's backspace would.
	 */
	@Override
	public void onDelete() {
		if (commentInput != null) {
			KeyEvent keyEvent = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
			commentInput.dispatchKeyEvent(keyEvent);
		}
	}

	/**
	 * pos is the index in the array shown by showCommentMenu.
	 */
	@Override
	public void onItemSelected(int pos, Bundle data) {
		switch (pos) {
		// Opens the commenter's personal page with a BlogItem that holds only id, nickname and
		// avatar, and a type of "3".
		case 0:
			Intent intent = new Intent(this, BlogPersonalActivity.class);
			BlogItem item = new BlogItem();
			item.userId = selectedComment.userId;
			item.nickname = selectedComment.nickname;
			item.avatar = selectedComment.avatar;
			intent.putExtra("blog_item", item);
			intent.putExtra("type", String.valueOf(3));
			startActivity(intent);
			break;
		case 1:
			// Position 1 means reply for another user's comment and delete-after-confirm for the
			// user's own; both require sign-in.
			if (commentMenuType == MENU_OWN_COMMENT) {
				if(SessionManager.getInstance(this).isLoggedIn())
					showCommentInput(commentType);
				else
					startActivity(new Intent(this,UserLoginActivity.class));
			} else if (commentMenuType == MENU_OTHER_COMMENT) {
				if(SessionManager.getInstance(this).isLoggedIn())
					showConfirmDialog(getString(R.string.DeleteCommenttips));
				else
					startActivity(new Intent(this,UserLoginActivity.class));
			}
			break;
		case 2:
			if (selectedComment != null) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("text", selectedComment.content);
				clipboard.setPrimaryClip(clip);
				ToastHelper.showToast(this, getString(R.string.copyClipboard));
			}
			break;
		}
	}

	/**
	 * MENU_OWN_COMMENT shows the reply list and MENU_OTHER_COMMENT shows the delete list, matching
	 * the values onItemClick stores.
	 */
	private void showCommentMenu(int type) {
		if (type == MENU_OWN_COMMENT)
			commentMenuDialog.show(this, otherCommentMenuItems, this);
		else if (type == MENU_OTHER_COMMENT)
			commentMenuDialog.show(this, ownCommentMenuItems, this);
	}

	/**
	 * The layout is set after show() so that it replaces the content AlertDialog installs when it
	 * is first shown.
	 */
	private void showProgressDialog(String content) {
		loadingDialog.show();
		loadingDialog.setCancelable(false);
		Window window = loadingDialog.getWindow();
		window.setContentView(R.layout.dialog_progress);
		TextView contentView = (TextView) window.findViewById(R.id.dialog_content);
		contentView.setText(content);
	}

	private void dismissProgressDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	/**
	 * The last argument is the comment kind sent to the server: onClick passes 0 for a top-level
	 * comment and 1 for a reply.
	 */
	private void sendComment(String blogid, String commentUserid, String blogUserid, String commentText, int commentType) {
		if (TextUtils.isEmpty(commentText))
			ToastHelper.showToast(getApplicationContext(), getString(R.string.emptyerror));
		else {
			showProgressDialog(getString(R.string.sending));
			TaskExecutor.execute( new BlogDetailSubmitRunnable(this, blogid, commentUserid, blogUserid, commentText, commentType));
		}
	}

	/**
	 * Resetting to page 1 makes handler case 1000 replace the list instead of appending; the likes
	 * are reloaded too.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		commentPage = 1;
		reloadComments();
	}

	/**
	 * For example, with totalCommentPages 3 and commentPage 3, only the last-page message is
	 * posted; at page 2 the page becomes 3 before the request, and a failure rolls it back.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (commentPage >= totalCommentPages)
			uiHandler.sendEmptyMessage( 1016);
		else {
			commentPage++;
			requestComments(blogItem.blogId, commentPage);
		}
	}

	/**
	 * The key is inserted at the cursor and the cursor moved past it; getSelectionStart can be -1,
	 * so it is clamped to 0. For example, text "ab" with the cursor at 1 and a 3-character key
	 * becomes five characters with the cursor at 4.
	 */
	@Override
	public void onEmojiSelected(String key) {
		if (commentInput != null && key != null) {
			String previous = commentInput.getText().toString();
			StringBuilder sb = new StringBuilder(previous);
			int insertPos = Math.max(commentInput.getSelectionStart(), 0);
			sb.insert(insertPos, key);
			commentInput.setText(sb.toString());
			commentInput.setSelection(insertPos + key.length());
		}
	}

	/**
	 * A request is sent only when the author is not already followed; the progress dialog is
	 * closed by handler case 1022 or 1023.
	 */
	@Override
	public void onConcernClick(boolean isConcerned) {
		if (SessionManager.getInstance(this).isLoggedIn()) {
			if (!isConcerned) {
				showProgressDialog(getString(R.string.user_concern_ing));
				requestConcernUser(BaseApplication.userId, blogItem.userId);
			}
		} else
			startActivity(new Intent(this, UserLoginActivity.class));
	}

	/**
	 * Starts a top-level comment: commentType 1 makes the send path target the post's author.
	 */
	public void onCommentClick() {
		if (SessionManager.getInstance(this).isLoggedIn()) {
			Analytics.onEvent(this, "send_blog_comment"); 
			commentType = 1;
			showCommentInput(commentType);
		} else
			startActivity(new Intent(this, UserLoginActivity.class));
	}

	/**
	 * Every button here is gated on sign-in; a signed-out user is sent to the login screen
	 * whatever was tapped.
	 */
	@Override
	public void onClick(View view) {
		if (SessionManager.getInstance(this).isLoggedIn()) {
			switch (view.getId()) {
			case R.id.dialog_confirm:
				dismissProgressDialog();
				if (dialogAction == ACTION_CONFIRM_COMMENT_DELETE) {
					deleteComment(blogItem.blogId, selectedComment.id, BaseApplication.userId);
				} else if (dialogAction == ACTION_CONFIRM_BLOG_DELETE)
					deleteBlog();
				break;
			case R.id.dialog_cancel:
				dismissProgressDialog();
				break;
			case R.id.btn_send:
				if (commentInput != null) {
					commentText = commentInput.getText().toString();
					// Whitespace-only text is rejected here, before sendComment's own emptiness
					// check.
					if (!(TextUtils.isEmpty(commentText)) && !(commentText.trim().isEmpty())) {
						showProgressDialog(getString(R.string.sending));
						if (commentType == 1) {
							// A top-level comment targets the post's author with kind 0; a reply
							// targets the selected comment's author with kind 1.
							sendComment(blogItem.blogId, BaseApplication.userId, blogItem.userId, commentText, 0);
						}  else if (commentType == 2) {
							sendComment(blogItem.blogId, BaseApplication.userId, selectedComment.userId, commentText, 1);
						}  
						hideEmoticonPanel();
					}
				}
				break;
			case R.id.likes_layout:
				startActivity(new Intent(getApplicationContext(), BlogLikesActivity.class).putExtra("blogid", blogItem.blogId));
				break;
			// The panel is created on first use and then reused; each tap swaps between the emoji
			// container and the soft keyboard.
			case R.id.iv_emoticons_normal:
				if (emojiPanel == null) {
					emojiPanel = new EmojiPanel(this, faceContainer);
					emojiPanel.setListener(this);
				}
				if (emojiPanelShown) {
					emojiPanelShown = false;
					emoticonsButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
					faceContainer.setVisibility(View.GONE);
					showInputManager(commentInput);
				} else {
					emojiPanelShown = true;
					emoticonsButton.setImageResource(R.drawable.chatting_biaoqing_btn_enable);
					faceContainer.setVisibility(View.VISIBLE);
					hideInputManager(commentInput);
				}
				break;
			case R.id.comment_btn_layout:
				if (SessionManager.getInstance(this).isLoggedIn()) {
					Analytics.onEvent(this, "send_blog_comment"); 
					commentType = 1;
					showCommentInput(commentType);
				} else
					startActivity(new Intent(this, UserLoginActivity.class));
				break;
			}
		} else
			startActivity(new Intent(this, UserLoginActivity.class));
	}

	/**
	 * likeId "-1" means this user has not liked the post; after a successful like, handler case
	 * 1010 stores the real id, so a second tap only shows the "liked" toast.
	 */
	public void onLikeClick() {
		if (SessionManager.getInstance(this).isLoggedIn()) {
			if (blogItem.likeId.equalsIgnoreCase("-1")) {
				Analytics.onEvent(this, "BlogSendLikes"); 
				likeButton.startLikeAnimation();
				requestLikesPage(blogItem.blogId, BaseApplication.userId, blogItem.userId);
			} else
				ToastHelper.showToast(this, getString(R.string.liked));
		} else
			startActivity(new Intent(this, UserLoginActivity.class));
	}

	/**
	 * Listener registration is paired with onPause, so results are delivered to this activity only
	 * while it is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		connectionMonitor.addListener( this);
		sessionMonitor.addListener( this);
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		connectionMonitor.removeListener( this);
		sessionMonitor.removeListener( this);
		Analytics.onPause( this);
	}

	/**
	 * While emojiPanelShown is set, Back only clears that flag and consumes the event; the next
	 * Back goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && emojiPanelShown)
			emojiPanelShown = false;
		else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns result 1014 with listid and the possibly updated blogItem, so the caller can
		// refresh its row's counters.
		if (item.getItemId() == android.R.id.home) {
			launchIntent.putExtra("listid", listId);
			launchIntent.putExtra("blog_item", blogItem);
			setResult(1014, launchIntent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (item.getItemId() == R.id.menu_blog_delete) {
			dialogAction = ACTION_CONFIRM_BLOG_DELETE;
			showConfirmDialog(getString(R.string.DeleteBLogttips));
		} else if (item.getItemId() == R.id.menu_blog_share) {
			if (blogItem != null) {
				ShareHelper shareHepler = new ShareHelper(this);
				String imageUrl;
				// Posts with pictures share the first picture, named from picPath with the suffix
				// "_0.jpg"; others share the site logo.
				if (blogItem.picNum > 0)
					imageUrl = "http://images.petsite.example/" + blogItem.picPath + "_0.jpg";
				else
					imageUrl = "http://www.petsite.example/web/images/site_logo.png";
				String shareUrl = "http://www.petsite.example/web/blog/detail.php?id=" + blogItem.blogId;
				shareHepler.setShareContent(getString(R.string.blog_detail_title), blogItem.content, imageUrl, shareUrl);
				shareHepler.showShareDialog();
			}
		} 
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Failures are logged and ignored, so hiding the keyboard never interrupts the calling flow.
	 */
	public void hideInputManager(View edit) {
		try {
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		} catch (Exception e) {
			Log.e("DevLog", "hideInputManager Catch error,skip it!", e);
		}
	}

	/**
	 * Toggles the soft keyboard with SHOW_FORCED after making the comment input focusable; errors
	 * are logged and ignored.
	 */
	public void showInputManager(View edit) {
		try {
			commentInput.setFocusable(true);
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInputFromWindow(edit.getWindowToken(), 0, InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			Log.e("DevLog", "hideInputManager Catch error,skip it!", e);
		}
	}

	/**
	 * The 500 ms delay lets the first load start only after onCreate has finished setting up the
	 * adapter and views.
	 */
	protected void onPostCreate(Bundle paramBundle) {
		super.onPostCreate(paramBundle);
		uiHandler.sendEmptyMessageDelayed( 2, 500); 
	}


	/**
	 * Same result as the toolbar's home button: code 1014 with listid and blogItem, then the
	 * slide-out animation.
	 */
	@Override
	public void onBackPressed() {
		launchIntent.putExtra("listid", listId);
		launchIntent.putExtra("blog_item", blogItem);
		setResult(1014, launchIntent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * Reloads the current commentPage, not page 1, together with the full likes list.
	 */
	public void reloadComments() {
		requestComments(blogItem.blogId, commentPage);
		requestLikesList(blogItem.blogId);
	}
}
