package ideal.pet.thirdparty.emoji;

import android.content.Context;
import android.text.Spannable;

/**
 * Puts emoji pictures into text. An emoji (a code point from U+1F000 up, or a symbol from U+2000
 * to U+2BFF) is drawn with the app's drawable "emoji_<hex code point>" when one exists; otherwise,
 * and always with useSystemDefault, the system font draws it.
 */
public class EmojiconHandler {

	private EmojiconHandler() {
	}

	/**
	 * textLength limits how many characters from the start are looked at; -1 means all. textMode
	 * is kept for layouts that set it.
	 */
	public static void replaceEmojicons(Context context, Spannable text, int emojiSize, int emojiAlignment,
			int textSize, int textMode, int textLength, boolean useSystemDefault) {
		if (useSystemDefault) {
			return;
		}
		int end = textLength < 0 || textLength > text.length() ? text.length() : textLength;
		int i = 0;
		while (i < end) {
			int codePoint = Character.codePointAt(text, i);
			int count = Character.charCount(codePoint);
			if (codePoint >= 0x1F000 || (codePoint >= 0x2000 && codePoint <= 0x2BFF)) {
				int icon = context.getResources().getIdentifier("emoji_" + Integer.toHexString(codePoint),
						"drawable", context.getPackageName());
				if (icon != 0) {
					text.setSpan(new EmojiSpan(context, icon, emojiSize, emojiAlignment, textSize), i, i + count,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			i += count;
		}
	}
}
