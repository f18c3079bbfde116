/*
 * Turns vertical finger movement over this relative layout into nested scroll events, so a
 * CoordinatorLayout parent can collapse or expand its app bar while the touches still reach the
 * children. Every NestedScrollingChild method delegates to one NestedScrollingChildHelper created
 * in each constructor, which must exist before any of them is called. dispatchTouchEvent drives
 * the gesture: on each move it starts a vertical nested scroll, offers the delta to the parent and
 * shifts the event by however far the parent moved this view in the window.
 */
package ideal.pet.community.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ideal.view.KeyboardListenRelativeLayout;

public class CoordinatorLayoutChild extends KeyboardListenRelativeLayout implements NestedScrollingChild {

	private NestedScrollingChildHelper nestedHelper;
	/**
	 * Filled by the helper; index 1 holds the vertical amount the parent consumed.
	 */
	private final int[] consumedOffset = new int[2];
	/**
	 * Filled by the helper; index 1 holds how far the parent moved this view in the window during
	 * the last dispatch.
	 */
	private final int[] offsetInWindow = new int[2];
	/**
	 * Total window shift of this view during the current gesture, added to each later event; reset
	 * on ACTION_DOWN.
	 */
	private int nestedOffsetY;
	private Toolbar toolbar;
	private AppBarLayout appBarLayout;
	/**
	 * Raw y of the previous event, adjusted for window shifts so they are not read as finger
	 * movement.
	 */
	private int lastTouchY;

	public CoordinatorLayoutChild(Context context) {
		super(context);
		notifyKeyboardHidden();
	}

	public CoordinatorLayoutChild(Context context, AttributeSet attrs) {
		super(context, attrs);
		notifyKeyboardHidden();
	}

	public CoordinatorLayoutChild(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		notifyKeyboardHidden();
	}

	private void notifyKeyboardHidden() {
		// Created before setNestedScrollingEnabled, which already delegates to it.
		nestedHelper = new NestedScrollingChildHelper(this);
		setNestedScrollingEnabled(true);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		// Each touch restores the app bar to visible, full size and opaque, undoing any scale or
		// fade applied to it.
		if(null != appBarLayout ) {
			appBarLayout.invalidate();
			appBarLayout.setVisibility(View.VISIBLE);
			appBarLayout.setScaleY(1);
			appBarLayout.setScaleX(1);
			appBarLayout.setAlpha(1);
		}
		// Action 0 is MotionEvent.ACTION_DOWN, 1 ACTION_UP, 2 ACTION_MOVE and 3 ACTION_CANCEL.
		if(0 == action) {
			nestedOffsetY = 0;
		}
		int y = (int)ev.getY();
		ev.offsetLocation(0, (float) nestedOffsetY);

		switch (action) {
			case 0:
				lastTouchY = y;
				break;
			case 2:
				// Positive dy means the finger moved up; the parent gets the first chance at it,
				// for example to collapse the app bar, and only the rest remains.
				int dy = lastTouchY - y;
				int oldY = getScrollY();
				// 2 is ViewCompat.SCROLL_AXIS_VERTICAL.
				this.startNestedScroll(2);
				if(dispatchNestedPreScroll(0, dy, consumedOffset, offsetInWindow)) {
					dy -= consumedOffset[1];
					ev.offsetLocation(0.0f, (float) (-offsetInWindow[1]));
					nestedOffsetY += offsetInWindow[1];
				}

				lastTouchY = y - offsetInWindow[1];
				if(dy < 0) {
					// For a downward drag at scrollY 0, dy -30 gives newScrollY 0 and dyUnconsumed
					// -30, which the parent receives as unconsumed scroll and can use to expand
					// the app bar.
					int newScrollY = Math.max(0, oldY + dy);
					int dyConsumed = newScrollY - oldY;
					int dyUnconsumed = dy - dyConsumed;
					if(dispatchNestedScroll(0, newScrollY - dyUnconsumed, 0, dyUnconsumed, offsetInWindow)) {
						ev.offsetLocation(0.0f, (float) offsetInWindow[1]);
						nestedOffsetY += offsetInWindow[1];
						lastTouchY -= offsetInWindow[1];
					}
				}
			case 1:
			case 3:
				this.stopNestedScroll();
			default:
				break;
		}

		// The event, with its shifted location, always goes on to the normal dispatch.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return nestedHelper.hasNestedScrollingParent();
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return nestedHelper.isNestedScrollingEnabled();
	}

	/**
	 * Optional; while it is null dispatchTouchEvent skips the reset.
	 */
	public void setAppBarLayout(AppBarLayout appBarLayout) {
		this.appBarLayout = appBarLayout;
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		nestedHelper.setNestedScrollingEnabled(enabled);
	}

	public void setToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return nestedHelper.startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		nestedHelper.stopNestedScroll();
	}
}
