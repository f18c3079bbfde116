package ideal.pet.model2;

import java.io.Serializable;

/**
 * Another user's figures: followed users (relatedNum), followers (fanCount), whether the current
 * user follows them (isConcern, "1" or "0"), background picture and points.
 */
public class OtherUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userId = "";
	public String relatedNum = "";
	public String fanCount = "";
	public String isConcern = "";
	public String bgImage = "";
	public int rankPoints;
	public int level;
}
