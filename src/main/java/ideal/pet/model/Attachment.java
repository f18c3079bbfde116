/*
 * Serializable attachment record whose text fields start as empty strings and numbers at zero,
 * rather than null.
 */
package ideal.pet.model;

import java.io.Serializable;

public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String name = "";
	
	public int type = 0;
	
	public String url = "";
	
	public String localPath = "";

	public int age = 0;

	public String sex = "";

	public String avatarSmall = "";

}
