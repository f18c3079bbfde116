/*
 * Ad request holding the calling activity, ad type, slot and request code, and parcelable for
 * passing between components. Only the type, slot and request code go through a Parcel, in that
 * order. The activity is transient, so a request rebuilt from a Parcel has a null activity.
 */
package com.evnotor.ubk.sdk.ui.component.api;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AdRequest implements Parcelable, Serializable {

	private static final long serialVersionUID = 6111261288200956842L;
	private transient Activity activity;
	private int adType;
	private String adSlot;
	/**
	 * Only set from a Parcel, so a request made with the public constructor carries 0.
	 */
	private int requestCode;

	public static final Parcelable.Creator<AdRequest> CREATOR = new AdRequestCreator();

	public AdRequest(Activity activity, int adType, String adSlot) {
		this.activity = activity;
		this.adType = adType;
		this.adSlot = adSlot;
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them, so both sides must change
	 * together.
	 */
	AdRequest(Parcel in) {
		this.adType = in.readInt();
		this.adSlot = in.readString();
		this.requestCode = in.readInt();
	}

	public Activity getActivity() {
		return activity;
	}

	public int getAdType() {
		return adType;
	}

	public String getAdSlot() {
		return adSlot;
	}

	public int getRequestCode() {
		return requestCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(adType);
		out.writeString(adSlot);
		out.writeInt(requestCode);
	}
}
