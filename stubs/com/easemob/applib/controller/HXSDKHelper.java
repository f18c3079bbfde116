/*
 * Stand-in for the chat UI kit's SDK helper (absent demo helper of the chat SDK): the app's
 * subclass (ChatHelper) is made once; onInit starts the chat SDK for the app (EMChat.init; a new
 * application context starts it afresh), then makes the model, sets the chat options from it,
 * makes the notifier with the app's notification texts, and registers the connection listener
 * that turns the end of a session into onConnectionConflict or onCurrentAccountRemoved.
 */
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.applib.model.HXNotifier;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

public abstract class HXSDKHelper {
	private static HXSDKHelper me;
	public Context appContext;
	protected HXSDKModel hxModel;
	private HXNotifier notifier;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized boolean onInit(Context context) {
		if (context == appContext) {
			return true;
		}
		appContext = context;
		hxModel = createModel();
		EMChat.getInstance().init(context);
		initHXOptions();
		initListener();
		return true;
	}

	protected abstract HXSDKModel createModel();

	public HXSDKModel getModel() {
		return hxModel;
	}

	protected HXNotifier createNotifier() {
		return new HXNotifier();
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
		return null;
	}

	protected void initHXOptions() {
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNoticeBySound(hxModel.getSettingMsgSound());
		options.setNoticedByVibrate(hxModel.getSettingMsgVibrate());
		notifier = createNotifier();
		notifier.init(appContext);
		notifier.setNotificationInfoProvider(getNotificationListener());
	}

	protected void initListener() {
		EMChatManager.getInstance().addConnectionListener(new EMChatManager.ConnectionListener() {
			@Override
			public void onDisconnected(int errorCode) {
				if (errorCode == EMChatManager.CONNECTION_CONFLICT) {
					onConnectionConflict();
				} else if (errorCode == EMChatManager.USER_REMOVED) {
					onCurrentAccountRemoved();
				}
			}
		});
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}

	protected void onConnectionConflict() {
	}

	protected void onCurrentAccountRemoved() {
	}
}
