/*
 * Shows a description that folds to four lines with a text button that switches between expanded
 * and folded. setDesc sets the text, marks the view as unmeasured with state 2 (expanded) and asks
 * for layout. The next onLayout counts lines: four or fewer hides the button (state 0), more posts
 * a ToggleRunnable that flips the state. A tap on the button only clears measured, so the
 * following layout pass posts another toggle. Size and colour come from styled attributes.
 */
package ideal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ideal.pet.R;
import ideal.util.Logger;

/**
 * 可收缩文本控件 
 *
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
	/**
	 * Flips between folded (state 1: four lines, button shows the spread text) and expanded (state
	 * 2: unlimited lines, button shows the shrink text). In state 0 it does nothing.
	 */
	class ToggleRunnable implements Runnable {
		public void run() {
			if(CollapsibleTextView.this.expandState == 2) {
				CollapsibleTextView.this.descText.setMaxLines(4);
				CollapsibleTextView.this.expandText.setVisibility(View.VISIBLE);
				CollapsibleTextView.this.expandText.setText(spreadText);
				CollapsibleTextView.this.expandState = 1;
			} else if(CollapsibleTextView.this.expandState == 1) {
				CollapsibleTextView.this.descText.setMaxLines(0x7fffffff);
				CollapsibleTextView.this.expandText.setVisibility(View.VISIBLE);
				CollapsibleTextView.this.expandText.setText(shrinkText);
				CollapsibleTextView.this.expandState = 2;
			}
		}
	}

	private TextView descText;
	private TextView expandText;
	private boolean measured;
	/**
	 * 0 means short text with no button, 1 folded, 2 expanded; setDesc starts at 2, so the first
	 * toggle after new text folds it.
	 */
	private int expandState;
	private String shrinkText, spreadText;
	
	public CollapsibleTextView(Context context) {
		this(context, null);
	}
	
	public CollapsibleTextView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    	// Runs after the three-argument constructor has already built the views.
    	Logger.log("Context context, AttributeSet attrs");
	}
	
	public CollapsibleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		TypedArray descriptor = context.obtainStyledAttributes(attrs, R.styleable.CollapsibleTextView, defStyleAttr, 0);
		// Indices 0 and 1 are the first two entries of the CollapsibleTextView styleable; the
		// defaults are 15 sp and black.
		float desc_size = descriptor.getFloat(0, 15);
		int desc_color = descriptor.getColor(1, Color.BLACK);
		
		initViews(context);
		descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, desc_size);
		descText.setTextColor(desc_color);
	}
	
	public void hideOpButton() {
		expandText.setVisibility(View.GONE);
	}
	
	void initViews(Context context) {
		shrinkText = context.getString(R.string.desc_shrinkup);
		spreadText = context.getString(R.string.desc_spread);
		
		View contentView = inflate(context, R.layout.collapsible_textview, this);
		contentView.setPadding(0, -1, 0, 0);
		descText = (TextView)contentView.findViewById(R.id.desc_tv);
		expandText = (TextView)contentView.findViewById(R.id.desc_op_tv);
		expandText.setOnClickListener(this);
	}
	
	public void onClick(View view) {
		// Clearing measured lets the next onLayout run its check again and post the toggle that
		// flips the state.
		measured = false;
		requestLayout();
	}
	
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	
    	// measured limits the check to one per setDesc, reset or tap, so the layout passes that
    	// the toggle itself triggers do not flip the state again.
    	if(!measured) {
    		measured = true;
    		
        	int line_num = descText.getLineCount();
        	// Example: after setDesc with six lines of text, state 2 leads to a posted toggle that
        	// folds it to four lines (state 1); a tap then posts another that expands it (state
        	// 2).
        	if(line_num <= 4) {
        		expandState = 0;
        		expandText.setVisibility(View.GONE);
        		descText.setMaxLines(4 + 1);
        	} else {
        		// Posted rather than run here, so the max-lines change happens after this layout
        		// pass and lays the view out again.
        		post(new ToggleRunnable());
        	}
    	}
    }
    
    public final void setDesc(CharSequence desc) {
		descText.setText(desc);
		measured = false;
		// Set to 2 so that text longer than four lines starts folded after the first toggle.
		expandState = 2;
		requestLayout();
    }
    
    /**
     * Clears a recycled row's state before its new text is set: the full text shows and the button
     * is hidden until the next layout pass measures the lines again.
     */
    public void reset() {
    	expandState = 0;
    	measured = false;
    	descText.setMaxLines(0x7fffffff);
    	expandText.setVisibility(View.GONE);
    }

    /**
     * Only turns text selection on or off in the description; folding is unaffected.
     */
    public void setSeclected(boolean selected) {
    	descText.setTextIsSelectable(selected);
    }
}
