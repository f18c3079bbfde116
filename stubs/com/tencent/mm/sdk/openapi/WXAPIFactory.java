/*
 * Stand-in for the WeChat SDK's factory (no served package). Payments answer unpaid (the user
 * cancels) unless a test calls setPaidForTest(true).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	static volatile boolean paidForTest;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiStandIn(context, appId);
	}

	/** Test hook: whether the next payments are answered as paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}
}
