/*
 * Serializable page of hospitals with paging counts; the list starts empty, so callers can append
 * to it without a null check.
 */
package ideal.pet.community.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HospitalPage implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<Hospital> hospitals = new ArrayList<Hospital>();
    public int page;
    public int pageSize;
    public int totalCount;
    public int pageCount;
}
