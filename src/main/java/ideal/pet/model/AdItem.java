package ideal.pet.model;

import java.io.Serializable;

/**
 * An ad or a menu entry: its picture (imageUrl, and adPic1 for the selected state of a tab),
 * its link and its display time.
 */
public class AdItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String link = "";
	public String name = "";
	public String imageUrl = "";
	public String adPic1 = "";
	public String startTime = "";
	public String endTime = "";
	public int displayTime;
	public String type;
}
