/*
 * Describes one guide overlay: the screen rectangle of its target (x, y, width, height), the
 * drawables to show, and which corner, a POS_ value from 1 to 4, the icon takes. The other
 * constants reuse those corner values or give two drawing types.
 */
package ideal.pet.model;

/**
 * One guide overlay: the target area on screen, the highlight and icon drawables, where the icon
 * stands beside the target and how the overlay is drawn.
 */
public class AppConstants {
	public static final int POS_LEFT_TOP = 1;
	public static final int POS_LEFT_BOTTOM = 2;
	public static final int POS_RIGHT_TOP = 3;
	public static final int POS_RIGHT_BOTTOM = 4;

	/**
	 * GUIDE_TYPE and GUIDE_MODE share the value 2 with POS_LEFT_BOTTOM, and GUIDE_PERSONAL and
	 * DEFAULT_STYLE share 4, so a comparison cannot tell them apart.
	 */
	public static final int GUIDE_TYPE = POS_LEFT_BOTTOM;
	public static final int GUIDE_MODE = POS_LEFT_BOTTOM;
	public static final int GUIDE_PERSONAL = POS_RIGHT_BOTTOM;
	public static final int DEFAULT_STYLE = POS_RIGHT_BOTTOM;
	public static final int GUIDE_WX = POS_LEFT_TOP;
	public static final int MODE_NORMAL = 0;

	public static final int TYPE_FULL_SCREEN = 1;
	public static final int TYPE_CENTER = 2;

	public int x;
	public int y;
	public int width;
	public int height;
	public int targetRes;
	public int iconRes;
	public int position;
	/**
	 * Neither constructor sets this, so it stays 0, which is neither TYPE_FULL_SCREEN nor
	 * TYPE_CENTER.
	 */
	public int type;
	public boolean fullScreen;

	public AppConstants(int x, int y, int width, int height, int targetRes, int iconRes, int position) {
		// The seven-argument form is the full constructor with fullScreen set to false.
		this(x, y, width, height, targetRes, iconRes, position, false);
	}

	public AppConstants(int x, int y, int width, int height, int targetRes, int iconRes, int position,
			boolean fullScreen) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.targetRes = targetRes;
		this.iconRes = iconRes;
		this.position = position;
		this.fullScreen = fullScreen;
	}
}
