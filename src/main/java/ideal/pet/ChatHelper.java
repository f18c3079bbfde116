/*
 * Customises the chat SDK helper for the app by supplying the model, the notifier and the
 * notification-info provider. It registers a ChatEventListener during listener setup and keeps two
 * listener lists that other code joins to hear SDK events and connection errors. Treatment-service
 * results arrive through onResult, which persists the questionId that the event listener set
 * before queuing an answer submission. Command messages end in saveCommunityReply,
 * showBlogNotification or showFollowNotification. Each stores its data through PetInfoStore and
 * posts a system notification only while the app is in the background. One instance is kept in a
 * static field.
 */
package ideal.pet;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.model.HXNotifier;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EasyUtils;

import ideal.pet.community.ui.CommunityMessageActivity;
import ideal.pet.discovery.ui.NotiBlogHistoryActivity;
import ideal.pet.api.AppUtil;
import ideal.pet.api.PetInfoStore;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.api.TreatmentManager;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.PetDetail;
import ideal.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ChatHelper extends HXSDKHelper implements ResultCallback {

	/**
	 * Set by initEventListener and registered with EMChatManager there.
	 */
	protected EMEventListener eventListener = null;
	/**
	 * The constructor assigns this, so the most recently constructed ChatHelper, subclasses
	 * included, becomes the shared instance.
	 */
	private static ChatHelper instance = null;
	protected NotificationManager notificationManager = null;

	protected ChatHelper() {
		instance = this;
	}

	/**
	 * Creates a ChatHelper on first call; the constructor itself stores it, so the result of new
	 * is not kept here.
	 */
	public static ChatHelper getChatHelper() {
		if (instance == null) {
			new ChatHelper();
		}
		return instance;
	}
	
	/**
	 * Implemented by code that wants every SDK event after ChatEventListener has handled it.
	 */
	public interface NotifierEventListener {
		public void onNotifierEvent(EMNotifierEvent event);
	}
		
    /**
     * Receives the fixed codes passed by onConnectionConflict and onCurrentAccountRemoved.
     */
    public interface ConnectionListener {  		    	
		public void onConnectionError(int errorCode);
	}

	private List<Activity> activityList = new ArrayList<>();
	/**
	 * Both lists are guarded by locking on the list itself; add ignores null and duplicates, and
	 * remove ignores null and absent entries.
	 */
	private ArrayList<NotifierEventListener> eventListeners = new ArrayList<NotifierEventListener>();
	private ArrayList<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();
	
    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null) {
            synchronized (connectionListeners) {
                if (!connectionListeners.contains(listener)) {
                    connectionListeners.add(listener);
                }
            }
        }
	}
	
	public void removeConnectionListener(ConnectionListener listener) {
        if (listener != null) {
            synchronized (connectionListeners) {
				if (connectionListeners.contains(listener)) {
                    connectionListeners.remove(listener);
                }
            }
        }
	}
    
    public void addEventListener(NotifierEventListener listener) {
        if (listener != null) {
            synchronized (eventListeners) {
                if (!eventListeners.contains(listener)) {
                    eventListeners.add(listener);
                }
            }
        }
	}
	
    public void removeEventListener(NotifierEventListener listener) {
        if (listener != null) {
            synchronized (eventListeners) {
                if (eventListeners.contains(listener)) {
                    eventListeners.remove(listener);
                }
            }
        }
	}
    
	/**
	 * Callbacks run while the lock is held, and the lock is reentrant, so a listener must not add
	 * or remove connection listeners from inside onConnectionError: the list would change during
	 * the foreach and throw ConcurrentModificationException.
	 */
	private void notifyConnectionError(int errorCode) {
		synchronized (connectionListeners) {
			for (ConnectionListener listener : connectionListeners) {
				listener.onConnectionError(errorCode);
			}
		}
	}
	
	@Override
	public synchronized boolean onInit(Context context) {
		return super.onInit(context);
	}
	
	/**
	 * Base listener setup runs first, then ChatEventListener is registered, and only after that is
	 * the SDK told the app is initialised.
	 */
	@Override
	protected void initListener() {
		super.initListener();
		initEventListener();
		EMChat.getInstance().setAppInited();
	}
	
	@Override
	protected HXSDKModel createModel() {
		return new ChatModel(appContext);
	}
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	public String questionId;

	@Override
	public HXNotifier createNotifier() {
		return new ChatNotifier(this);
	}
	
	/**
	 * The caller's callback is wrapped in LogoutCallback, which forwards each result. The
	 * treatment listener is removed right after the logout request is issued, without waiting for
	 * its outcome.
	 */
	@Override
	public void logout(boolean unbindPush, final EMCallBack callback) {
		super.logout(unbindPush, new LogoutCallback(this, callback));
		
		TreatmentManager tm = TreatmentManager.createOssService(appContext);
		tm.removeListener(this);
	}
	
	/**
	 * Both overrides report fixed codes to every connection listener: -1014 here and -1023 below.
	 */
	@Override
	protected void onConnectionConflict() {
		notifyConnectionError(-1014);
	}

	@Override
	protected void onCurrentAccountRemoved() {
		notifyConnectionError(-1023);
	}
	
	/**
	 * Casts the model built by createModel, which holds only while createModel returns a
	 * ChatModel.
	 */
	public ChatModel getChatModel() {
		return (ChatModel) hxModel;
	}

	@Override
	public HXSDKModel getModel() {
		return getChatModel();
	}
	
	@Override
	protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
		return new NotiInfoProvider(this);
	}

	/**
	 * Registers this helper with the treatment service so onResult is called, and logout removes
	 * it. The notification manager fetched here is used unchecked by the three notification
	 * methods, so they rely on this having run first.
	 */
	@Override
	protected void initHXOptions() {
		super.initHXOptions();
		
		EMChatManager.getInstance().getChatOptions();
		TreatmentManager tm = TreatmentManager.createOssService(appContext);
		tm.addListener(this);

		notificationManager = (NotificationManager) appContext .getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Queues an AnswerSubmitRunnable on TaskExecutor; name becomes the user id, image the nick and
	 * answerId the code passed to submitAnswer.
	 */
	final void submitInBackground(String name , String image , int answerId ){
		TaskExecutor.execute(new AnswerSubmitRunnable(this ,  name ,  image ,  answerId ));
	}

	
	/**
	 * Runs on the caller's thread with the list locked; as with connection listeners, a listener
	 * must not add or remove event listeners from inside onNotifierEvent.
	 */
	void dispatchEvent(EMNotifierEvent event) {
		synchronized (eventListeners) {
			for (NotifierEventListener listener : eventListeners) {
				listener.onNotifierEvent(event);
			}
		}
	}
	
	/**
	 * Called from initListener; registers a fresh ChatEventListener each time it runs.
	 */
	protected void initEventListener() {		
		eventListener = new ChatEventListener(this);
		
		EMChatManager.getInstance().registerEventListener(eventListener);
	}
	
	/**
	 * For result id 66 with name "400", stores the current questionId with status 2.
	 * ChatEventListener sets questionId before submitInBackground. Prefs and editor are created
	 * once and then reused.
	 */
	@Override
	public void onResult(int aId, TaskHolder aArg1) {
		if (aId == 66) {
			// Other ids and names are ignored, and a null TaskHolder is skipped before its name is
			// read.
			if (aArg1 != null && aArg1.name.equals("400")) {
				Logger.print("DemoHXSDKHelper--httpResult.HttpRepostMessage==" + aArg1.name);
				if (prefs == null) {
					prefs = appContext.getSharedPreferences("mTreat_share_status ", Context.MODE_PRIVATE);
				}
				if (prefsEditor == null) {
					prefsEditor = prefs.edit();
				}
				prefsEditor.putString("mQuestionid", questionId);
				prefsEditor.putInt("mStatus", 2);
				// commit writes synchronously, so the disk write happens on whichever thread
				// delivered the result.
				prefsEditor.commit();
			}
		}
	}
		//保存贴子回复到数据库和显示通知
	void saveCommunityReply(EMMessage message) {
		// msgTip stays null when cmd_type is neither 1 nor 2. friendName stays null if a read
		// fails before f_name is set, and the notification below then falls back to the sender id.
		String msgTip = null;
		int cmdType;
		String friendName = null;
		try {
			cmdType =  Integer.valueOf( message.getStringAttribute("cmd_type"));
			if ( 1 == cmdType) {
				msgTip = appContext.getString(R.string.reply_your_community);
			} else if (2 == cmdType) {
				msgTip = appContext.getString(R.string.reply_your_community_comment);
			}
			// Every column is copied verbatim from the message attribute of the same name, except
			// msg_tip, which comes from resources; one failed read skips the whole insert.
			ContentValues contentValues = new ContentValues();	
			contentValues.put("cmd_type", cmdType);
			friendName = message.getStringAttribute("f_name");
			contentValues.put("f_name", friendName);
			contentValues.put("f_avatar", message.getStringAttribute("f_avatar"));
			contentValues.put("f_info", message.getStringAttribute("f_info"));
			contentValues.put("f_time", message.getStringAttribute("f_time"));
			contentValues.put("reply_id", message.getStringAttribute("reply_id"));
			contentValues.put("community_id", message.getStringAttribute("community_id"));
			contentValues.put("community_picurl", message.getStringAttribute("community_picurl"));
			contentValues.put("community_picnum", message.getStringAttribute("community_picnum"));
			contentValues.put("status", message.getStringAttribute("status"));
			contentValues.put("msg_tip", msgTip);
			contentValues.put("to_info", message.getStringAttribute("to_info"));
			contentValues.put("community_user_id", message.getStringAttribute("community_user_id"));
			contentValues.put("answer_id", message.getStringAttribute("answer_id"));
			contentValues.put("answer_user_id", message.getStringAttribute("answer_user_id"));
			contentValues.put("answer_name", message.getStringAttribute("answer_name"));
			contentValues.put("answer_avatarsmall", message.getStringAttribute("answer_avatarsmall"));
			contentValues.put("answer_info", message.getStringAttribute("answer_info"));
			contentValues.put("answer_is_useful", message.getStringAttribute("answer_is_useful"));
			contentValues.put("answer_is_doctor", message.getStringAttribute("answer_is_doctor"));
			contentValues.put("answer_comment_num", message.getStringAttribute("answer_comment_num"));
			contentValues.put("answer_time", message.getStringAttribute("answer_time"));
			PetInfoStore.getInstance(appContext).insertValues(contentValues);

		} catch (EaseMobException e) {
			e.printStackTrace();
		}

		// This part sits outside the try, so the notification is still shown after a failed
		// insert.
		boolean isBackgroud = !EasyUtils.isAppRunningForeground(appContext);
		if (isBackgroud) {
			Resources res = appContext.getResources();
			NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(appContext).setLargeIcon(BitmapFactory.decodeResource(res,
					R.drawable.ic_launcher_dark)).setSmallIcon(R.drawable.menwoo_notification).setWhen(System.currentTimeMillis()).setAutoCancel(
					true);
			String ticker;
			// A non-empty f_name is passed through AppUtil.maskPhone; otherwise the sender id is
			// used, e.g. sender u1 with tip T gives the ticker u1:T, used as both ticker and
			// content text.
			if (!TextUtils.isEmpty(friendName)) {
				ticker = AppUtil.maskPhone(friendName) + ":" + msgTip;
				mbuilder.setTicker(ticker);
			} else {
				ticker = message.getFrom() + ":" + msgTip;
				mbuilder.setTicker(ticker);
			}
			mbuilder.setContentTitle(appContext.getString(R.string.app_name));
			mbuilder.setContentText(ticker);
			Intent intent = new Intent(appContext, CommunityMessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 11 with FLAG_ONE_SHOT means the pending intent can be sent once, and
			// FLAG_IMMUTABLE keeps its intent unchanged.
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 11, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			mbuilder.setContentIntent(pendingIntent);
			Notification systemNotifcation = mbuilder.build();
			systemNotifcation.flags |= Notification.FLAG_AUTO_CANCEL;
			// Cancelling id 14 before notify replaces any earlier community-reply notification
			// instead of stacking them; blog and follow notices use id 13.
			notificationManager.cancel(14);
			// The LED is green and blinks 600 ms on and 600 ms off; FLAG_SHOW_LIGHTS is what makes
			// these LED values take effect.
			systemNotifcation.ledARGB = 0xff00ff00;
			systemNotifcation.ledOnMS = 600; 
			systemNotifcation.ledOffMS = 600;
			systemNotifcation.flags |= Notification.FLAG_SHOW_LIGHTS;
			notificationManager.notify(14, systemNotifcation);
		}
	}
	
	/**
	 * Stores a blog comment or like notice as a PetDetail with level 1001 in the noti_blog table,
	 * then notifies while in the background. subType 1, 2 or 3 selects the tip text, and any other
	 * value leaves it empty.
	 */
	protected void showBlogNotification(EMMessage message, int subType) {
		String msgTip = "";
		BlogItem blog = new BlogItem();
		PetDetail petItem = new PetDetail();
		if(subType == 1){
			msgTip = appContext.getString(R.string.blog_new_comment);
		}else if(subType == 2){
			msgTip = appContext.getString(R.string.blog_new_comment_to_comment);
		}else if(subType == 3){
			msgTip = appContext.getString(R.string.blog_new_like);
		}
		
		String friendName = "";
		try {
			friendName = message.getStringAttribute("fromnick");
			String fromavatar = message.getStringAttribute("fromavatar");
			String comment_str = message.getStringAttribute("comment_str");
			String fromTime = message.getStringAttribute("fromtime");
			blog.blogId = message.getStringAttribute("blogid");
			blog.userId = message.getStringAttribute("userid");
			blog.nickname = message.getStringAttribute("name");
			blog.avatar = message.getStringAttribute("avatarsmall");
			blog.content = message.getStringAttribute("content");
			blog.picPath = message.getStringAttribute("picurl");
			// Integer.valueOf throws NumberFormatException on non-numeric text, and that exception
			// is not among those caught below.
			blog.picNum = Integer.valueOf(message.getStringAttribute("picnum"));
			blog.likeCount = Integer.valueOf(message.getStringAttribute("likenum"));
			blog.commentCount = Integer.valueOf(message.getStringAttribute("commentnum"));
			blog.time = message.getStringAttribute("time");
			// Only type has its own fallback, to image, when its read fails; any other failed read
			// skips the insert.
			try{
				blog.type = message.getStringAttribute("type");
			}catch(Exception e){
				blog.type = "image";
			}
			// PetDetail fields carry the notice: level holds the kind (1001 blog, 1000 follow),
			// rank the subType, color the sender nick, size the avatar, notes the comment, status
			// the time and owner the blog.
			petItem.setLevel(1001);
			petItem.setRank(subType);
			petItem.setColor(friendName);
			petItem.setSize(fromavatar);
			petItem.setNotes(comment_str);
			petItem.setStatus(fromTime);
			petItem.setOwner(blog);
			
			boolean result =PetInfoStore.getInstance(appContext).insertBlog("noti_blog", petItem);
			Logger.print("InsertNotiBlogItem----result==" + result);

		} catch (EaseMobException e) {
			e.printStackTrace();
		}

		boolean isBackgroud = !EasyUtils.isAppRunningForeground(appContext);
		if (isBackgroud) {
			Resources res = appContext.getResources();
			NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(appContext).setLargeIcon(BitmapFactory.decodeResource(res,
					R.drawable.ic_launcher_dark)).setSmallIcon(R.drawable.menwoo_notification).setWhen(System.currentTimeMillis()).setAutoCancel(
					true);
			String ticker;
			if (!TextUtils.isEmpty(friendName)) {
				ticker = AppUtil.maskPhone(friendName) + ":" + msgTip;
				mbuilder.setTicker(ticker);
			} else {
				ticker = message.getFrom() + ":" + msgTip;
				mbuilder.setTicker(ticker);
			}
			mbuilder.setContentTitle(appContext.getString(R.string.app_name));
			mbuilder.setContentText(ticker);
			Intent intent = new Intent(appContext, NotiBlogHistoryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 11, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			mbuilder.setContentIntent(pendingIntent);
			Notification systemNotifcation = mbuilder.build();
			systemNotifcation.flags |= Notification.FLAG_AUTO_CANCEL;
			// Shares notification id 13 with showFollowNotification, so a follow notice replaces a
			// pending blog notice and the reverse.
			notificationManager.cancel(13);
			systemNotifcation.ledARGB = 0xff00ff00;
			systemNotifcation.ledOnMS = 600; 
			systemNotifcation.ledOffMS = 600;
			systemNotifcation.flags |= Notification.FLAG_SHOW_LIGHTS;
			notificationManager.notify(13, systemNotifcation);
		}
	}
	
	/**
	 * Same flow as showBlogNotification, but with level 1000, fromid stored in breed, no comment
	 * and an empty BlogItem as owner. subType only sets rank, and the tip is always user_follow.
	 */
	protected void showFollowNotification(EMMessage message, int subType) {
		String msgTip = "";
		BlogItem blog = new BlogItem();
		PetDetail petItem = new PetDetail();
		msgTip = appContext.getString(R.string.user_follow);
		
		String friendName = "";
		try {
			String fromid = message.getStringAttribute("fromid");
			friendName = message.getStringAttribute("fromnick");
			String fromavatar = message.getStringAttribute("fromavatar");
			String fromTime = message.getStringAttribute("fromtime");
			petItem.setLevel(1000);
			petItem.setRank(subType);
			petItem.setBreed(fromid);
			petItem.setColor(friendName);
			petItem.setSize(fromavatar);
			petItem.setStatus(fromTime);
			petItem.setOwner(blog);
			
			boolean result =PetInfoStore.getInstance(appContext).insertBlog("noti_blog", petItem);
			Logger.print("InsertNotiBlogItem----result==" + result);

		} catch (EaseMobException e) {
			e.printStackTrace();
		}

		boolean isBackgroud = !EasyUtils.isAppRunningForeground(appContext);
		if (isBackgroud) {
			Resources res = appContext.getResources();
			NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(appContext).setLargeIcon(BitmapFactory.decodeResource(res,
					R.drawable.ic_launcher_dark)).setSmallIcon(R.drawable.menwoo_notification).setWhen(System.currentTimeMillis()).setAutoCancel(
					true);
			String ticker;
			if (!TextUtils.isEmpty(friendName)) {
				ticker = AppUtil.maskPhone(friendName) + ":" + msgTip;
				mbuilder.setTicker(ticker);
			} else {
				ticker = message.getFrom() + ":" + msgTip;
				mbuilder.setTicker(ticker);
			}
			mbuilder.setContentTitle(appContext.getString(R.string.app_name));
			mbuilder.setContentText(ticker);
			Intent intent = new Intent(appContext, NotiBlogHistoryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 11, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			mbuilder.setContentIntent(pendingIntent);
			Notification systemNotifcation = mbuilder.build();
			systemNotifcation.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.cancel(13);
			systemNotifcation.ledARGB = 0xff00ff00;
			systemNotifcation.ledOnMS = 600; 
			systemNotifcation.ledOffMS = 600;
			systemNotifcation.flags |= Notification.FLAG_SHOW_LIGHTS;
			notificationManager.notify(13, systemNotifcation);
		}
	}
}
