/*
 * Shows a ViewPager's position either as a row of dot ImageViews (style 1) or as a single TextView
 * with a page count (any other style). setViewPager registers this view as the pager's page-change
 * listener and builds the children from the adapter's count and current item. updateIndicators
 * rebuilds them, and onPageSelected updates the existing children in place. Set the style and dot
 * drawables before setViewPager or updateIndicators, because they are read when the children are
 * built.
 */
package ideal.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ideal.pet.R;

public class PageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener{
	private ViewPager viewPager;
	private int currentIndex = 0;
	private int normalDotRes = R.drawable.dot_normal;
	private int focusDotRes = R.drawable.dot_focus;
	private int style = 1;
	private LayoutInflater inflater;
	private Context context;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Requires setViewPager with a non-null pager first, since it synchronizes on it. Example:
	 * with three dots and currentIndex 1, position 2 resets dot 1 to normalDotRes, sets dot 2 to
	 * focusDotRes and stores 2.
	 */
	private void setCurrentIndicator(int position) {
		synchronized (viewPager) {
			if (getChildAt(currentIndex) != null) {
				ImageView oldCurrentIndicator = (ImageView) getChildAt(currentIndex);
				oldCurrentIndicator.setImageResource(normalDotRes);
			}

			ImageView newCurrentIndicator = (ImageView) getChildAt(position);
			if (newCurrentIndicator != null) {
				newCurrentIndicator.setImageResource(focusDotRes);
			}
			currentIndex = position;
		}
	}
	
	private void setCurrentIndicatorNum(int position) {
		synchronized (viewPager) {
			TextView oldCurrentIndicator = (TextView) getChildAt(0);
			int count = viewPager.getAdapter().getCount();
			// Child 0 is the TextView from setViewPaperNum; position 0 of 5 pages formats with 1
			// and 5.
			oldCurrentIndicator.setText(context.getString(R.string.index_count_format, position+1,count));
			currentIndex = position;
		}
	}

	private void setViewPaperDot(int count) {
		for (int i = 0; i < count; i++) {
			ImageView currentIndicator = new ImageView(context);
			currentIndicator.setImageResource(normalDotRes);
			if (i == currentIndex) {
				currentIndicator.setImageResource(focusDotRes);
			}
			currentIndicator.setPadding(5, 0, 5, 0);
			// Inserting at index i keeps each dot's child index equal to its page index, which
			// setCurrentIndicator relies on.
			addView(currentIndicator, i);
		}
	}
	
	private void setViewPaperNum(int count) {
		TextView textView = new TextView(context);
		textView.setBackgroundResource(R.drawable.page_indicator_bg);
		textView.setText(context.getString(R.string.index_count_format, currentIndex+1, count));
		textView.setTextSize(16);
		textView.setPadding(20, 20, 20, 20);
		if (textView != null) {
			ViewTreeObserver viewTreeObserver = textView.getViewTreeObserver();
			if (viewTreeObserver.isAlive()) {
				viewTreeObserver
						.addOnGlobalLayoutListener(new PageIndicatorLayoutListener(
								this, textView));
			}
		}
		textView.setGravity(Gravity.CENTER);
		addView(textView);
	}

	/**
	 * Call after the adapter's count changes; does nothing until a pager is set.
	 */
	public void updateIndicators() {
		if (viewPager != null) {
			synchronized (viewPager) {
				removeAllViews();
				int count = viewPager.getAdapter().getCount();
				currentIndex = viewPager.getCurrentItem();
				if(style == 1){
					setViewPaperDot(count);
				}else{
					setViewPaperNum(count);
				}
				
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		if(style == 1){
			setCurrentIndicator(position);
		}else{
			setCurrentIndicatorNum(position);
		}
		
	}

	public void setFocusDot(int focusDotRes) {
		this.focusDotRes = focusDotRes;
	}

	public void setNormalDot(int normalDotRes) {
		this.normalDotRes = normalDotRes;
	}
	
	public void setStyle(int style) {
		this.style = style;
		
	}
	/**
	 * The pager must have an adapter, since its count is read here.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		if (this.viewPager != null) {
			synchronized (this.viewPager) {
				removeAllViews();
				this.viewPager.addOnPageChangeListener(this);
				int count = this.viewPager.getAdapter().getCount();
				currentIndex = this.viewPager.getCurrentItem();
				if(style == 1){
					setViewPaperDot(count);
				}else{
					setViewPaperNum(count);
				}
			}
		}
	}
	
}
