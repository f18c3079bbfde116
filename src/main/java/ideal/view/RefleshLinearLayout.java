/*
 * A vertical layout that puts a pull-to-refresh header above its content. The header is measured
 * up front and hidden with a negative top padding equal to its height. onInterceptTouchEvent takes
 * over a downward drag of more than 6 pixels when the content is at the top. onTouchEvent then
 * moves the header with the finger and switches its hint text. On release it either fires the
 * refresh listener and holds the header open in LOADING, or hides the header again.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ideal.pet.R;

public class RefleshLinearLayout extends LinearLayout {

	/**
	 * Drag states; they are only compared with each other, so only their identity matters.
	 */
	private static final int HAND_DOWN = 0x1000;
	private static final int HAND_ROLLOVER = 0x1001;
	private static final int RELEASE_TO_REFRESH = 0x1002;
	private static final int LOADING = 0x1003;
	private static final int PULL_To_REFRESH = 0x1004;
	private LinearLayout headView;
	private TextView detailText;
	private Context context;

	// header height
	private int headHeight;

	private int state;

	/**
	 * Finger position and header top padding captured on ACTION_DOWN in onInterceptTouchEvent;
	 * onTouchEvent measures each drag from these two values.
	 */
	float downY = 0;
	int downPaddingTop = 0;

	private RefleshListener refleshListener;

	public RefleshLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// 初始化headview
		headView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.reflesh_headview, null);
		detailText = (TextView) headView.findViewById(R.id.detail);
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		state = HAND_DOWN;

		// 设置单列显示
		setOrientation(LinearLayout.VERTICAL);

		// 添加headview
		addView(headView, 0);

		headView.setPadding(headView.getPaddingLeft(), -headHeight,
				headView.getPaddingRight(), headView.getPaddingBottom());
	}

	private void logTouchAction(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("driverhouse", "down");
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("driverhouse", "move");
			break;
		case MotionEvent.ACTION_UP:
			Log.d("driverhouse", "up");
			break;
		}
	}

	/**
	 * Measures a view that has not been laid out yet, so its natural height is known in the
	 * constructor. An explicit positive height is used exactly; otherwise the height is
	 * unconstrained. A view without layout params is treated as match-parent width and
	 * wrap-content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * Content counts as at the top when there is no second child, the second child is not a
	 * ScrollView, or the ScrollView's scrollY is 0.
	 */
	private boolean isScrolledToTop(){
		if(getChildCount() > 1){
			View scollView = getChildAt(1);
			if(scollView instanceof ScrollView){
				return scollView.getScrollY() == 0;
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			 downY = event.getY();
			 downPaddingTop = headView.getPaddingTop();
			break;
		case MotionEvent.ACTION_MOVE:
			 if(event.getY() - downY > 6 && isScrolledToTop()){
				 return true;
			 }
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 logTouchAction(event);
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
				// The header follows the finger at 30 percent of the drag. With the header hidden
				// at -100 and headHeight 100, a 200 pixel drag gives moveOff 60, top padding -40
				// and the dropdown hint. A 400 pixel drag gives moveOff 120, which is past the
				// header height, so the state becomes release-to-refresh.
				float moveOff = (y - downY)* .3f;
				headView.setPadding(headView.getPaddingLeft(), (int) moveOff + downPaddingTop, headView.getPaddingRight(), headView.getPaddingBottom());
				
				if (moveOff >= 0 && moveOff < headHeight) {
					if (state != LOADING) {
						state = HAND_ROLLOVER;
					}
					detailText.setText(R.string.dropdown);
				}else if( moveOff >= headHeight){
					if (state != LOADING) {
						state = RELEASE_TO_REFRESH;
					}
					detailText.setText(R.string.handout);
				}else{
					// An upward drag while loading drops the state back to PULL_To_REFRESH, so the
					// next release hides the header and resets to HAND_DOWN.
					if (state == LOADING) {
						state = PULL_To_REFRESH;
					}
					detailText.setText(R.string.dropdown);
				}
			break;
		case MotionEvent.ACTION_UP:
			if (state == RELEASE_TO_REFRESH || state == LOADING) {
				headView.setPadding(headView.getPaddingLeft(), 0, headView.getPaddingRight(), headView.getPaddingBottom());
				// The listener fires only on the first release into LOADING; later releases while
				// loading just keep the header open at padding 0.
				if (state != LOADING && refleshListener != null) {
					refleshListener.onReflesh();
				}
				state = LOADING;
				detailText.setText(R.string.loading);
			} else {
				headView.setPadding(headView.getPaddingLeft(), -headHeight,
						headView.getPaddingRight(), headView.getPaddingBottom());
				state = HAND_DOWN;
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	public void setRefleshListener(RefleshListener listener) {
		refleshListener = listener;
	}
}
