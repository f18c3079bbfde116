/*
 * Stand-in for the chat SDK's voice recorder (no served package; the microphone is a device and is
 * not rebuilt). While "recording" it sends the handler the animation frames 0-13 every 100 ms;
 * stopRecoding writes an AMR file of silence as long as the recording (by SystemClock, so a test
 * can advance it) and returns its length in seconds: 0 when shorter than a second, NO_PERMISSION
 * when the app lacked the RECORD_AUDIO permission at the start.
 */
package com.easemob.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class VoiceRecorder {
	private static final int NO_PERMISSION = -1011;
	private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
	/** An AMR "no data" frame: 20 ms of silence in one byte. */
	private static final byte SILENT_FRAME = 0x7C;
	private final Handler handler;
	private boolean recording;
	private boolean permitted;
	private long startTime;
	private String fileName;
	private File file;
	private int frame;

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	public String startRecording(String appKey, String toChatUsername, Context context) {
		discardRecording();
		permitted = context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
		fileName = toChatUsername + System.currentTimeMillis() + ".amr";
		file = new File(PathUtil.getInstance().getVoicePath(), fileName);
		startTime = SystemClock.elapsedRealtime();
		recording = true;
		frame = 0;
		handler.post(animate);
		return file.getAbsolutePath();
	}

	private final Runnable animate = new Runnable() {
		@Override
		public void run() {
			if (recording) {
				handler.sendEmptyMessage(frame);
				frame = (frame + 1) % 14;
				handler.postDelayed(this, 100);
			}
		}
	};

	public boolean isRecording() {
		return recording;
	}

	public void discardRecording() {
		if (recording) {
			recording = false;
			handler.removeCallbacks(animate);
			file.delete();
		}
	}

	public int stopRecoding() throws IOException {
		if (!recording) {
			return 0;
		}
		recording = false;
		handler.removeCallbacks(animate);
		if (!permitted) {
			return NO_PERMISSION;
		}
		long millis = SystemClock.elapsedRealtime() - startTime;
		int seconds = (int) (millis / 1000);
		if (seconds == 0) {
			return 0;
		}
		byte[] silence = new byte[(int) (millis / 20)];
		Arrays.fill(silence, SILENT_FRAME);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(AMR_HEADER);
			out.write(silence);
		}
		return seconds;
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}

	public String getVoiceFileName(String uid) {
		return fileName != null ? fileName : uid + System.currentTimeMillis() + ".amr";
	}
}
