package ideal.pet.model;

import java.io.Serializable;

/**
 * A notification to the user, from the notification list or a push. type says what data holds:
 * a post, an article, an activity, a link (a url), or beans or a coupon won.
 */
public class Notification2 implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_SYSTEM = 0;
	public static final int TYPE_BLOG = 1;
	public static final int TYPE_ARTICLE = 2;
	public static final int TYPE_ACTIVITY = 3;
	public static final int TYPE_URL = 4;
	public static final int TYPE_LINK = 5;
	public static final int TYPE_BEAN = 6;
	public static final int TYPE_BONUS = 7;
	/** A push's shop links are links like the list's. */
	public static final int TYPE_SHOP_URL = TYPE_URL;
	public static final int TYPE_SHOP_LINK = TYPE_LINK;

	public String id = "";
	public String userId = "";
	public String title = "";
	public String img = "";
	public String content = "";
	public int type;
	public String time = "";
	public String data = "";
	public boolean read;
}
