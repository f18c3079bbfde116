/*
 * Stand-in for the storage SDK's access setting (no served package).
 */
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
	PRIVATE, PUBLIC_READ, PUBLIC_READ_WRITE
}
