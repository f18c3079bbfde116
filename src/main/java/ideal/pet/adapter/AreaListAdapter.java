/*
 * Shows each StatusItem in the supplied list as one row with its title. Row views are reused
 * through a holder kept in the view's tag, so findViewById runs only when a row is first inflated.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ideal.pet.R;
import ideal.pet.userInfo.StatusItem;

import java.util.ArrayList;

public class AreaListAdapter extends BaseAdapter {

    private ArrayList<StatusItem> areas;
    private Context context;


    /**
     * Keeps the caller's list reference itself, so the caller must call notifyDataSetChanged after
     * changing that list.
     */
    public AreaListAdapter(Context context, ArrayList<StatusItem> addrs) {
        this.context = context;
        this.areas = addrs;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StatusItem item = areas.get(position);
        AreaViewHolder holder;
        // Only a new row is inflated and given a holder; a recycled convertView already carries
        // its holder in its tag.
        if (convertView == null) {
            holder = new AreaViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_area_list, null);
            holder.text = (TextView) convertView.findViewById(R.id.txt_str);
            convertView.setTag(holder);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }

        holder.text.setText(item.title);
        return convertView;
    }

    public class AreaViewHolder {
        private TextView text;
    }
}
