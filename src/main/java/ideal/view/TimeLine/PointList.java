/*
 * Keeps the timeline points in insertion order and ignores null points. getPoints returns the
 * stored list itself rather than a copy.
 */
package ideal.view.TimeLine;

import java.util.ArrayList;

public class PointList {

	private ArrayList<TimePoint> points;

	public PointList() {
		points = new ArrayList<TimePoint>();
	}

	public ArrayList<TimePoint> getPoints() {

		return points;
	}

	public void addPoint(TimePoint point) {
		if (point != null) {
			points.add(point);
		}
	}

}
