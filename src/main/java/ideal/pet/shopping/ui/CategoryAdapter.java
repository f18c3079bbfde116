/*
 * Shows at most seven of the given categories plus a final "more" cell, reusing recycled cells.
 * Each category's icon is loaded from its note field with the fragment's image options.
 */
package ideal.pet.shopping.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvaNex.model2.ShopRecord;

import ideal.pet.R;

import java.util.ArrayList;

/**
 * The shop home's category grid: up to seven categories and, last, the cell that opens all of
 * them.
 */
class CategoryAdapter extends BaseAdapter {
	final ShoppingFragment fragment;
	final ArrayList<ShopRecord> categories;

	CategoryAdapter(ShoppingFragment fragment, ArrayList<ShopRecord> categories) {
		this.fragment = fragment;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		// This gives one cell more than the shown categories: 10 categories give 7 + 1 = 8 cells,
		// 3 give 4, and an empty list gives just the "more" cell.
		return Math.min(categories.size(), 7) + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for a position past the list.
		return position < categories.size() ? categories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_category_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.shopping_category_item_img);
		TextView name = (TextView) convertView.findViewById(R.id.shopping_category_item_name);
		// The last position is the "more" cell whatever the list size, so this check uses getCount
		// rather than the list.
		if (position == getCount() - 1) {
			name.setText(R.string.more);
			// Setting a local drawable keeps a recycled cell from showing a loaded category icon.
			icon.setImageResource(R.drawable.ic_empty);
		} else {
			ShopRecord category = categories.get(position);
			name.setText(category.title);
			ImageLoader.getInstance().displayImage(category.note, icon, fragment.imageOptions);
		}
		return convertView;
	}
}
