/*
 * Stand-in for the chat SDK's voice body (no served package): a recorded file and its length in
 * seconds. A received one has its remote URL and a local path under PathUtil's voice folder.
 */
package com.easemob.chat;

import com.easemob.util.PathUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
	private final int length;

	public VoiceMessageBody(File file, int length) {
		fileName = file.getName();
		localUrl = file.getAbsolutePath();
		this.length = length;
	}

	VoiceMessageBody(String fileName, String remoteUrl, int length) {
		this.fileName = fileName;
		this.remoteUrl = remoteUrl;
		this.length = length;
		localUrl = new File(PathUtil.getInstance().getVoicePath(), remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1)).getAbsolutePath();
	}

	public int getLength() {
		return length;
	}

	@Override
	JSONObject toJson() throws JSONException {
		return super.toJson().put("length", length);
	}
}
