/*
 * Stand-in for the chat SDK's event listener (no served package). The stand-in calls it on the
 * main thread.
 */
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
