/*
 * Stand-in for the chat SDK's contact manager (no served package): the account's blacklist, kept
 * by the stand-in server, which then refuses that user's messages to the account (and, with
 * both directions, the account's messages to that user).
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		String token = EMChatManager.getInstance().token();
		if (token == null) {
			throw new EaseMobException(EMChatManager.NOT_LOGGED_IN, "not logged in");
		}
		try {
			RelayClient.post("/blacklist", token, new JSONObject().put("username", username).put("both", both));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
