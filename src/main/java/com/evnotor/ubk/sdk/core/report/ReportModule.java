package com.evnotor.ubk.sdk.core.report;

import android.os.Message;

import com.evnotor.ubk.sdk.core.AdContext;
import com.evnotor.ubk.sdk.core.AdModule;
import com.evnotor.ubk.sdk.core.model.AdEvent;
import com.evnotor.ubk.sdk.util.ServerApi;

/**
 * Posts the ad events (message 200) to the ad server, and once the device is registered (400)
 * sends the app's activation record.
 */
public class ReportModule implements AdModule {
	/** The activation type of the app's own start with the SDK. */
	public static final int ACTIVE_APP = 1;
	private static ReportModule instance;
	private final AdContext context;

	private ReportModule(AdContext context) {
		this.context = context;
	}

	public static synchronized ReportModule getInstance(AdContext context) {
		if (instance == null) {
			instance = new ReportModule(context);
		}
		return instance;
	}

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean dispatch(Message msg) {
		if (msg.what == 200) {
			final AdEvent event = (AdEvent) msg.obj;
			context.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					ServerApi.report(context.getContext(), context.getDeviceId(), context.getDeviceInfo(), event);
				}
			});
			return true;
		}
		if (msg.what == 400) {
			context.sendActivate(ACTIVE_APP);
			return true;
		}
		return false;
	}

	@Override
	public void stop() {
	}
}
