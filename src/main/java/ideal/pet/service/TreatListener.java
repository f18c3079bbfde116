package ideal.pet.service;

import com.easemob.chat.EMMessage;

/**
 * Hears the chat message TreatBrodcastReceiver looked up.
 */
interface TreatListener {
	void onMessageReceived(EMMessage message);
}
