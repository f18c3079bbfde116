/*
 * Gives the popup one place to act on an ad for a given request and activity. Reports go through
 * AdContext.sendAdEvent and downloads through requestDownload. The state checks look at the
 * download folder, at DownloadModule's in-flight set, and at the package manager.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evnotor.ubk.sdk.config.SdkConfig;
import com.evnotor.ubk.sdk.core.AdContext;
import com.evnotor.ubk.sdk.core.download.DownloadModule;
import com.evnotor.ubk.sdk.core.model.AdEvent;
import com.evnotor.ubk.sdk.core.model.AdItem;
import com.evnotor.ubk.sdk.ui.component.api.AdRequest;
import com.evnotor.ubk.sdk.util.FileUtils;

import java.io.File;

/**
 * What the popup does with an ad: reports it shown, viewed or clicked, downloads the app it
 * offers, and tells whether that app is downloaded, downloading or installed.
 */
class AdActionHandler {
	private final AdContext context;
	private final Activity activity;
	private final AdRequest request;

	AdActionHandler(AdContext context, Activity activity, AdRequest request) {
		this.context = context;
		this.activity = activity;
		this.request = request;
	}

	void download(int id, String name, String packageName, String downloadUrl, String backupUrl) {
		// The item carries only the id, name, package and URLs; its adId and adType stay 0.
		AdItem item = new AdItem(id, name, packageName, downloadUrl, backupUrl);
		// The click is reported before the download is requested, with ad id 0 and the request's
		// ad type.
		context.sendAdEvent(new AdEvent(AdEvent.CLICKED, 0, request.getAdType(), id));
		context.requestDownload(item, request.getAdSlot());
	}

	boolean isDownloaded(AdItem item) {
		// Picks the URL the same way DownloadModule.download first does, so the file name matches
		// a file saved from that URL. Any existing file of that name counts as downloaded.
		String url = TextUtils.isEmpty(item.getDownloadUrl()) ? item.getBackupUrl() : item.getDownloadUrl();
		return new File(SdkConfig.getDownloadDir(), FileUtils.getFileName(url)).exists();
	}

	boolean isDownloading(String packageName) {
		return DownloadModule.getInstance(context).isDownloading(packageName);
	}

	boolean isInstalled(String packageName) {
		try {
			// Throws NameNotFoundException when the package is not installed, which maps to false.
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	void reportEvent(AdItem item, int action, int adId) {
		context.sendAdEvent(new AdEvent(action, adId, item.getAdType(), item.getId()));
	}

	void reportShown(int adId, int adType) {
		context.sendAdEvent(new AdEvent(AdEvent.SHOWN, adId, adType, 0));
	}
}
