package ideal.pet.thirdparty.emoji.emoji;

/**
 * The panel's first category: faces (U+1F600 to U+1F64F).
 */
public class People {
	public static final Emojicon[] EMOJICONS = Emojicon.range(0x1F600, 0x1F64F);
}
