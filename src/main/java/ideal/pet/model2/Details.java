/*
 * Four public string fields, all empty by default, with Serializable support.
 */
package ideal.pet.model2;

import java.io.Serializable;

public class Details implements Serializable {
    public String code = "";
    public String label = "";
    public String body = "";
    public String extra = "";
}
