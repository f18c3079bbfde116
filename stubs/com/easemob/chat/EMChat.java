/*
 * Stand-in for the chat SDK's entry point (no served package). init binds the SDK to the app: a
 * new application context starts it afresh (no account logged in, no listeners, no pending
 * events). Events that arrive before setAppInited wait until the app says its listeners are in
 * place. It also counts the app's started activities, which EasyUtils reads as "in the
 * foreground".
 */
package com.easemob.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class EMChat {
	private static final EMChat instance = new EMChat();
	private Context context;
	private boolean appInited;
	private int startedActivities;

	public static EMChat getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (app == this.context) {
			return;
		}
		this.context = app;
		appInited = false;
		startedActivities = 0;
		EMChatManager.getInstance().start(app);
		EMGroupManager.getInstance().clear();
		if (app instanceof Application) {
			((Application) app).registerActivityLifecycleCallbacks(new Started((Application) app));
		}
	}

	public Context getAppContext() {
		return context;
	}

	public void setAppInited() {
		synchronized (this) {
			if (appInited) {
				return;
			}
			appInited = true;
		}
		EMChatManager.getInstance().deliverPending();
	}

	synchronized boolean isAppInited() {
		return appInited;
	}

	public synchronized boolean isInForeground() {
		return startedActivities > 0;
	}

	private final class Started implements Application.ActivityLifecycleCallbacks {
		private final Application app;

		Started(Application app) {
			this.app = app;
		}

		private void count(int change) {
			synchronized (EMChat.this) {
				if (context == app) {
					startedActivities += change;
				}
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			count(1);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			count(-1);
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
