/*
 * Stand-in for the WeChat SDK's shared web page (no served package).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
