/*
 * Plain holder for a recent question's id, title, time and content text.
 */
package ideal.pet.community.model;

public class RecentQuestion {
    public String id;
    public String title;
    public String time;
    public String content;
}
