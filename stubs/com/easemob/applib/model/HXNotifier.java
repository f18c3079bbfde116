/*
 * Stand-in for the chat UI kit's notifier (absent demo helper of the chat SDK): a system
 * notification for new messages while the app is in the background (its texts, icon and target
 * from the app's HXNotificationInfoProvider where it gives them), and a vibration and tone as the
 * model's settings allow. reset() clears the notification and its counts.
 */
package com.easemob.applib.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EasyUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HXNotifier {
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL = "chat_messages";

	public interface HXNotificationInfoProvider {
		String getDisplayedText(EMMessage message);

		String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

		String getTitle(EMMessage message);

		int getSmallIcon(EMMessage message);

		Intent getLaunchIntent(EMMessage message);
	}

	protected Context appContext;
	private NotificationManager notificationManager;
	private HXNotificationInfoProvider infoProvider;
	private final Set<String> fromUsers = new HashSet<String>();
	private int notifyNum;

	public void init(Context context) {
		appContext = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public void setNotificationInfoProvider(HXNotificationInfoProvider provider) {
		infoProvider = provider;
	}

	public synchronized void onNewMsg(EMMessage message) {
		if (EMChatManager.getInstance().isSlientMessage(message)) {
			return;
		}
		sendNotification(message, EasyUtils.isAppRunningForeground(appContext));
		viberateAndPlayTone(message);
	}

	public synchronized void onNewMesg(List<EMMessage> messages) {
		EMMessage last = null;
		for (EMMessage message : messages) {
			if (!EMChatManager.getInstance().isSlientMessage(message)) {
				if (last != null) {
					count(last);
				}
				last = message;
			}
		}
		if (last != null) {
			sendNotification(last, EasyUtils.isAppRunningForeground(appContext));
			viberateAndPlayTone(last);
		}
	}

	private void count(EMMessage message) {
		fromUsers.add(message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom());
		notifyNum++;
	}

	/** Counts the message; in the background it shows the notification for it. */
	protected void sendNotification(EMMessage message, boolean isForeground) {
		count(message);
		// In the foreground this stub posts nothing, while the kit's notifier still posts the
		// ticker briefly and cancels it at once.
		if (isForeground) {
			return;
		}
		HXNotificationInfoProvider p = infoProvider;
		String ticker = p != null ? p.getDisplayedText(message) : null;
		if (ticker == null) {
			ticker = message.getFrom() + ": " + (message.getType() == EMMessage.Type.TXT
					? ((TextMessageBody) message.getBody()).getMessage() : "[" + message.getType() + "]");
		}
		String title = p != null ? p.getTitle(message) : null;
		if (title == null) {
			title = String.valueOf(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()));
		}
		String latest = p != null ? p.getLatestText(message, fromUsers.size(), notifyNum) : null;
		if (latest == null) {
			latest = fromUsers.size() + "个联系人发来" + notifyNum + "条消息";
		}
		int icon = p != null ? p.getSmallIcon(message) : 0;
		Intent intent = p != null ? p.getLaunchIntent(message) : null;
		if (intent == null) {
			intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		}
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(appContext, CHANNEL)
				: new Notification.Builder(appContext);
		builder.setSmallIcon(icon != 0 ? icon : appContext.getApplicationInfo().icon).setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setTicker(ticker).setContentTitle(title).setContentText(latest);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	/** Vibrates and plays the tone, as the model's settings allow. */
	public void viberateAndPlayTone(EMMessage message) {
		if (EMChatManager.getInstance().isSlientMessage(message)) {
			return;
		}
		// The kit's notifier skips the tone and vibration within a second of the last one; this
		// stub has no such throttle.
		HXSDKModel model = HXSDKHelper.getInstance().getModel();
		EMNotifier.getInstance(appContext).playTone(model.getSettingMsgSound(), model.getSettingMsgVibrate());
	}

	public synchronized void reset() {
		fromUsers.clear();
		notifyNum = 0;
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFY_ID);
		}
	}
}
