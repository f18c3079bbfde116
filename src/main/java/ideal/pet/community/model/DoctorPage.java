package ideal.pet.community.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ideal.pet.model.CommunityItem;

public class DoctorPage implements Serializable {
    private static final long serialVersionUID = 1L;

    public int page;
    public int pageSize;
    public int total;
    public int totalPages;
    public List<CommunityItem> items = new ArrayList<CommunityItem>();
    
    /**
     * Prepares the stats of every item for display. Each item's stats must be non-null, and the
     * list itself is left unchanged.
     */
    public void prepare() {
        CommunityItem item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            item.stats.prepareDisplay();
        }
    }
}
