/*
 * Plain holder for an article entry; the summary starts as an empty string and items as an empty
 * list, so neither is null at first.
 */
package ideal.pet.community.model;

import java.util.ArrayList;
import java.util.List;

import ideal.pet.model.CommunityItem;

public class Article {
    public String id;
    public String title;
    public String summary = "";
    public String date;
    public String imageUrl;
    public int readCount = 0;
    public int picNum = 0;
    public List<CommunityItem> items = new ArrayList<CommunityItem>();
}
