package ideal.pet.model2;

import java.io.Serializable;

/**
 * Where the user is: coordinates and the names of the place.
 */
public class LocationItem implements Serializable {
	public String longitude = "";
	public String latitude = "";
	public String province = "";
	public String city = "";
	public String district = "";
}
