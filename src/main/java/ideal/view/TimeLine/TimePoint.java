package ideal.view.TimeLine;

/**
 * One marker of the timeline: its slot (0 to 6 across the view), its type (0 first, 1 last, 2 the
 * others), the date label below it, an icon resource above it (0 for none) and whether the line
 * before it is drawn dashed.
 */
public class TimePoint {

	private final int position;
	private final int type;
	private final String label;
	private final int iconRes;
	private final boolean emphasized;

	public TimePoint(int position, int type, String label, int iconRes) {
		this(position, type, label, iconRes, false);
	}

	public TimePoint(int position, int type, String label, int iconRes, boolean emphasized) {
		this.position = position;
		this.type = type;
		this.label = label;
		this.iconRes = iconRes;
		this.emphasized = emphasized;
	}

	public float getPosition() {
		return position;
	}

	public int getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public int getIconRes() {
		return iconRes;
	}

	public boolean isEmphasized() {
		return emphasized;
	}
}
