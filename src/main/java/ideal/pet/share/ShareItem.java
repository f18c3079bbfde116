package ideal.pet.share;

/**
 * One share-board entry: a label and the drawable resource for its icon.
 */
public class ShareItem{
	public String name;
	public int iconRes;
	
	public ShareItem(String name, int iconRes) {
		super();
		this.name = name;
		this.iconRes = iconRes;
	}
}
