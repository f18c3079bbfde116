/*
 * Shows a description that folds to four lines with an arrow image that switches between expanded
 * and folded. setDesc marks the view unmeasured in state 2 (expanded); the next onLayout hides the
 * arrow for four lines or fewer, or posts a ToggleRunnable that folds the text and shows the down
 * arrow. A tap on the arrow clears measured, so the following layout pass posts another toggle
 * that flips the state.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ideal.pet.R;

/**
 * @ClassName: CollapsibleView
 * @Description: 可伸缩的文本控件，实现了伸缩功能
 * 
 */
public class CollapsibleView extends LinearLayout implements View.OnClickListener {
	/**
	 * State 2 becomes folded (four lines, down arrow, state 1); state 1 becomes expanded
	 * (unlimited lines, up arrow, state 2); state 0 is left alone.
	 */
	class ToggleRunnable implements Runnable {
		public void run() {
			if(CollapsibleView.this.expandState == 2) {
				CollapsibleView.this.descText.setMaxLines(4);
				CollapsibleView.this.opImage.setVisibility(View.VISIBLE);
				CollapsibleView.this.opImage.setBackgroundResource(R.drawable.downarrow);
				CollapsibleView.this.expandState = 1;
			} else if(CollapsibleView.this.expandState == 1) {
				CollapsibleView.this.descText.setMaxLines(0x7fffffff);
				CollapsibleView.this.opImage.setVisibility(View.VISIBLE);
				CollapsibleView.this.opImage.setBackgroundResource(R.drawable.uparrow);
				CollapsibleView.this.expandState = 2;
			}
		}
	}

	private TextView descText;
	private ImageView opImage;
	private boolean measured;
	private int expandState;
	private String shrinkText, spreadText;
	
	public CollapsibleView(Context context) {
		this(context, null);
	}
	
	public CollapsibleView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		
		shrinkText = context.getString(R.string.desc_shrinkup);
		spreadText = context.getString(R.string.desc_spread);
		
		View contentView = inflate(context, R.layout.collapsible_view, this);
		contentView.setPadding(0, -1, 0, 0);
		descText = (TextView)contentView.findViewById(R.id.desc_tv);
		opImage = (ImageView)contentView.findViewById(R.id.desc_op_img);
		// Only the arrow is clickable; taps on the text itself do not toggle.
		opImage.setOnClickListener(this);
	}
	
	public void onClick(View view) {
		measured = false;
		requestLayout();
	}
	
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	
    	// measured limits the check to one per setDesc or tap, so the layout passes caused by the
    	// toggle do not flip the state again.
    	if(!measured) {
    		measured = true;
    		
        	int line_num = descText.getLineCount();
        	if(line_num <= 4) {
        		expandState = 0;
        		opImage.setVisibility(View.GONE);
        		descText.setMaxLines(4 + 1);
        	} else {
        		// Posted so the change in max lines and the arrow image is applied after this
        		// layout pass.
        		post(new ToggleRunnable());
        	}
    	}
    }
    
    public final void setDesc(CharSequence desc) {
		descText.setText(desc);
		measured = false;
		// Starting in state 2 means text longer than four lines begins folded, down arrow shown,
		// after the first toggle.
		expandState = 2;
		requestLayout();
    }
    
    public void setSeclected(boolean selected) {
    	descText.setTextIsSelectable(selected);
    }
}
