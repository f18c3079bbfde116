/*
 * Shows a list of BeanLogItem entries, each as a row with content text, a time and a signed
 * amount. The list is held by reference rather than copied, so the caller's later changes appear
 * after a data-set-changed notice. A mode value fixed at construction decides whether only the
 * first three rows are shown.
 */
package ideal.pet.personal.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ideal.pet.R;
import ideal.pet.personal.ui.signin.BeanLogItem;

import java.util.ArrayList;

public class BeanLogAdapter extends BaseAdapter {

    private ArrayList<BeanLogItem> items;
    private Context context;
    /**
     * Mode 1 caps the row count at three; any other value shows every item.
     */
    private int limitMode = 1;

    public BeanLogAdapter(Context context, ArrayList<BeanLogItem> items, int mode) {
        this.items = items;
        this.context = context;
        this.limitMode = mode;
    }

    @Override
    public int getCount() {
        // For example, with five items mode 1 yields 3 and mode 2 yields 5; with two items both
        // modes yield 2.
        return limitMode != 1 ? items.size() : (items.size() > 3 ? 3 : items.size());
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BeanLogViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new BeanLogViewHolder();
            // A row is inflated only for a new view, and its text views are cached in a holder
            // stored as the tag, so recycled views skip the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bean_log, null);
            viewHolder.content = (AppCompatTextView) convertView.findViewById(R.id.bean_log_content);
            viewHolder.time = (AppCompatTextView) convertView.findViewById(R.id.bean_log_time);
            viewHolder.detail = (AppCompatTextView) convertView.findViewById(R.id.bean_log_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BeanLogViewHolder) convertView.getTag();
        }

        final BeanLogItem item = items.get(position);
        viewHolder.content.setText(item.content);
        viewHolder.time.setText(item.time);
        // Positive amounts get a plus sign and the accent color, e.g. 5 shows "+5"; zero and
        // negatives are shown as they are in dark green, e.g. -3 shows "-3" and 0 shows "0".
        if (item.amount > 0) {
            viewHolder.detail.setTextColor(context.getResources().getColor(R.color.accent));
            viewHolder.detail.setText("+" + item.amount);
        } else {
            viewHolder.detail.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
            viewHolder.detail.setText(item.amount + "");
        }
        return convertView;
    }

    private static class BeanLogViewHolder {
        public AppCompatTextView content;
        public AppCompatTextView time;
        public AppCompatTextView detail;
    }
}
