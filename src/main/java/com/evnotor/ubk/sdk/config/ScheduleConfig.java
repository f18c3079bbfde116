package com.evnotor.ubk.sdk.config;

/**
 * Scheduling values from the server's config.
 */
public class ScheduleConfig {
	public static int mode;
	public static int interval;
	public static int retryTimes;
}
