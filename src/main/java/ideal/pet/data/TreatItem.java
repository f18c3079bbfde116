package ideal.pet.data;

import java.io.Serializable;

/**
 * A doctor of the consulting team, one page of the doctor carousel.
 */
public class TreatItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String huanxinId = "";
	public String name = "";
	public String picture = "";
	public String avatar = "";
	public String describe = "";
}
