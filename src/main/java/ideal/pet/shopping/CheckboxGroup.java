/*
 * A custom LinearLayout that shows one checkbox per spec value and wraps them into horizontal rows
 * that fit the view's width. setData stores the items, and the first measure pass records the
 * width and calls populate. populate inflates and measures each checkbox, then layoutRows packs
 * them into rows. A click checks the tapped box, unchecks the rest and reports the selected index
 * to the listener.
 */
package ideal.pet.shopping;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welvaNex.model2.GoodSpec;

import ideal.pet.R;
import ideal.pet.api.AppUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckboxGroup extends LinearLayout implements View.OnClickListener {

	private ArrayList<GoodSpec.SpecValue> items = new ArrayList<GoodSpec.SpecValue>();
	private List<AppCompatCheckBox> checkBoxes = new ArrayList<AppCompatCheckBox>();
	/**
	 * Width in pixels taken from the first measure pass; it stays 0 until then, which onMeasure
	 * uses to know that it has not built the rows yet.
	 */
	private int maxWidth = 0;
	private Context context;
	private LayoutInflater inflater;
	private OnItemSelectedChangeListener listener;
	// 1 = single selection
	private int mode = 1;
	/**
	 * The same list instance is cleared and refilled on every click and passed straight to the
	 * listener.
	 */
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

	public CheckboxGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Sets context and inflater, which populate and layoutRows depend on.
	 */
	public CheckboxGroup(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns without adding any views when there are no items, so an empty group stays empty.
	 */
	private void populate() {
		if (items == null || items.size() == 0)
			return;
		for (int i = 0; i < items.size(); i++) {
			AppCompatCheckBox checkBox = (AppCompatCheckBox) inflater.inflate(
					R.layout.item_checkboxgroup, null);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, while the 20dp gap used in layoutRows is converted
			// through dpToPx.
			lp.setMargins(10, 0, 10, 20);
			checkBox.setLayoutParams(lp);
			checkBox.setText(items.get(i).label);
			// The tag holds the item index, which setCheckedPosition and onClick read back as an
			// Integer.
			checkBox.setTag(i);
			checkBox.setOnClickListener(this);
			checkBoxes.add(checkBox);
			// The checkbox is not attached yet, so it is measured here to give layoutRows a usable
			// measured width.
			measureView(checkBox);
		}
		layoutRows();
	}

	/**
	 * Set the checkbox with the position position checked, and all others
	 * checkboxes unchecked
	 * 
	 * @param position
	 */
	private void setCheckedPosition(int position) {
		Iterator<AppCompatCheckBox> i = checkBoxes.iterator();
		while (i.hasNext()) {
			AppCompatCheckBox check = i.next();
			if (((Integer) check.getTag()).intValue() == position) {
				check.setChecked(true);
			} else {
				check.setChecked(false);
			}
		}
	}

	/**
	 * For each checkbox, check if its width would fit in the remaining space
	 * 
	 * @see #getNewRow()
	 */
	private void layoutRows() {
		// Example: maxWidth 300 and a 20dp gap of 40px, with widths 100, 120 and 90. The first box
		// opens a row and leaves 160. The second needs 160, which is not more than 160, so it
		// stays and leaves 0. The third needs 130 and opens a new row.
		int rowwidth = maxWidth;
		LinearLayout currentRow = null;
		for (int i = 0; i < checkBoxes.size(); i++) {
			View cb = checkBoxes.get(i);
			// i == 0 always opens a row, so currentRow is set before the first addView.
			if (i == 0
					|| rowwidth < cb.getMeasuredWidth()
							+ AppUtil.dpToPx(context, 20.0F)) {
				currentRow = getNewRow();
				rowwidth = maxWidth;
				addView(currentRow);
			}
			rowwidth -= (cb.getMeasuredWidth() + AppUtil.dpToPx(context, 20.0F));
			currentRow.addView(cb);
		}
		invalidate();
	}

	private LinearLayout getNewRow() {
		LinearLayout row = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		row.setOrientation(HORIZONTAL);
		row.setLayoutParams(lp);
		return row;
	}

	/**
	 * UNSPECIFIED lets the child take its natural size, not limited by any parent.
	 */
	public void measureView(View child) {
		if (child != null) {
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			child.measure(w, h);
		}
	}

	@Override
	public void onClick(View v) {
		if (mode == 1) {
			int position = (Integer) v.getTag();
			setCheckedPosition(position);
			// In single mode the list always holds exactly one position after a click.
			selectedPositions.clear();
			selectedPositions.add(position);
			if (listener != null) {
				listener.onItemSelected(this, mode, selectedPositions);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// populate needs the width, so it runs on the first measure only, once no checkboxes have
		// been built yet. setData must therefore be called before the first measure pass.
		if (maxWidth == 0 && checkBoxes.isEmpty()) {
			// getSize returns the width the parent offers, which becomes the row budget for
			// layoutRows.
			maxWidth = MeasureSpec.getSize(widthMeasureSpec);
			populate();
		}
	}

	/**
	 * Only the reference is stored; after the first measure pass has built the checkboxes, new
	 * data does not rebuild them.
	 */
	public void setData(ArrayList<GoodSpec.SpecValue> items) {
		this.items = items;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setOnItemSelectedChangeListener(
			OnItemSelectedChangeListener listener) {
		this.listener = listener;
	}

	public static interface OnItemSelectedChangeListener {
		/**
		 * 当选择项改变是回调此方法
		 * 
		 * @param view
		 *            触发事件的View
		 * @param mode
		 *            模式：单选或者多选
		 * @param positions
		 *            当前选择项的位置
		 */
		void onItemSelected(View view, int mode, ArrayList<Integer> positions);
	}
}
