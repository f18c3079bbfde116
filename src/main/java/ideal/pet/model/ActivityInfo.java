package ideal.pet.model;

import java.io.Serializable;

/**
 * A sign-in activity: the days of sign-in it asks for, the days left, and whether the user has
 * met it (userEnable 1).
 */
public class ActivityInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int activityId;
	public int requestSigninDay;
	public int remainDays;
	public int userEnable;
	public String activityDesc = "";
	public String activityDescImg = "";
	public String activityUrl = "";
}
