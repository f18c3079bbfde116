/*
 * A ListView with a pull-to-refresh header and a load-more footer. init measures both, adds them
 * as header and footer views, and hides the header with negative top padding. onTouchEvent tracks
 * a pull from the first row through HAND_ROLLOVER, PULL_To_REFRESH and RELEASE_TO_REFRESH. On a
 * release past the header height it enters LOADING, removes the footer and calls the refresh
 * listener. The scroll callbacks record the visible range and start a footer load when scrolling
 * stops with the footer in view; a click on the footer's reload text also starts a load.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ideal.pet.R;

public class RefleshListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener {

	private static final int HAND_DOWN = 0x4000;
	private static final int PULL_To_REFRESH = 0x4001;
	private static final int RELEASE_TO_REFRESH = 0x4002;
	private static final int LOADING = 0x4003;
	private static final int HAND_ROLLOVER = 0x4004;
	private static final int FOOT_LOADING = 0x4005;
	private Context context;
	private LinearLayout headView;
	private TextView detailText;
	private int headPaddingTop, headPaddingBottom;

	private int state;

	/**
	 * Marks that downY has been captured for the current gesture, so a pull that starts mid-list
	 * is anchored during ACTION_MOVE once the first row comes into view.
	 */
	private boolean pulling;
	private float downY = 0;

	private HeadRefreshListener refreshListener;

	private LinearLayout footView = null;
	private ProgressBar footProgress = null;
	private TextView footReload = null;
	private FootLoadListener footLoadListener = null;

	private int lastVisibleIndex = 0, headHeight, footHeight;
	/**
	 * Public and written by onScroll; a pull is only anchored while this is 0.
	 */
	public int firstVisibleItem = 0;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public RefleshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void logState() {
		switch (state) {
		case PULL_To_REFRESH:
			Log.w("suntest", "mState = PULL_To_REFRESH");
			break;
		case RELEASE_TO_REFRESH:
			Log.w("suntest", "mState = RELEASE_To_REFRESH");
			break;
		case LOADING:
			Log.w("suntest", "mState = Head_LOADING");
			break;
		case HAND_DOWN:
			Log.w("suntest", "mState = DONE");
			break;
		case HAND_ROLLOVER:
			Log.w("suntest", "mState = PRE_PULL_To_REFRESH");
			break;
		}
	}

	/**
	 * 初始化布局
	 */
	private void init(Context context) {
		this.context = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		headView = (LinearLayout) layoutInflater.inflate(R.layout.reflesh_headview, null);
		footView = (LinearLayout) layoutInflater.inflate(R.layout.reflesh_footview, null);
		detailText = (TextView) headView.findViewById(R.id.detail);
		footReload = (TextView) footView.findViewById(R.id.footview_reload);
		footReload.setOnClickListener(this);
		footProgress = (ProgressBar) footView.findViewById(R.id.footview_progressbar);
		footProgress.setVisibility(View.GONE);
		measureView(headView);
		measureView(footView);
		headHeight = headView.getMeasuredHeight();
		footHeight = footView.getMeasuredHeight();
		state = HAND_DOWN;
		// The original header paddings are kept to restore the open header and to offset the pull
		// arithmetic.
		headPaddingTop = headView.getPaddingTop();
		headPaddingBottom = headView.getPaddingBottom();
		addHeaderView(headView);
		addFooterView(footView);
		setOnScrollListener(this);
		pulling = false;
		headView.setPadding(headView.getPaddingLeft(), -headHeight, headView.getPaddingRight(),
				headView.getPaddingBottom());
	}

	/**
	 * 测量布局
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 开始上拉加载下一页
	 */
	private void startFootLoad() {
		// The state is set and the progress bar shown before the listener runs, so getState
		// reports FOOT_LOADING during the callback.
		state = FOOT_LOADING;
		footProgress.setVisibility(View.VISIBLE);
		if (footLoadListener != null) {
			footLoadListener.onFootLoad();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public int getFootPosY() {
		// The Y offset where the footer's measured height begins from the bottom: a 1000 pixel
		// list with an 80 pixel footer gives 920.
		return getHeight() - footHeight;
	}

	public int getState() {
		return state;
	}

	@Override
	public void onClick(View v) {
		if (v == footReload) {
			// Hides the reload text, shows the progress bar and asks the listener for the next
			// page; the state becomes FOOT_LOADING even when no listener is set.
			state = FOOT_LOADING;
			footReload.setVisibility(View.GONE);
			footProgress.setVisibility(View.VISIBLE);
			if (footLoadListener != null) {
				footLoadListener.onFootLoad();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Leaves the footer out of the visible range. With first 5, 6 visible and 11 total,
		// lastVisibleIndex is 9, which equals count - 2 in onScrollStateChanged, meaning footer
		// row 10 is on screen.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
		// When a fling reaches the top, the selection jumps to position 1, so the hidden header
		// row is skipped instead of flung into view.
		if ((scrollState == OnScrollListener.SCROLL_STATE_FLING) && firstVisibleItem == 0
				&& getHeaderViewsCount() != 0) {
			setSelection(1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == view.getCount() - 2) {
			Log.e("driverhouse", "loadFootView()");
			startFootLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getHeaderViewsCount() != 0) {

			float y = ev.getY();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pulling = false;
				// No pull is anchored while loading or when the first row is not at the top.
				if (state == LOADING || firstVisibleItem != 0 || pulling) {
				} else {
					downY = ev.getY();
					state = HAND_ROLLOVER;
					pulling = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (state != LOADING) {
					if (firstVisibleItem == 0 && !pulling) {
						downY = ev.getY();
						state = HAND_ROLLOVER;
						Log.i("suntest", "mState = PULL_To_REFRESH  move");
						pulling = true;
					}
					if (state == HAND_ROLLOVER || state == PULL_To_REFRESH) {
						// Past the header height the header opens by half the excess: with
						// headHeight 100, headPaddingTop 0 and a 160 pixel drag, the top padding
						// becomes 30.
						if (y - downY >= headHeight) {
							state = RELEASE_TO_REFRESH;
							headView.setPadding(0,
									(int) (y + headPaddingTop - downY - headHeight) / 2, 0,
									headPaddingBottom);
							detailText.setText(R.string.handout);
						} else if (y - downY < headHeight && (y - downY) >= 0) {
							detailText.setText(R.string.dropdown);
							state = PULL_To_REFRESH;
						} else {
							state = HAND_ROLLOVER;
							detailText.setText(R.string.dropdown);
						}
					} else if (state == RELEASE_TO_REFRESH) {
						// In the release state the list is held at position 0, so the header stays
						// visible as the finger moves.
						setSelection(0);
						if (y - downY >= headHeight) {
							headView.setPadding(0, (int) (y + headPaddingTop - downY
									- headHeight) / 2, 0, headPaddingBottom);
						} else if (y - downY < headHeight && (y - downY) >= 0) {
							detailText.setText(R.string.dropdown);
							state = PULL_To_REFRESH;
						} else {
							state = HAND_ROLLOVER;
							detailText.setText(R.string.dropdown);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				logState();
				if (state != LOADING) {
					if (state == RELEASE_TO_REFRESH) {
						state = LOADING;
						detailText.setText(R.string.loading);
						headView.setPadding(0, headPaddingTop, 0, headPaddingBottom);
						if (refreshListener != null) {
							// The footer is removed only when a refresh listener is set, just
							// before that listener is called.
							if (getFooterViewsCount() > 0) {
								removeFooterView(footView);
							}
							refreshListener.onRefresh();
						}
					}
					if (state == PULL_To_REFRESH) {

						// A release short of the header height scrolls back to position 1, hiding
						// the header, and returns to HAND_DOWN.
						setSelection(1);
						state = HAND_DOWN;
					}
				}
				pulling = false;
				break;
			default:
				break;
			}

		}

		return super.onTouchEvent(ev);
	}

	public void setFootOnLoadListener(FootLoadListener listener) {
		footLoadListener = listener;
	}

	public void setOnRefleshListener(HeadRefreshListener listener) {
		refreshListener = listener;
	}
}
