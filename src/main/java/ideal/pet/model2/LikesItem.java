package ideal.pet.model2;

import java.io.Serializable;

/**
 * A like of a post: who gave it and when.
 */
public class LikesItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String blogId = "";
	public String userId = "";
	public String nickname = "";
	public String avatarPath = "";
	public String time = "";
}
