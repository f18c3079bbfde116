/*
 * Stand-in for the chat SDK's file body (no served package): a file that the sender's SDK uploads
 * to the stand-in server (remote URL) and that the receiver downloads to a local path.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FileMessageBody extends MessageBody {
	String fileName;
	String localUrl;
	String remoteUrl;

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	@Override
	JSONObject toJson() throws JSONException {
		return new JSONObject().put("fileName", fileName).put("remoteUrl", remoteUrl);
	}
}
