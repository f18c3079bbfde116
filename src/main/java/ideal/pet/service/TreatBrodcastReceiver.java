/*
 * Receives a broadcast carrying a message id, looks that message up through the EMChatManager
 * instance and hands it to the registered TreatListener. With no listener set, the lookup still
 * happens and the result is dropped.
 */
package ideal.pet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

public class TreatBrodcastReceiver extends BroadcastReceiver {
	private TreatListener listener;

	public void setListener(TreatListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msgid = intent.getStringExtra("msgid");
		EMMessage message = EMChatManager.getInstance().getMessage(msgid);

		if (listener != null) {
			listener.onMessageReceived(message);
		}
	}
}
