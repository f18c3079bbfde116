/*
 * Reads and writes string and boolean values in one private SharedPreferences file. Whichever
 * method runs first opens the file from its context and caches it in a static field for every
 * later call.
 */
package ideal.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
	private static SharedPreferences prefs;

	// SharedPreferences不具有跨进程的安全性，如果有应用外共享的需要，用ContentProvider
	private static String className = PreferencesHelper.class.getSimpleName();

	public static String getString(Context context, String key, String def) {
		if (prefs == null)
			prefs = context.getSharedPreferences("menwoo_config",
					Context.MODE_PRIVATE);
		return prefs.getString(key, def);
	}

	public static void removeKey(Context context, String key) {
		if (prefs == null)
			prefs = context.getSharedPreferences("menwoo_config",
					Context.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread, and its success flag is dropped.
		// The same holds for both put methods.
		prefs.edit().remove(key).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		if (prefs == null)
			prefs = context.getSharedPreferences("menwoo_config",
					Context.MODE_PRIVATE);
		return prefs.getBoolean(key, def);
	}

	public static void putString(Context context, String key, String value) {
		if (prefs == null)
			prefs = context.getSharedPreferences("menwoo_config",
					Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		if (prefs == null)
			prefs = context.getSharedPreferences("menwoo_config",
					Context.MODE_PRIVATE);
		prefs.edit().putBoolean(key, value).commit();
	}
}
