package ideal.pet.activity;

import ideal.pet.api.ApiClient;

/**
 * Startup work of the main screen, off the UI thread: asks for the splash ad, whose reply (4002)
 * MainActivity caches for the next start.
 */
class MainInitTask implements Runnable {

	final MainActivity activity;

	MainInitTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ApiClient.getInstance().requestSplashAd();
	}
}
