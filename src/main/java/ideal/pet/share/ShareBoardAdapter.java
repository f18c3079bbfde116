/*
 * Supplies one grid cell per ShareItem, showing its icon and name, for the share dialog.
 */
package ideal.pet.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ideal.pet.R;

import java.util.ArrayList;

public class ShareBoardAdapter extends BaseAdapter {

	private ArrayList<ShareItem> items = new ArrayList<ShareItem>();
	private Context context;
	
	public ShareBoardAdapter(Context context, ArrayList<ShareItem> items) {
		super();
		// The list is stored by reference, not copied.
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids because the items have no keys of their own.
		return position;
	}
	
	private class ViewHolder {
		public TextView title;
		public ImageView icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view carries its ViewHolder in its tag, so findViewById runs only when a cell
		// is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.shareboard_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.shareboard_pltform_name);
			convertView.setTag(holder);
			holder.icon = (ImageView) convertView.findViewById(R.id.shareboard_image);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImageResource(items.get(position).iconRes);
		holder.title.setText(items.get(position).name);
		return convertView;
	}

}
