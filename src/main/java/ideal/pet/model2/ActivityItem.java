/*
 * A plain serializable holder for one pet circle activity. Its strings start empty and its ints at
 * 0, and the fixed serialVersionUID marks its serialized form.
 */
package ideal.pet.model2;

import java.io.Serializable;

/**
 * An activity of the pet circle: its detail page, period and counts.
 */
public class ActivityItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String title = "";
	public String titlePic = "";
	public String detail = "";
	public String applicants = "";
	public int status;
	public int type;
	public int numLimit;
	public String startTime = "";
	public String endTime = "";
	public int browseCount;
	public int isAttended;
	public String blogIds = "";
	public String label = "";
	public String smallPic = "";
	public int commentCount;
	public String textDetail = "";
	public int personCount;
}
