/*
 * Stand-in for the chat SDK's own new-message notice (no served package): a vibration and the
 * default notification tone, as the chat options allow.
 */
package com.easemob.chat;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

public class EMNotifier {
	private static final long[] PATTERN = { 0, 180, 80, 120 };
	private static EMNotifier instance;
	private final Context context;

	private EMNotifier(Context context) {
		this.context = context;
	}

	public static synchronized EMNotifier getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new EMNotifier(app);
		}
		return instance;
	}

	public void notifyOnNewMsg() {
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		playTone(options.noticeBySound, options.noticedByVibrate);
	}

	/** Vibrates and plays the default notification tone, each when asked. */
	public void playTone(boolean sound, boolean vibrate) {
		if (vibrate) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(PATTERN, -1);
			}
		}
		if (sound) {
			Ringtone tone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (tone != null) {
				tone.play();
			}
		}
	}
}
