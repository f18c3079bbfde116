/*
 * Receives a broadcast, loads the chat message whose id is the intent's msgid extra from
 * EMChatManager, and hands it to the listener.
 */
package ideal.pet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

public class MessageReceiver extends BroadcastReceiver {
	interface MessageListener {
		void onMessage(EMMessage message);
	}

	/**
	 * Single slot: setListener replaces any earlier listener, and null stops forwarding.
	 */
	private MessageListener listener;

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msgId = intent.getStringExtra("msgid");
		EMMessage message = EMChatManager.getInstance().getMessage(msgId);
		if (listener != null) {
			listener.onMessage(message);
		}
	}
}
