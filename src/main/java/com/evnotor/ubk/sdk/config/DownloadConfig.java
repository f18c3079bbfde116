package com.evnotor.ubk.sdk.config;

/**
 * The download policy from the server's config.
 */
public class DownloadConfig {
	public static int policy;
}
