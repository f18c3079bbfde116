package ideal.pet.model2;

import java.io.Serializable;

/**
 * A post of the pet circle: its author, text, pictures and counts. likeId is the current user's
 * like of it, "-1" when there is none; itemType is what the list row shows (0 a post, 1 the
 * feedback entry, 2 an activity); type is the media, "image" or "video".
 */
public class BlogItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String blogId = "";
	public String userId = "";
	public String nickname = "";
	public String avatar = "";
	public String content = "";
	public String picPath = "";
	public int picNum;
	public String time = "";
	public int likeCount;
	public int commentCount;
	public String type = "";
	public String updateTime = "";
	public String likeId = "-1";
	public String distance = "";
	public String province = "";
	public String city = "";
	public String petVariety = "";
	public int rankPoints;
	public int level;
	public int itemType;
}
