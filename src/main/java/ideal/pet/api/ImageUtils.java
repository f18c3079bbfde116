/*
 * Makes a smaller, upright copy of a photo in a cache folder on external storage.
 * getCachedImagePath reuses a cached file of the same name when one exists. Otherwise it reads the
 * EXIF rotation with readPictureDegree, then calls compressImage to decode at reduced size, rotate
 * with rotateBitmap and re-encode, and writes the bytes to the cache. Images within 960x960 yield
 * null unless a cached file of that name already exists.
 */
package ideal.pet.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import ideal.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	
	private final static String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/ideal.pet/cache/img";

	/**
	 * 图片旋转
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// 图片旋转矩阵
		Matrix matrix = new Matrix();
		// Builds a new rotated bitmap and leaves the input as it is; the filter flag smooths the
		// result.
		matrix.postRotate((float) angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	} 
	
	public static String getCachedImagePath(String filePath) {
		String filename = null;
		// Cache entries are keyed by the last path segment only, so two sources with the same file
		// name map to one cached file.
		String[] parts = filePath.split("/");
		filename = parts[parts.length - 1];
		Log.d("DevLog", "filePath:" + filePath + " filename:" + filename);
		byte[] buffer = null;
		String imagePath = null;
		File file = null;
		// The angle is read before the cache check; a cached copy already has its rotation
		// applied.
		int angle = readPictureDegree(filePath);
		Logger.log("===readPictureDegree===" + angle);
		file = new File(CACHE_DIR + "/" + filename);
		if (file.exists()) {
			imagePath = file.getAbsolutePath();
		} else {

			Log.d("DevLog", "file1:" + file.getAbsolutePath());
			try {
				buffer = compressImage(filePath, angle);
				// A null buffer, from an image within 960x960 or a failed decode, leaves imagePath
				// null.
				if (buffer != null) {
					// save photo
					File dir = new File(CACHE_DIR);

					if (!dir.exists()) {
						dir.mkdirs();
					}
					FileOutputStream outputStream = null;
					try {
						outputStream = new FileOutputStream(
								dir.getAbsolutePath() + "/" + filename);
						try {
							outputStream.write(buffer);
							outputStream.flush();
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					imagePath = dir.getAbsolutePath() + "/" + filename;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return imagePath;
	}

	private static byte[] compressImage(String srcPath, int angle) throws IOException {

		byte[] buffer = null;
		FileInputStream fis = null;
		ByteArrayOutputStream output = null;
		Bitmap bitmap = null;
		final int maxWidth = 960;
		final int maxHeight = 960;

		// compress bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);

		Log.i("DevLog", "DecodeImage" + srcPath);

		// Images within 960 pixels on both sides skip this block, so the buffer stays null for
		// them.
		if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
			// set reduction scale
			System.out.println("@@@@@@@@@@@@@@outWidth:" + options.outWidth
					+ "/outHeight:" + options.outHeight + "/inSampleSize:"
					+ options.inSampleSize);
			// The scale fits the longer side, with height used for squares: a 4000x3000 image
			// gives 960/4000 = 0.24.
			final float scale2 = options.outWidth > options.outHeight ? 
					((float)maxWidth / options.outWidth) : ((float)maxHeight / options.outHeight);

			// 1/0.24 is about 4.17, which truncates to 4, plus 1 gives 5; a 1920x1080 image gives
			// 1/0.5 = 2, so 3. The added 1 keeps the result at 2 or more for any image over the
			// limit.
			options.inSampleSize = 1 + (int) (1 / scale2);
			options.inJustDecodeBounds = false;
			Log.d("DevLog", "Scale:" + scale2);
			Log.d("DevLog", "options.inSampleSize:" + options.inSampleSize);

			fis = new FileInputStream(srcPath);
			 bitmap = BitmapFactory.decodeFileDescriptor(
                     fis.getFD(), null, options);
			// Rotation runs on the already reduced bitmap, so it works on far fewer pixels than
			// the full image.
			if (bitmap != null && Math.abs(angle) > 0) {
				bitmap = ImageUtils.rotateBitmap(angle, bitmap);
			}

			if (bitmap != null) {
				Log.d("DevLog", srcPath);
				System.out.println("outWidth:" + options.outWidth
						+ "/outHeight:" + options.outHeight + "/inSampleSize:"
						+ options.inSampleSize);

				output = new ByteArrayOutputStream();
				// The suffix test is case-sensitive, so a .PNG file is encoded as JPEG; PNG is
				// lossless and ignores the quality of 80.
				if (srcPath.endsWith("png")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 80, output);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
				}
				buffer = output.toByteArray();
				bitmap.recycle();
				fis.close();
			} else {
				fis.close();
			}
		}
		return buffer;
	}

	/**
	 * 读取照片旋转角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to angles; normal, mirrored or missing orientation
			// gives 0, as does an unreadable file.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

}
