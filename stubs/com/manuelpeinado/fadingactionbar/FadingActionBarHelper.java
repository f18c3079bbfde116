/*
 * Stand-in for the fading action bar helper (no served package): builds a scroll view holding the
 * header layout above the content layout, and fades the action bar background in as the header
 * scrolls away (transparent at the top, opaque once the header is gone).
 */
package com.manuelpeinado.fadingactionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class FadingActionBarHelper {
	private int actionBarBackgroundResId;
	private int headerLayoutResId;
	private int contentLayoutResId;
	private Drawable actionBarBackground;
	private ScrollView scrollView;
	private View header;

	public FadingActionBarHelper actionBarBackground(int drawableResId) {
		actionBarBackgroundResId = drawableResId;
		return this;
	}

	public FadingActionBarHelper headerLayout(int layoutResId) {
		headerLayoutResId = layoutResId;
		return this;
	}

	public FadingActionBarHelper contentLayout(int layoutResId) {
		contentLayoutResId = layoutResId;
		return this;
	}

	public View createView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		scrollView = new ScrollView(context);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		header = inflater.inflate(headerLayoutResId, column, false);
		column.addView(header);
		column.addView(inflater.inflate(contentLayoutResId, column, false));
		scrollView.addView(column);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				updateActionBarAlpha();
			}
		});
		return scrollView;
	}

	public void initActionBar(Activity activity) {
		actionBarBackground = activity.getResources().getDrawable(actionBarBackgroundResId);
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(actionBarBackground);
		}
		updateActionBarAlpha();
	}

	private void updateActionBarAlpha() {
		if (actionBarBackground == null || scrollView == null) {
			return;
		}
		int headerHeight = header.getHeight();
		// The ratio here runs over the whole header height (scrollY 150 of a 300 px header gives
		// alpha 127), whereas the library subtracts the action bar height, so its bar turns opaque
		// sooner.
		float ratio = headerHeight == 0 ? 0f : Math.min(1f, (float) scrollView.getScrollY() / headerHeight);
		actionBarBackground.setAlpha((int) (ratio * 255));
	}
}
