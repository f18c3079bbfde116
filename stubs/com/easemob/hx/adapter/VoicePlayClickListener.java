/*
 * Stand-in for the chat UI kit's voice player (absent demo helper of the chat SDK): a click on a
 * voice message plays its file (downloading it first from the stand-in server when it is not
 * here) and a second click, or another voice, stops it. The playing view is shown selected.
 */
package com.easemob.hx.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;

import java.io.File;

public class VoicePlayClickListener implements View.OnClickListener {
	public static boolean isPlaying;
	public static VoicePlayClickListener currentPlayListener;
	private final EMMessage message;
	private final View view;
	private final Activity activity;
	private MediaPlayer player;

	public VoicePlayClickListener(EMMessage message, View view, Activity activity) {
		this.message = message;
		this.view = view;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean wasMine = isPlaying && currentPlayListener == this;
		if (isPlaying && currentPlayListener != null) {
			currentPlayListener.stopPlayVoice();
		}
		if (wasMine) {
			return;
		}
		final VoiceMessageBody body = (VoiceMessageBody) message.getBody();
		if (new File(body.getLocalUrl()).exists()) {
			play(body.getLocalUrl());
		} else if (body.getRemoteUrl() != null) {
			new Thread(() -> new HttpFileManager(activity).downloadFile(body.getRemoteUrl(), body.getLocalUrl(), null, new CloudOperationCallback() {
				@Override
				public void onSuccess(String result) {
					activity.runOnUiThread(() -> play(body.getLocalUrl()));
				}

				@Override
				public void onError(String error) {
				}

				@Override
				public void onProgress(int progress) {
				}
			})).start();
		}
	}

	private void play(String path) {
		player = new MediaPlayer();
		isPlaying = true;
		currentPlayListener = this;
		view.setSelected(true);
		try {
			player.setDataSource(path);
			player.setOnCompletionListener(mp -> stopPlayVoice());
			player.prepare();
			player.start();
		} catch (Exception e) {
			stopPlayVoice();
		}
	}

	public void stopPlayVoice() {
		if (player != null) {
			player.release();
			player = null;
		}
		view.setSelected(false);
		isPlaying = false;
		currentPlayListener = null;
	}
}
