/*
 * Stand-in for the pull-to-refresh library (no served package): a vertical layout that holds a
 * loading indicator above the refreshable view and calls the refresh listener. A refresh starts
 * through setRefreshing(boolean) in the current mode: PULL_FROM_START calls onPullDownToRefresh,
 * PULL_FROM_END calls onPullUpToRefresh (a test pulls up with setmCurrentMode(Mode.PULL_FROM_END)
 * and then setRefreshing(true)); onRefreshComplete() ends it. Children inflated from XML go into
 * the refreshable view when it is a plain ViewGroup (the scroll view).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final ProgressBar loadingView;
	private final T refreshableView;
	private OnRefreshListener2<T> refreshListener;
	private Mode mode = Mode.BOTH;
	private Mode currentMode = Mode.PULL_FROM_START;
	private boolean refreshing;
	private boolean scrollingWhileRefreshingEnabled;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		loadingView = new ProgressBar(context);
		loadingView.setVisibility(GONE);
		addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	protected abstract T createRefreshableView(Context context);

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)
				&& child != refreshableView) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		refreshListener = listener;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		currentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
	}

	public void setmCurrentMode(Mode currentMode) {
		if (mode == Mode.BOTH || mode == currentMode) {
			this.currentMode = currentMode;
		}
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollingWhileRefreshingEnabled = enabled;
	}

	public void setRefreshing(boolean doScroll) {
		if (refreshing) {
			return;
		}
		refreshing = true;
		loadingView.setVisibility(VISIBLE);
		if (refreshListener != null) {
			if (currentMode == Mode.PULL_FROM_END) {
				refreshListener.onPullUpToRefresh(this);
			} else {
				refreshListener.onPullDownToRefresh(this);
			}
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		loadingView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, touches reach the refreshable view only if scrolling is enabled.
		return refreshing && !scrollingWhileRefreshingEnabled;
	}
}
