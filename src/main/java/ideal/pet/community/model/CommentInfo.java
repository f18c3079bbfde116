package ideal.pet.community.model;

import java.io.Serializable;

/**
 * One reply under an answer: userId wrote content to replyUserId. type 3 keeps doctor names from
 * opening the doctor page.
 */
public class CommentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String userId;
    public String userName;
    public String fromAvatar;
    public String replyUserId;
    public String replyUserName;
    public String toAvatar;
    public String answerId;
    public String content;
    public String time;
    public int type = 0;
}
