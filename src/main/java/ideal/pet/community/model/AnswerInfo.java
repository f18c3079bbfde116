/*
 * Serializable data holder for one answer to a community question. It carries the author, pet
 * details, counters and flags that start at zero, and the attached comments.
 */
package ideal.pet.community.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerInfo implements Serializable {
    public String id;
    public String userId;
    public String name;
    public String avatarSmall;
    public String communityId;
    public String content;
    public String petName;
    public String petType;
    public String picUrl;
    public String info;
    public String time;
    public String city;
    public String province;
    public int likeCount = 0;
    public int commentCount = 0;
    public int bestFlag = 0;
    public int useful = 0;
    public int isDoctor = 0;
    /**
     * Starts null, unlike the list fields of the page classes, so readers must check before
     * iterating.
     */
    public ArrayList<CommentInfo> comments;
}
