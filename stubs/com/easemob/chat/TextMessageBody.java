/*
 * Stand-in for the chat SDK's text body (no served package).
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	JSONObject toJson() throws JSONException {
		return new JSONObject().put("message", message);
	}
}
