/*
 * Stand-in for the chat UI kit's picture paths (absent demo helper of the chat SDK): a chat
 * picture's thumbnail sits beside it, its name prefixed with "th".
 */
package com.easemob.hx.tools;

import java.io.File;

public class ImageUtils {

	public static String getThumbnailImagePath(String imagePath) {
		File image = new File(imagePath);
		return new File(image.getParentFile(), "th" + image.getName()).getAbsolutePath();
	}
}
