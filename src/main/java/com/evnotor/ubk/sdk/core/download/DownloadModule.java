/*
 * Downloads the app an ad offers and hands the saved file to the package installer. dispatch
 * accepts only message 300, whose object must be a DownloadTask, and runs download and then
 * install on the shared executor. A synchronized set of package names tracks what is in flight, so
 * a second request for the same package is dropped and isDownloading can answer the popup.
 * download tries the main URL and, if that fails, the backup URL once.
 */
package com.evnotor.ubk.sdk.core.download;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.evnotor.ubk.sdk.config.SdkConfig;
import com.evnotor.ubk.sdk.core.AdContext;
import com.evnotor.ubk.sdk.core.AdModule;
import com.evnotor.ubk.sdk.core.model.AdItem;
import com.evnotor.ubk.sdk.core.model.DownloadTask;
import com.evnotor.ubk.sdk.net.client.HttpManager;
import com.evnotor.ubk.sdk.util.FileUtils;
import com.evnotor.ubk.sdk.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads the app an ad offers (message 300) into the SDK's download folder, from its download
 * URL or else its backup URL, and hands the file to the package installer.
 */
public class DownloadModule implements AdModule {
	private static DownloadModule instance;
	private final AdContext context;
	/**
	 * Holds the package names now being fetched. A name is added before its task is queued and
	 * removed in that task's finally block, so it clears on both success and failure. Items with
	 * an empty package name all share one slot.
	 */
	private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

	private DownloadModule(AdContext context) {
		this.context = context;
	}

	public static synchronized DownloadModule getInstance(AdContext context) {
		if (instance == null) {
			instance = new DownloadModule(context);
		}
		return instance;
	}

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean dispatch(Message msg) {
		if (msg.what != 300) {
			return false;
		}
		final AdItem item = ((DownloadTask) msg.obj).getItem();
		// add returns false when the package is already present. The request is still claimed
		// (dispatch returns true), but no second download starts.
		if (downloading.add(item.getPackageName())) {
			context.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					try {
						install(download(item));
					} catch (IOException e) {
						Logger.warn("DownloadModule", "download of " + item.getName() + " failed: " + e);
					} finally {
						downloading.remove(item.getPackageName());
					}
				}
			});
		}
		return true;
	}

	@Override
	public void stop() {
	}

	public boolean isDownloading(String packageName) {
		return downloading.contains(packageName);
	}

	private File download(AdItem item) throws IOException {
		// An empty main URL falls through to the backup. For example, main "" and backup B fetches
		// B first; if that fails, the catch rethrows because url equals the backup.
		String url = TextUtils.isEmpty(item.getDownloadUrl()) ? item.getBackupUrl() : item.getDownloadUrl();
		File file = new File(SdkConfig.getDownloadDir(), FileUtils.getFileName(url));
		try {
			HttpManager.getInstance().download(url, file);
		} catch (IOException e) {
			// Rethrows when there is no backup or the backup was the URL just tried, so each URL
			// is fetched at most once.
			if (TextUtils.isEmpty(item.getBackupUrl()) || url.equals(item.getBackupUrl())) {
				throw e;
			}
			file = new File(SdkConfig.getDownloadDir(), FileUtils.getFileName(item.getBackupUrl()));
			HttpManager.getInstance().download(item.getBackupUrl(), file);
		}
		return file;
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android 7 another app may not be handed a file URI: the installer reads a content URI.
		Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context.getContext(),
				context.getContext().getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is needed because the application context, not an activity, starts the
		// installer. The read grant lets the installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.warn("DownloadModule", "no installer for " + apk);
		}
	}
}
