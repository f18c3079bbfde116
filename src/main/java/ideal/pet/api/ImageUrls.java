package ideal.pet.api;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local image files: the URI the image loader reads them by, and the splash cache's file checks.
 */
public class ImageUrls {

	/** The loader's URI for a local file path: "/sdcard/a.jpg" gives "file:///sdcard/a.jpg". */
	public static String toImageUri(String path) {
		return "file://" + path;
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/** Writes the bitmap as a JPEG file; a failure leaves no file behind. */
	public static void saveBitmap(String path, Bitmap bitmap) {
		File file = new File(path);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}
}
