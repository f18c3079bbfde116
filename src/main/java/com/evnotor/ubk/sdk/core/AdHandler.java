/*
 * Runs AdContext's numbered messages on its worker thread. Codes 100, 101, 102, 110 and 204 call
 * AdContext steps, 103 and 104 release the registration lock, and any other code goes to the
 * modules in list order until one's dispatch returns true. Codes 202 and 205 skip the debug log.
 */
package com.evnotor.ubk.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evnotor.ubk.sdk.util.Logger;

import java.util.Iterator;

class AdHandler extends Handler {
	final AdContext context;

	public AdHandler(AdContext context, Looper looper) {
		super(looper);
		this.context = context;
	}

	public void handleMessage(Message msg) {
		int action = msg.what;
		if (202 != action
				&& 205 != action) {
			Logger.debug(
					AdContext.TAG,
					new StringBuilder().append("dispatch action=").append(
							action).toString());
		}

		if (100 == action) {
			context.initialize();
		} else if (101 == action) {
			context.fetchConfig();
		} else if (102 == action) {
			context.registerDevice();
			// 304 is queued right after registerDevice returns, whatever it did.
			context.sendEmpty(304);
		} else if ((103 == action)
				|| (104 == action)) {
			// Unlocks only while the lock is held, so a second 103 or 104 does nothing.
			if ((context.requestLock != null)
					&& (context.requestLock.isLocked())) {
				context.requestLock.unlock();
			}
		} else if (110 == action) {
			context.stopModules();
		} else if (204 == action){
			context.activate(((Integer) msg.obj).intValue());
		} else {
			// hand the message to the first module that accepts it
			Iterator iter = context.modules.iterator();
			// A message that no module accepts is dropped.
			while (iter.hasNext()) {
				AdModule module = (AdModule) iter.next();
				if (module.dispatch(msg)) {
					break;
				}
			}
		}
	}
}
