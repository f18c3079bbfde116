package ideal.pet.thirdparty.emoji.emoji;

/**
 * The panel's second category: animals and plants (U+1F400 to U+1F43C).
 */
public class Nature {
	public static final Emojicon[] EMOJICONS = Emojicon.range(0x1F400, 0x1F43C);
}
