/*
 * Stand-in for the chat UI kit's default model (absent demo helper of the chat SDK).
 */
package com.easemob.applib.model;

import android.content.Context;

public class DefaultHXSDKModel extends HXSDKModel {
	protected Context context;

	public DefaultHXSDKModel(Context context) {
		this.context = context;
	}

	@Override
	public boolean getUseHXRoster() {
		return false;
	}

	@Override
	public boolean isDebugMode() {
		return false;
	}

	@Override
	public String getAppProcessName() {
		return context.getPackageName();
	}
}
