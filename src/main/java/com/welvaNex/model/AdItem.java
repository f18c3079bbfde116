package com.welvaNex.model;

import java.io.Serializable;

/**
 * One shop banner: its picture and the link it opens.
 */
public class AdItem implements Serializable {
	public String pic = "";
	public String url = "";
}
