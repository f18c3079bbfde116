package ideal.pet.community.model;

/**
 * One of the current user's answers that a question's author marked useful, with the question it
 * answers.
 */
public class Answer {
    public String communityId;
    public String answerId;
    public String userId;
    public String title;
    public String info;
    public String avatar;
    public String time;
    public String type;
    public int isHot = 0;
    public String isTop;
    public int picNum = 0;
    public String picUrl;
}
