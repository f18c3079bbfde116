/*
 * Stand-in for the chat SDK's utilities (no served package): the app is in the foreground while
 * one of its activities is started (counted by EMChat since init).
 */
package com.easemob.util;

import android.content.Context;

import com.easemob.chat.EMChat;

public class EasyUtils {

	public static boolean isAppRunningForeground(Context context) {
		return EMChat.getInstance().isInForeground();
	}
}
