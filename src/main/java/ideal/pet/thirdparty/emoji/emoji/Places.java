package ideal.pet.thirdparty.emoji.emoji;

/**
 * The panel's fourth category: places and transport (U+1F680 to U+1F6C5).
 */
public class Places {
	public static final Emojicon[] EMOJICONS = Emojicon.range(0x1F680, 0x1F6C5);
}
