/*
 * Stand-in for the Alipay SDK's payment (no served package; a payment service is not rebuilt).
 * pay() answers as the Alipay app does, "resultStatus={code};memo={...};result={...}": unpaid
 * (6001, the user cancelled) unless a test called setPaidForTest(true) (9000, paid; the result
 * repeats the order with success="true").
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paidForTest;

	public PayTask(Activity activity) {
	}

	/** Test hook: whether the next payments are answered as paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
