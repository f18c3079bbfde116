/*
 * A text field with an icon on its right that shows one drawable when empty and another when it
 * holds text, and that clears its text when a touch ends on its right edge. init loads both
 * drawables, registers a DeleteIconTextWatcher for this field and sets the starting icon.
 */
package ideal.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import ideal.pet.R;

public class WithDelEditText extends EditText {

	private Drawable deleteDrawable;
	private Drawable noTextDrawable;
	private Context context;

	public WithDelEditText(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public WithDelEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public WithDelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		noTextDrawable = context.getResources().getDrawable(
				R.drawable.etext_delete_no);
		deleteDrawable = context.getResources().getDrawable(
				R.drawable.etext_delete);
		addTextChangedListener(new DeleteIconTextWatcher(this));
		updateDeleteIcon();
	}
	
	final void updateDeleteIcon()
	{
		// Empty text gets the no-text drawable and any length of 1 or more gets the delete
		// drawable, both in the right-hand compound slot.
		if (length() < 1) 
		{
			setCompoundDrawablesWithIntrinsicBounds(null, null,
					noTextDrawable, null);
		} else 
		{
			setCompoundDrawablesWithIntrinsicBounds(null, null,
					deleteDrawable, null);
		}
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();		
	}

	//处理输入框点击事件：点击右侧删除区域时清空文本
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		
		if (deleteDrawable != null && event.getAction() == MotionEvent.ACTION_UP) 
		{
			// Raw coordinates are compared below against the field's global visible bounds.
			int eventX = (int) event.getRawX();
		    int eventY = (int) event.getRawY();
		    Log.e("WithDelEditText", "eventX = " + eventX + "; eventY = " + eventY);
		    Rect rect = new Rect();
		    getGlobalVisibleRect(rect);
		    // Keeps only the rightmost 50 pixels as the hit area: a right edge at 700 gives a
		    // strip from 650 to 700 across the visible height.
		    rect.left = rect.right - 50;
		    if (rect.contains(eventX, eventY))
		    {
		    	this.setText("");
		    }
		}
		// The event still reaches the base class after clearing, so normal cursor and focus
		// handling runs.
		return super.onTouchEvent(event);
	}
}
