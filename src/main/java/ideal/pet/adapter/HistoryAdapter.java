/*
 * Shows a list of string maps as rows of the treat_histroy_data layout, each row displaying the
 * map's "tip" and "show" values in two text views. A holder kept as the row's tag caches the view
 * lookups, so recycled rows only rebind their text.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ideal.pet.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Each map should carry the keys "tip" and "show", the only ones getView reads; the list is
	 * held by reference.
	 */
	private ArrayList<HashMap<String,String>> rows;
	
	public HistoryAdapter(Context context, ArrayList<HashMap<String,String>> rows)
	{
		this.context = context;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		HistoryHolder holder = null;
		if(convertView == null)
		{
			holder = new HistoryHolder();
			// Inflated without a parent, so attributes on the layout root that need a parent are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.treat_histroy_data, null);
			holder.tipView = (TextView) convertView.findViewById(R.id.history_data_tip_tv);
			holder.showView = (TextView) convertView.findViewById(R.id.history_data_show_tv);
			holder.picView = (ImageView) convertView.findViewById(R.id.histroy_data_img);
			holder.container = convertView.findViewById(R.id.history_data_view);
			
			convertView.setTag(holder);
		}
		else {
			holder = (HistoryHolder) convertView.getTag();
		}
		
		// Both values are read on every call, so a recycled row always shows the text for its
		// current position.
		String timeTip = rows.get(position).get("tip");
		String timeShow = rows.get(position).get("show");
		holder.tipView.setText(timeTip);
		holder.showView.setText(timeShow);
		
		return convertView;
	}

	/**
	 * One instance per inflated row, stored as that row's tag.
	 */
	private class HistoryHolder
	{
		private TextView tipView;
		private TextView showView;
		private ImageView picView;
		private View container;
	}
}
