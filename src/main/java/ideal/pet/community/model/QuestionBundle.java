/*
 * Serializable page of recent questions with paging counts; the list starts empty rather than
 * null.
 */
package ideal.pet.community.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionBundle implements Serializable {
    private static final long serialVersionUID = 1L;

    public int page;
    public int pageSize;
    public int totalCount;
    public int pageCount;
    public List<RecentQuestion> questions = new ArrayList<RecentQuestion>();
}
