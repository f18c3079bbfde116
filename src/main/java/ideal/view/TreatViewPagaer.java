/*
 * A ViewPager whose paging can be switched off with a flag, and which sizes itself to its tallest
 * page. When the flag is false both touch methods return false, so the pager neither intercepts
 * nor handles touches and swipes do nothing. setNoScroll and setOnScroll both set that same flag.
 */
package ideal.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TreatViewPagaer extends ViewPager {
    // true: touch events are handled and paging works; false: touches are ignored
    private boolean noScroll = true;
    public void setNoScroll(boolean noScroll) 
    {
        this.noScroll = noScroll;
    }
    
    public TreatViewPagaer(Context context)
    {
        super(context);
    }
    public TreatViewPagaer(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) 
    {
        if (!noScroll)
        {
            // Returning false leaves the event unhandled, so it goes back up to the parent.
            return false;
        } else 
        {
            return super.onTouchEvent(ev);
        }
    }
    
    @Override
    public void scrollTo(int x, int y) 
    {
        super.scrollTo(x, y);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
    	if (!noScroll) 
        {
            // Not intercepting lets the child pages receive the touches instead.
            return false;
        } 
        else 
        {
            return super.onInterceptTouchEvent(ev);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	// The first pass does the pager's normal measuring before its children are measured again
    	// for height.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	int h = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
        	View child = getChildAt(i);
        	// Each child gets the pager's width spec and an unspecified height, so it reports its
        	// natural height.
        	child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        	int hh = child.getMeasuredHeight();
        	if (hh > h)
        	{
        		h = hh;
        	}
        }
        // Children measuring 120 and 200 give an exact height of 200; with no children the height
        // is 0.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) 
    {
        super.setCurrentItem(item, smoothScroll);
    }
    
    @Override
    public void setCurrentItem(int item) 
    {
        super.setCurrentItem(item);
    }
    
    public void setOnScroll(boolean enableScroll) {
        this.noScroll = enableScroll;
        
    }
}
