package com.evnotor.ubk.sdk.net.client.task.schedule;

import com.evnotor.ubk.sdk.net.client.HttpManager;
import com.evnotor.ubk.sdk.net.http.request.image.ImageLoadCallback;
import com.evnotor.ubk.sdk.net.image.loader.toolbox.ImageFetcher;

/**
 * The SDK's task scheduler: runs the image tasks of the popup through the SDK's HTTP client and
 * tells the ad loader's task listener of each.
 */
public class Scheduler extends ImageFetcher {

	public Scheduler(HttpManager http, ImageLoadCallback taskListener) {
		super(http, taskListener);
	}
}
