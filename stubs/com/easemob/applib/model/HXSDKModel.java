/*
 * Stand-in for the chat UI kit's settings model (absent demo helper of the chat SDK): the app's
 * message sound and vibration settings, which HXNotifier follows, and what the app says about
 * itself.
 */
package com.easemob.applib.model;

public abstract class HXSDKModel {
	private boolean msgSound = true;
	private boolean msgVibrate = true;

	public void setSettingMsgSound(boolean sound) {
		msgSound = sound;
	}

	public boolean getSettingMsgSound() {
		return msgSound;
	}

	public void setSettingMsgVibrate(boolean vibrate) {
		msgVibrate = vibrate;
	}

	public boolean getSettingMsgVibrate() {
		return msgVibrate;
	}

	public abstract boolean getUseHXRoster();

	public abstract boolean isDebugMode();

	public abstract String getAppProcessName();
}
