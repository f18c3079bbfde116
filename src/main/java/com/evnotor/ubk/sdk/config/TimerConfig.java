package com.evnotor.ubk.sdk.config;

/**
 * Timer values from the server's config.
 */
public class TimerConfig {
	public static int interval;
	public static int count;
	public static int delay;
	public static int scheduler;
	public static int schedulerTime;
	public static int schedulerDelay;
}
