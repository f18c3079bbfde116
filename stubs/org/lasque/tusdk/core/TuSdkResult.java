/*
 * Stand-in for the photo editing SDK's result (no served package): the picture, its file and the
 * album entry it was saved as.
 */
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

import java.io.File;

public class TuSdkResult {

	/** The saved picture's album entry. */
	public static class ImageSqlInfo {
		public String path;
	}

	public Bitmap image;
	public File imageFile;
	public ImageSqlInfo imageSqlInfo;
}
