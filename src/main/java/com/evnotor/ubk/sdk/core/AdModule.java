/*
 * Lifecycle and message contract that AdContext and AdHandler use for each module.
 */
package com.evnotor.ubk.sdk.core;

import android.os.Message;

public abstract interface AdModule {
	public abstract boolean start();

	public abstract boolean dispatch(Message paramMessage);

	public abstract void stop();
}
