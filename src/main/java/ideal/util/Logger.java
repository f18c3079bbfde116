/*
 * Thin wrappers over android.util.Log. log and info write at info level, debug and d at debug,
 * print at verbose, then warn and error. Each message goes through String.valueOf, so a null
 * message is logged as "null".
 */
package ideal.util;

import android.util.Log;

/**
 * The app's log lines; one-argument calls go under the tag "pet".
 */
public class Logger {
	private static final String TAG = "pet";

	public static void log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void print(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
