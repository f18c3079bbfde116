/*
 * Serializable name and phone pair with plain getters and setters; both start as empty strings
 * rather than null.
 */
package ideal.pet.model2;

import java.io.Serializable;

public class Contact implements Serializable {
    private String name = "";
    private String phone = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
