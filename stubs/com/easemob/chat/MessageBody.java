/*
 * Stand-in for the chat SDK's message body (no served package): the base of the text, command,
 * image, voice and location bodies. Each body travels to the stand-in server as JSON.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageBody {

	abstract JSONObject toJson() throws JSONException;

	static MessageBody fromJson(EMMessage.Type type, JSONObject json) {
		switch (type) {
		case TXT:
			return new TextMessageBody(json.optString("message"));
		case CMD:
			return new CmdMessageBody(json.optString("action"));
		case LOCATION:
			return new LocationMessageBody(json.optString("address"), json.optDouble("latitude"), json.optDouble("longitude"));
		case VOICE:
			return new VoiceMessageBody(json.optString("fileName"), json.optString("remoteUrl"), json.optInt("length"));
		default:
			return new ImageMessageBody(json.optString("fileName"), json.optString("remoteUrl"));
		}
	}
}
