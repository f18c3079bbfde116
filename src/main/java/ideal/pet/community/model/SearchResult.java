/*
 * Serializable page of search results that also records the keyword searched; the list starts
 * empty rather than null.
 */
package ideal.pet.community.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public int page;
    public int pageSize;
    public int totalCount;
    public int totalPage;
    public String keyword;
    public List<QuestionInfo> items = new ArrayList<QuestionInfo>();
}
