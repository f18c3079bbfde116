/*
 * Serializable settings record; strings start empty and version starts at -1.
 */
package ideal.pet.model;

import java.io.Serializable;

public class UserSettings implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title = "";
	public int version = -1;
	public String url = "";
	public String path = "";
	public String remark = "";
}
