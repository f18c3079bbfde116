/*
 * Resolves the SDK's storage roots (external storage and the app's private files folder), wraps
 * small file operations, and cuts a URL down to a file name.
 */
package com.evnotor.ubk.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The SDK's folders and files.
 */
public class FileUtils {

	public static String getSdcardPath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getDataPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static boolean exists(File file) {
		return file.exists();
	}

	public static void mkdirs(File file) {
		file.mkdirs();
	}

	public static void createFile(String path) {
		try {
			new File(path).createNewFile();
		} catch (IOException e) {
			// Creation failures are only logged, so callers get no signal that the file is
			// missing.
			Logger.warn("FileUtils", e.toString());
		}
	}

	/**
	 * The last path segment of a URL, without its query.
	 */
	public static String getFileName(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		// With no slash lastIndexOf is -1 and the whole string is returned; a path ending in "/"
		// gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
