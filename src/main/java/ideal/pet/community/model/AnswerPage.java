/*
 * Paging counts plus one page of answers; the list starts empty rather than null.
 */
package ideal.pet.community.model;

import java.util.ArrayList;
import java.util.List;

public class AnswerPage {
    public int page;
    public int pageSize;
    public int total;
    public int totalPages;
    public List<Answer> items = new ArrayList<Answer>();
}
