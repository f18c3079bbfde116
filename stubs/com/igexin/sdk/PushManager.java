/*
 * Stand-in for the push SDK (no served package; the push cloud is a server that commands devices
 * and is not rebuilt). initialize() starts the client; bindAlias/unBindAlias keep the aliases that
 * messages are addressed to. A pushed message reaches the app as the push service hands it on: a
 * broadcast within the app's package with the action "com.igexin.sdk.action.<PUSH_APPID>" (the
 * manifest's meta-data PUSH_APPID, else the package name) and the extras "action" = 10001 (a
 * payload message) and "payload" (the message bytes). Test hook: deliverForTest(alias, payload)
 * pushes a message to an alias; only an alias bound on a started client receives it.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
	private static final int PAYLOAD_MESSAGE = 10001;
	private static final PushManager instance = new PushManager();

	private final Set<String> aliases = new HashSet<String>();
	private Context appContext;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return instance;
	}

	public synchronized void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	public synchronized boolean bindAlias(Context context, String alias) {
		return appContext != null && aliases.add(alias);
	}

	public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
		return aliases.remove(alias);
	}

	/** Test hook: pushes a payload message to the alias; true when it was handed to the app. */
	public synchronized boolean deliverForTest(String alias, byte[] payload) {
		if (appContext == null || !aliases.contains(alias)) {
			return false;
		}
		Intent intent = new Intent("com.igexin.sdk.action." + appId());
		intent.setPackage(appContext.getPackageName());
		intent.putExtra("action", PAYLOAD_MESSAGE);
		intent.putExtra("payload", payload);
		appContext.sendBroadcast(intent);
		return true;
	}

	private String appId() {
		try {
			ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("PUSH_APPID") != null) {
				return String.valueOf(info.metaData.get("PUSH_APPID"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always there
		}
		return appContext.getPackageName();
	}
}
