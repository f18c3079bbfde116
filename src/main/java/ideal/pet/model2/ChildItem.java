/*
 * Serializable item holding an id, a name, a score and a selected value; toString prints the id,
 * name and selected value but not the score.
 */
package ideal.pet.model2;

import java.io.Serializable;

public class ChildItem implements Serializable {
    private static final long serialVersionUID = -6465237897027410019L;
    public Integer itemId;
    public String name = "";
    public Integer score;
    public Integer selected;

    public ChildItem() {
    }

    /**
     * Boxes its int arguments into the Integer fields; the no-argument constructor leaves itemId,
     * score and selected null and name empty.
     */
    public ChildItem(int id, String name, int score, int selected) {
        this.itemId = id;
        this.name = name;
        this.score = score;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ChildItem [id=" + itemId + ", name=" + name + ", selected="
                + selected + "]";
    }

}
