package com.evnotor.ubk.sdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A report on an ad: shown (the popup page was opened), viewed (a page was selected) or clicked
 * (its download was started).
 */
public class AdEvent {
	public static final int VIEWED = 0;
	public static final int CLICKED = 1;
	public static final int SHOWN = 2;

	private final int action;
	private final int adId;
	private final int adType;
	private final int itemId;

	public AdEvent(int action, int adId, int adType, int itemId) {
		this.action = action;
		this.adId = adId;
		this.adType = adType;
		this.itemId = itemId;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("action", action).put("ad_id", adId).put("ad_type", adType).put("item_id", itemId);
	}
}
