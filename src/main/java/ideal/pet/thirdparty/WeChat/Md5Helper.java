/*
 * Computes the MD5 digest of a string and writes it as lowercase hexadecimal, two characters per
 * byte, so the 16-byte digest becomes 32 characters.
 */
package ideal.pet.thirdparty.WeChat;

import java.security.MessageDigest;

public class Md5Helper {

	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
	public static String md5(String data, String characterEncoding) {
		String encodeStr = null;
		try {
			encodeStr = new String(data);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null or empty encoding name falls back to the platform default charset for the
			// string's bytes.
			if(characterEncoding == null || "".equals(characterEncoding))
				encodeStr = byteArrayToHexString(md.digest(encodeStr.getBytes()));
			else 
				encodeStr = byteArrayToHexString(md.digest(encodeStr.getBytes(characterEncoding)));
		} catch (Exception exception) {
		}
		return encodeStr;
	}
	
	private static String byteArrayToHexString(byte[] bytes) {
		StringBuffer resultBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			resultBuffer.append(byteToHexString(bytes[i]));
		}
		return resultBuffer.toString();
	}
	
	private static String byteToHexString(byte bytes) {
		int n = bytes;
		// Bytes are signed, so negative values are moved into 0 to 255. For example, -1 becomes
		// 255, giving d1 15 and d2 15 and so "ff", while 10 gives "0a".
		if (n < 0) {
			n += 256;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}
}
