package com.evnotor.ubk.sdk.core.model;

import org.json.JSONObject;

/**
 * One ad: the app it offers (name, package, download and backup URL), its pictures and texts, and
 * the ids the reports carry. type 4 is a popup ad.
 */
public class AdItem {
	private int id;
	private int adId;
	private int adType;
	private int type;
	private String name = "";
	private String packageName = "";
	private String downloadUrl = "";
	private String backupUrl = "";
	private String description = "";
	private String imageUrl = "";
	private String logoUrl = "";
	private String color = "";
	private String info = "";

	public AdItem(JSONObject json) {
		id = json.optInt("id");
		adId = json.optInt("adId");
		adType = json.optInt("adType");
		type = json.optInt("type");
		name = json.optString("name");
		packageName = json.optString("packageName");
		downloadUrl = json.optString("downloadUrl");
		backupUrl = json.optString("backupUrl");
		description = json.optString("description");
		imageUrl = json.optString("imageUrl");
		logoUrl = json.optString("logoUrl");
		color = json.optString("color");
		info = json.optString("info");
	}

	public AdItem(int id, String name, String packageName, String downloadUrl, String backupUrl) {
		this.id = id;
		this.name = name;
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;
		this.backupUrl = backupUrl;
	}

	public int getId() {
		return id;
	}

	public int getAdId() {
		return adId;
	}

	public int getAdType() {
		return adType;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getBackupUrl() {
		return backupUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getColor() {
		return color;
	}

	/**
	 * What the ad says of the app (its size ...), for the log.
	 */
	public String getInfo() {
		return info;
	}
}
