/*
 * Maps timeline positions to pixel x values across the view's padded content area. update must be
 * called with the view size before toX returns positions inside the view.
 */
package ideal.view.TimeLine;

import android.graphics.Rect;

public class TimeLineLayout {

	protected int width;
	protected int height;
	protected Rect contentRect = new Rect();
	protected Viewport viewport = new Viewport();

	public TimeLineLayout() {

	}

	/**
	 * Positions 0 to 6 span the content width from its left edge. For example, with content from
	 * 20 to 620, position 3 gives 3*600/6+20 = 320.
	 */
	public float toX(float xPos) {
		return (xPos * viewport.getWidth()) / 6f + viewport.left;
	}

	public void update(int width, int height, int l, int t, int r, int b) {

		this.width = width;
		this.height = height;
		contentRect.set(l, t, width - r, height - b);
		
		 viewport.left = contentRect.left;
		 viewport.top = contentRect.top;
		 viewport.right = contentRect.right;
		 viewport.bottom = contentRect.bottom;
		
	}

}
