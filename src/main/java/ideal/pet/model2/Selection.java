/*
 * Groups a label, two BlogItem references and an int index, which start as null or zero.
 */
package ideal.pet.model2;

public class Selection {
    public String label;
    public BlogItem first;
	public BlogItem second;
    public int index;
}
