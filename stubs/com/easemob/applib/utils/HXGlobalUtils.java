/*
 * Stand-in for the chat UI kit's globals (absent demo helper of the chat SDK): the service queue
 * names a message to customer service or a doctor carries, and the flag a chat screen sets while
 * it shows new messages itself (ChatEventListener then posts no notification in the foreground).
 */
package com.easemob.applib.utils;

public class HXGlobalUtils {
	public static final String KEFU = "customer_service";
	public static final String DOCTOR = "doctor";
	private static volatile boolean hasDone;

	public static boolean getHasDone() {
		return hasDone;
	}

	public static void setHasDone(boolean done) {
		hasDone = done;
	}
}
