package ideal.pet.model2;

import java.io.Serializable;

/**
 * A comment on a post; isReply is 1 when it answers another user's comment.
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String userId = "";
	public String toId = "";
	public String content = "";
	public String time = "";
	public String nickname = "";
	public String avatar = "";
	public String replyNickname = "";
	public String toAvatar = "";
	public int isReply;
}
