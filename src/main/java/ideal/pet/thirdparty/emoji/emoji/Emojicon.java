package ideal.pet.thirdparty.emoji.emoji;

/**
 * One emoji of the panel, held as the text it inserts.
 */
public class Emojicon {

	private String emoji;

	private Emojicon() {
	}

	public static Emojicon fromCodePoint(int codePoint) {
		Emojicon emojicon = new Emojicon();
		emojicon.emoji = new String(Character.toChars(codePoint));
		return emojicon;
	}

	public static Emojicon fromChar(char ch) {
		Emojicon emojicon = new Emojicon();
		emojicon.emoji = Character.toString(ch);
		return emojicon;
	}

	public static Emojicon fromChars(String chars) {
		Emojicon emojicon = new Emojicon();
		emojicon.emoji = chars;
		return emojicon;
	}

	/**
	 * Builds one emojicon per code point from first to last, both included.
	 */
	static Emojicon[] range(int first, int last) {
		Emojicon[] emojicons = new Emojicon[last - first + 1];
		for (int i = 0; i < emojicons.length; i++) {
			emojicons[i] = fromCodePoint(first + i);
		}
		return emojicons;
	}

	public String getEmoji() {
		return emoji;
	}
}
