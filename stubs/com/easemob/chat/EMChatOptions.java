/*
 * Stand-in for the chat SDK's options (no served package): whether the SDK's own new-message
 * notice (EMNotifier) plays a sound and vibrates.
 */
package com.easemob.chat;

public class EMChatOptions {
	boolean noticeBySound = true;
	boolean noticedByVibrate = true;

	public void setNoticeBySound(boolean noticeBySound) {
		this.noticeBySound = noticeBySound;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}
}
