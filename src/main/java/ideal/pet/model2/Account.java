/*
 * Serializable pair of avatar and name strings, both empty by default.
 */
package ideal.pet.model2;

import java.io.Serializable;

public class Account implements Serializable {
    private static final long serialVersionUID = 1L;
    public String avatar = "";
    public String name = "";
}
