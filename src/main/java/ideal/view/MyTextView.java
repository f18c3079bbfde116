/*
 * A clickable wrapper that inflates the my_textview layout into itself and forwards clicks on its
 * inner textview_layout to a registered TextClickListener. The constructor inflates, attaches,
 * looks up the inner layout and wires the click in that order, because the lookup needs the
 * inflated root.
 */
package ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ideal.pet.R;

import java.util.ArrayList;

public class MyTextView extends LinearLayout implements View.OnClickListener {

	private LinearLayout itemLayout;
	private ArrayList<String> menuItems = new ArrayList<String>();
	private View rootView;
	private TextClickListener textClickListener;

	// 有两个参数的构造函数会在xml创建的时候调用
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (null == rootView)
			rootView = LayoutInflater.from(context).inflate(
					R.layout.my_textview, null);

		addView(rootView);
		findLayout();
		setListeners();
	}

	private void findLayout() {
		itemLayout = (LinearLayout) rootView.findViewById(R.id.textview_layout);
	}

	private void setListeners() {
		itemLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped until setTextOnClickListener has been called.
		if (textClickListener != null)
			textClickListener.onTextClick(v);
	}

	/**
	 * Replaces the stored items with a copy of the given list's contents; passing null makes
	 * addAll throw a NullPointerException.
	 */
	public void setChoosemeun(ArrayList<String> menuItems) {
		if (this.menuItems != null) {
			this.menuItems.clear();
		}
		this.menuItems.addAll(menuItems);
	}

	public void setTextOnClickListener(TextClickListener listener) {
		textClickListener = listener;
	}
}
