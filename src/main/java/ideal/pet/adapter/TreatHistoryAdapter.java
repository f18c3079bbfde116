/*
 * Lists PetRecord treatment entries with a thumbnail, formatted time and day, shortened content,
 * blood value and status text. The overridden notifyDataSetChanged rebuilds sortKeys with each
 * record's month before refreshing. getView uses those keys to show a record's bottom layout only
 * where a new month group starts. Until that override has run, sortKeys is empty, so only position
 * 0 starts a group.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.R;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.model.PetRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class TreatHistoryAdapter extends BaseAdapter {
	/**
	 * Holds the child views of one cached row, along with the position the row was built for.
	 */
	public class TreatViewHolder{
		public TextView timeText;
		public LinearLayout bottomLayout;
		public Button dayButton;
		public ImageView imageView;
		public TextView detailText;
		public TextView statusText;
		public TextView kindText;
		public TextView bloodText;
		public int position;
	}
	/**
	 * One view per position, built once and reused only for that position; convertView is ignored.
	 * Group visibility is set on every getView, so cached rows follow sortKeys.
	 */
	private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
    private ArrayList<String> sortKeys = new ArrayList<String>();
    private ArrayList<String> pendingKeys = new ArrayList<String>();
    private int selectedPosition = 0;
    private Context context;
    private DisplayImageOptions displayOptions;

    private  ArrayList<PetRecord> items;
    public TreatHistoryAdapter(Context c, ArrayList<PetRecord> recordItems){
    	this.context = c;
    	this.items = recordItems;
    	this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
		        .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    /**
     * Keeps at most 16 characters and appends "..." to anything longer. A 20-character text
     * becomes its first 16 characters plus "...", while a 16-character text is returned unchanged.
     */
    private String shortenText(String text,int position){
    	String content = text;
    	int len = content.length();
    	if(len > 16){    		
	    	content = content.substring(0, 16) + "...";
    	}
    	return content;
    }
    /**
     * Maps status 0, 1 and 2 to their strings, and status 2 also turns the text gray. Any other
     * value leaves the TextView's existing text.
     */
    private void setStatusText(int position,TextView textView){
    	int status = items.get(position).status;
    	if(status == 0)
    		textView.setText(context.getString(R.string.treat_status_0));
    	else if(status == 1)
    		textView.setText(context.getString(R.string.treat_status_1));
    	else if(status == 2){
    		textView.setText(context.getString(R.string.treat_status_2));
    		textView.setTextColor(context.getResources().getColor(R.color.gray));
    	}
    }
    
    /**
     * The thumbnail URI is built from the record's picName plus a "_0s.jpg" suffix on a fixed
     * image host, and the image is stretched with FIT_XY to fill the view.
     */
    private void loadThumbnail(ImageView imageView,int position){
    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance()
				.displayImage("http://images.petserver.example/" + items.get(position).picName + "_0s.jpg",
		        		imageView, displayOptions);
	}

    // 月份比前一项小时视为新的分组
    private boolean isNewGroup(int position){
    	if(position == 0)
    		return true;
    	// Positions not yet covered by sortKeys never start a group.
    	if(position >= sortKeys.size())
    		return false;
    	boolean newGroup = false;
    	// Keys are compared as integers. With keys "5","5","4", only position 2 starts a new
    	// group. A key that fails to parse prints the exception and counts as no new group.
    	try {
			int v1 = Integer.parseInt(sortKeys.get(position));
			int v2 = Integer.parseInt(sortKeys.get(position - 1));
			if(v1 < v2)
				newGroup = true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
    	return newGroup;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TreatViewHolder viewHolder = null;
		View rootView = viewCache.get(position);
		if(rootView == null){
			viewHolder = new TreatViewHolder();
			rootView = LayoutInflater.from(context).inflate(R.layout.history_treat_item, null);
			viewHolder.timeText = (TextView)rootView.findViewById(R.id.treat_item_time_tv);
			viewHolder.bottomLayout = (LinearLayout)rootView.findViewById(R.id.treat_item_bottom_layout);
			viewHolder.dayButton = (Button)rootView.findViewById(R.id.treat_item_day_btn);
			viewHolder.detailText = (TextView)rootView.findViewById(R.id.treat_item_detail);
			viewHolder.imageView = (ImageView)rootView.findViewById(R.id.treat_item_gv);
			viewHolder.kindText = (TextView)rootView.findViewById(R.id.treat_item_kind);
			viewHolder.bloodText = (TextView)rootView.findViewById(R.id.treat_item_blood);
			viewHolder.statusText = (TextView)rootView.findViewById(R.id.treat_item_status_tv);
			viewHolder.position = position;
			rootView.setTag(viewHolder);
			viewCache.put(position, rootView);
		}else
			viewHolder = (TreatViewHolder) rootView.getTag();
		if(isNewGroup(position) || position == 0){		
			Log.w("DEVTAG", "run here ----->getview");
			viewHolder.bottomLayout.setVisibility(View.VISIBLE);
		}else
			viewHolder.bottomLayout.setVisibility(View.GONE);			
		
		PetRecord record = items.get(position);
		loadThumbnail(viewHolder.imageView, position);
		String dateTime = record.dateTime;
		// The time and the month-day are both derived from the same dateTime string through
		// DateTimeUtils.
		String time = DateTimeUtils.formatTime(dateTime, context);
		String day = DateTimeUtils.formatMonthDay(dateTime, context);
		String detail = shortenText(record.content, position);
		String blood = record.blood;
		viewHolder.detailText.setText("");
		viewHolder.detailText.setText(detail.toString());
		viewHolder.dayButton.setText(day);
		viewHolder.bloodText.setText(blood);
		// The day button colour is set to black on every bind, so a cached row shows the same
		// colour each time it is rebound.
		viewHolder.dayButton.setTextColor(context.getResources().getColor(R.color.black));
		viewHolder.timeText.setText("");
		viewHolder.timeText.setText(time);
		setStatusText(position,viewHolder.statusText);
		
		return rootView;
	}
	@Override
	public void notifyDataSetChanged() {
		// sortKeys is rebuilt so that index i holds the month of items.get(i). This happens before
		// super.notifyDataSetChanged, so the getView calls that follow see keys matching the
		// current items.
		this.pendingKeys.clear();
		this.sortKeys.clear();
		for(int i = 0;i<items.size();i++){
			String month = DateTimeUtils.formatMonthOnly(items.get(i).dateTime, context);			
			// Because the list was just cleared, adding at index i is the same as appending.
			this.sortKeys.add(i, month);
		}
		super.notifyDataSetChanged();
	}
	

}
