/*
 * Clears the app cache, then posts DELETE_SUCCESS to the settings screen's handler, which
 * dismisses the progress dialog and shows the new cache size.
 */
package ideal.pet.activity;

import ideal.pet.api.CacheUtil;

class ClearCacheTask implements Runnable {
	public static final int DELETE_SUCCESS = 123;
	
	final SettingsActivity activity;

	ClearCacheTask(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CacheUtil.clearCache(activity.getApplicationContext());
		activity.handler.sendEmptyMessage(DELETE_SUCCESS);
	}
}
