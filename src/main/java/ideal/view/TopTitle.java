/*
 * A header with two tab labels that acts as a two-way tab switch. Tapping a label highlights it
 * through selectTab and reports its index, 0 for left or 1 for right, to the listener if one is
 * set. The left tab is highlighted as soon as the view is built.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ideal.pet.R;

public class TopTitle extends LinearLayout implements View.OnClickListener
{

	private TextView leftButton;
	private TextView rightButton;
	public interface OnBottomClickListener
	{
		public void onBottomClick(int tabId);
	}
	private OnBottomClickListener bottomClickListener;
	private Context context;
	
	public TopTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		// Inflated without a parent and then added, so this header's own vertical layout holds it.
		View view = LayoutInflater.from(this.context).inflate(R.layout.activity_top_title, null);
		addView(view);
		initViews();
	}
	
	private void initViews()
	{
		// Looked up through this view, which works because the inflated layout was just added as a
		// child.
		leftButton = (TextView) findViewById(R.id.top_title_left_btn);
		rightButton = (TextView) findViewById(R.id.top_title_right_btn);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		selectTab(0);
	}
	
	private void selectTab(int tabId)
	{
		// Both labels are dimmed first, so only the chosen one ends white; an index other than 0
		// or 1 leaves both dimmed.
		leftButton.setTextColor(getResources().getColor(R.color.half_white));
		rightButton.setTextColor(getResources().getColor(R.color.half_white));
		switch (tabId) {
		case 0:
			leftButton.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			rightButton.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view)
	{
		// A click from any other view keeps the default of 0 and selects the left tab.
		int id = 0;
		switch(view.getId())
		{
			case R.id.top_title_left_btn:
				id = 0;
				break;
			case R.id.top_title_right_btn:
				id = 1;
				break;
		}
		
		selectTab(id);
		// The listener is optional; without one a click only changes the highlighting.
		if(bottomClickListener != null)
			bottomClickListener.onBottomClick(id);
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
	}
	
	public void setOnBottomClickListener(OnBottomClickListener listener)
	{
		bottomClickListener = listener;
	}
}
