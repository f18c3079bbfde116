/*
 * Stand-in for the chat SDK's storage paths (no served package): the folders for chat images and
 * voice recordings, under the app's external files folder (made on first use).
 */
package com.easemob.util;

import android.content.Context;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {
	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	public File getImagePath() {
		return folder("image");
	}

	public File getVoicePath() {
		return folder("voice");
	}

	private File folder(String name) {
		Context context = EMChat.getInstance().getAppContext();
		File base = context.getExternalFilesDir(null);
		File folder = new File(base != null ? base : context.getFilesDir(), "chat/" + name);
		folder.mkdirs();
		return folder;
	}
}
