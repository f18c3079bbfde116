/*
 * Stand-in for the storage SDK's signing mode (no served package).
 */
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
	ORIGIN_AKSK
}
