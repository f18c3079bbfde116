/*
 * Stand-in for the chat SDK's image body (no served package). A received image has its remote URL;
 * its local path is where PathUtil keeps images, filled when it is downloaded there.
 */
package com.easemob.chat;

import com.easemob.util.PathUtil;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {

	public ImageMessageBody(File file) {
		fileName = file.getName();
		localUrl = file.getAbsolutePath();
	}

	ImageMessageBody(String fileName, String remoteUrl) {
		this.fileName = fileName;
		this.remoteUrl = remoteUrl;
		localUrl = new File(PathUtil.getInstance().getImagePath(), remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1)).getAbsolutePath();
	}
}
