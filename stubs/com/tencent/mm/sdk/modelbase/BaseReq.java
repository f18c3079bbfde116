/*
 * Stand-in for the WeChat SDK's request base (no served package).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
