/*
 * Holds a reply's JSON data payload with its success flag, code and total.
 */
package com.welvaNex.model;

import data.base.BaseBean;

import org.json.JSONObject;

public class ShopResponse extends BaseBean {

	public JSONObject data;
	boolean success;
	int code;
	int total;
}
