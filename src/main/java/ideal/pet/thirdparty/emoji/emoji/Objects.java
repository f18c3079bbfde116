package ideal.pet.thirdparty.emoji.emoji;

/**
 * The panel's third category: things (U+1F380 to U+1F3C4).
 */
public class Objects {
	public static final Emojicon[] EMOJICONS = Emojicon.range(0x1F380, 0x1F3C4);
}
