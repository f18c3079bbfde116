/*
 * Encodes a bitmap as PNG into a byte array, and can recycle the bitmap afterwards.
 */
package ideal.pet.thirdparty.WeChat;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapToBytes {

	public static byte[] toPngBytes(Bitmap bitmap, boolean recycled) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Compression has already finished here, and after recycling the caller must not draw or
		// reuse the bitmap.
		if (recycled) {
			bitmap.recycle();
		}
		byte[] rst = output.toByteArray();
		
		try{
			output.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return rst;
	}

}
