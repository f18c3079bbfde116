package ideal.pet.community.model;

/**
 * A community notice kept in the local store: type 1 is an answer to the user's question, type 2
 * a reply in an answer's thread. userName holds the notice's tip text, shown after fromName.
 */
public class CommunityMessageInfo {
    public int type;
    public String fromName;
    public String fromAvatar;
    public String fromInfo;
    public String createdAt;
    public String replyId;
    public String communityId;
    public String communityUserId;
    public String communityPicUrl;
    public int communityPicNum;
    public int status;
    public String userName;
    public String toInfo;
    public AnswerInfo answer = new AnswerInfo();
}
