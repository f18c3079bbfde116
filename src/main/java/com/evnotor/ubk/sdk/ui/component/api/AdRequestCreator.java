/*
 * Parcelable creator for AdRequest. createFromParcel calls the package-private Parcel constructor,
 * and newArray allocates an empty array of the requested size.
 */
package com.evnotor.ubk.sdk.ui.component.api;

import android.os.Parcel;
import android.os.Parcelable;

class AdRequestCreator implements Parcelable.Creator<AdRequest> {

	public AdRequest createRequest(Parcel in) {
		return new AdRequest(in);
	}

	public AdRequest[] newRequestArray(int size) {
		return new AdRequest[size];
	}

	@Override
	public AdRequest createFromParcel(Parcel in) {
		return createRequest(in);
	}

	@Override
	public AdRequest[] newArray(int size) {
		return newRequestArray(size);
	}

}
