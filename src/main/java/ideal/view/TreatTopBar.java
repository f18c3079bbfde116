/*
 * A bar view that inflates a fixed layout and offers setters for a color resource, a background
 * resource for its text label, and the label's text.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ideal.pet.R;

public class TreatTopBar extends LinearLayout {
	private TextView colorTextView;
	private TextView barText;

	private	View barLayout;
	private	View barView;
	private Context context;

	public TreatTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// This constructor inflates the bar. The three-argument constructor adds no child.
		barLayout = LayoutInflater.from(context).inflate(
				R.layout.treat_doctor_bar,null);
		this.context = context;
		addView(barLayout);
		// The setters use these three references, which are set only when this constructor or the
		// one-argument constructor runs.
		barView = barLayout.findViewById(R.id.treat_bar_view);
		colorTextView = (TextView) barLayout.findViewById(R.id.treat_bar_color);
		barText = (TextView) barLayout.findViewById(R.id.treat_bar_text);

	}

	public TreatTopBar(Context context) {
		this(context, null);
	}

	public TreatTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setBarColor(int id){
		// The same resource goes to both the bar view and the color label so the two match.
		barView.setBackgroundResource(id);
		colorTextView.setBackgroundResource(id);

	}
	public void setBarDrawable(int id){
		// id is a resource id, applied as the text label's background.
		barText.setBackgroundResource(id);
	}
	public void setBarText(String barString){
		barText.setText(barString);
	}

}
