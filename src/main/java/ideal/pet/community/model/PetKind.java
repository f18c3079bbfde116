/*
 * Serializable, selectable breed entry that sorts by the first character of its pinyin.
 */
package ideal.pet.community.model;

import java.io.Serializable;

public class PetKind implements Serializable, Comparable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String pinyin;
    public boolean selected = false;
    public boolean showLetter = false;
    public char initial;

    /**
     * Comparing also stores the upper-cased first pinyin letter in initial on both objects, so
     * initial is set only once an entry has been compared. The order uses raw characters, so case
     * matters: "b" sorts after "C". A non-PetKind argument yields 0.
     */
    @Override
    public int compareTo(Object object) {
        int cmp = 0;
        if (object instanceof PetKind) {
            char first = pinyin.charAt(0);
            initial = String.valueOf(first).toUpperCase().charAt(0);

            char firstSrc = ((PetKind)object).pinyin.charAt(0);
            ((PetKind)object).initial = String.valueOf(firstSrc).toUpperCase().charAt(0);

            if (first > firstSrc) {
                cmp = 1;
            } else if (first == firstSrc) {
                cmp = 0;
            } else {
                cmp = -1;
            }
        }
        return cmp;
    }
}
