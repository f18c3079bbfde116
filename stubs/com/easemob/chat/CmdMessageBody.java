/*
 * Stand-in for the chat SDK's command body (no served package): a command message carries only an
 * action and the message's attributes; it is never kept in a conversation.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	@Override
	JSONObject toJson() throws JSONException {
		return new JSONObject().put("action", action);
	}
}
