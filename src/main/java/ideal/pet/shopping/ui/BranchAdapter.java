/*
 * Adapts a list of Brand objects to grid cells that reuse the category cell layout. Logos are
 * drawn with the fragment's image options.
 */
package ideal.pet.shopping.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.pet.R;
import ideal.pet.shopping.model.Brand;

import java.util.ArrayList;

/**
 * The shop home's brand grid: each brand's logo and name.
 */
class BranchAdapter extends BaseAdapter {
	final ShoppingFragment fragment;
	/**
	 * The list is held, not copied, so refills of it show once notifyDataSetChanged is called.
	 */
	final ArrayList<Brand> brands;

	BranchAdapter(ShoppingFragment fragment, ArrayList<Brand> brands) {
		this.fragment = fragment;
		this.brands = brands;
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across refills.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are rebound in full, name and logo, so no earlier brand's data is left
		// behind.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_category_item, null);
		}
		Brand brand = brands.get(position);
		((TextView) convertView.findViewById(R.id.shopping_category_item_name)).setText(brand.name);
		ImageLoader.getInstance().displayImage(brand.brandLogo,
				(ImageView) convertView.findViewById(R.id.shopping_category_item_img), fragment.imageOptions);
		return convertView;
	}
}
