package com.welvaNex.model;

/**
 * A promoted good on the shop home: its id, the price shown (title), its picture and the
 * promotion's start and end in seconds.
 */
public class Good {
	public String id = "";
	public String title = "";
	public String imageUrl = "";
	public String startTime = "0";
	public String endTime = "0";
}
