/*
 * Loads an image file as a downscaled Bitmap, and optionally as JPEG bytes. The file is first read
 * for its size only, then decoded with a sample size derived from the requested box, then rescaled
 * so its longer side fits the height argument.
 */
package ideal.oss;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap Util
 */
public class BitmapUtil {
	
	public static String SPECIAL_CHARS = "@#&=*+-_.,:!?()/~'%";
	
	public static int MAX_PIXELS = 512 * 512;  // 0.26M
	
    /**
     * Divides the image's longer side by the larger requested side and rounds. For example, a
     * 3000x4000 image against 1024x768 gives round(4000/1024) = 4.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean isPortrait) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        final int reference = Math.max(reqHeight, reqWidth);
        final int dimension = Math.max(height, width);
        return Math.round((float) dimension / (float) reference);
    }

    /**
     * JPEG quality is 80. An image that cannot be decoded gives an empty array, and the scaled
     * bitmap is recycled only after its bytes are copied out.
     */
    public static byte[] loadJpegBytes(String imagePath, int width, int height) {
        Bitmap b = loadScaledBitmap(imagePath, width, height);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (b != null)
			b.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		byte[] bytes = stream.toByteArray();
		byte[] bytes2 = bytes.clone();
		if (b != null)
			b.recycle();
		return bytes2;
	}

	public static Bitmap loadScaledBitmap(String imagePath, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        boolean isPortrait = options.outHeight >= options.outWidth;
        options.inSampleSize = calculateSampleSize(options, width, height, isPortrait);
        options.inJustDecodeBounds = false;
        // With bounds-only decoding off, this call returns the pixels and sets outWidth/outHeight
        // to the decoded size, which the scaling below starts from.
        final Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // the longer side is limited to height
        if (isPortrait && options.outHeight > height ) {
            // Integer arithmetic keeps the aspect ratio: a 750x1000 decode with height 800 becomes
            // 600x800.
            options.outWidth = options.outWidth * height / options.outHeight;
            options.outHeight = height;
        } else if (!isPortrait && options.outWidth > height) {
            options.outHeight = options.outHeight * height / options.outWidth;
            options.outWidth = height;
        }
        return (bitmap != null) ? Bitmap.createScaledBitmap(bitmap, options.outWidth, options.outHeight, true) : bitmap;
    }
	
}
