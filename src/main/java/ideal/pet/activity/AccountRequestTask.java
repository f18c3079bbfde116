package ideal.pet.activity;

import com.welvaNex.SessionManager;

import ideal.pet.BaseApplication;

/**
 * Sends one account change of the current user off the UI thread: opcode is the field, params its
 * new value and crcValue the id the reply is dispatched under (3121 for the inviter).
 */
class AccountRequestTask implements Runnable {

	final MainActivity activity;
	final String opcode;
	final String params;
	final String crcValue;

	AccountRequestTask(MainActivity activity, String opcode, String params, String crcValue) {
		this.activity = activity;
		this.opcode = opcode;
		this.params = params;
		this.crcValue = crcValue;
	}

	@Override
	public void run() {
		SessionManager.getInstance(activity).editInfo(BaseApplication.userId, opcode, params,
				Integer.parseInt(crcValue));
	}
}
