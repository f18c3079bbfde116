package ideal.pet.contact.view;

import java.io.UnsupportedEncodingException;

/**
 * Turns a name into the pinyin initials its index letters are taken from: latin letters and digits
 * stay as they are, a common Chinese character (GB2312 level 1, ordered by pinyin there) becomes
 * the capital initial of its pinyin, and any other character becomes '#'.
 */
public class PinyinHelper {
	private static final int[] BOUNDS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] INITIALS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N',
			'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };
	private static PinyinHelper instance;

	public static PinyinHelper getInstance() {
		if (instance == null) {
			instance = new PinyinHelper();
		}
		return instance;
	}

	public String toPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch < 128) {
				if (Character.isLetterOrDigit(ch)) {
					sb.append(ch);
				}
			} else {
				sb.append(initialOf(ch));
			}
		}
		return sb.toString();
	}

	private char initialOf(char ch) {
		try {
			byte[] bytes = String.valueOf(ch).getBytes("GB2312");
			if (bytes.length == 2) {
				int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
				for (int i = 0; i < INITIALS.length; i++) {
					if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
						return INITIALS[i];
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return '#';
	}
}
