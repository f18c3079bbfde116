/*
 * Backs an image grid in which each ChildItem is a picture identified by its name, plus one
 * trailing cell that acts as an add button. getCount reports the item count plus one, and getView
 * inflates a fresh cell on every call and loads the image through the ImageLoader given to the
 * constructor. Clicking a cell's delete icon removes that index both here and in HttpHelper's
 * entry list, which keeps the two lists aligned. moveItem reorders items for drag gestures,
 * removeMissing drops items not found in a server list, and getItemUrls returns the names in grid
 * order.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.oss.HttpHelper;
import ideal.pet.R;
import ideal.pet.api.ImageUrls;
import ideal.pet.model2.ChildItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片gridview适配器，最后一格为添加按钮
 *
 */
public class DragGridAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	/**
	 * These two fields hold the views of the most recently built cell only, because each getView
	 * call overwrites them.
	 */
	private ImageView textItemView;
	private ImageView deleteView;
	public List<ChildItem> items;
	private boolean editable = false;
	private boolean changed = false;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	boolean visible = true;
	public int selectedIndex = -1;

	public DragGridAdapter(Context c, List<ChildItem> items, ImageLoader loader) {
		this.context = c;
		this.items = items;
		this.imageLoader = loader;
		this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pictures_no).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.pictures_no)
		        .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		
	}

	/**
	 * Returns null for a null or empty list or for a position at or past the end. This is how the
	 * trailing add cell, at position items.size(), gets no item. Negative positions are not
	 * checked.
	 */
	public ChildItem getItemAt(int position){
		if(items == null || items.size() == 0 || position >= items.size())
			return null;
		return items.get(position);
	}
	
	public List<ChildItem> getItems() {
		return items;
	}

	/**
	 * The item is inserted before the original is removed, and the indices are chosen so the
	 * result is correct. Moving 1 to 3 in [A,B,C,D] adds B at index 4, giving [A,B,C,D,B], then
	 * removes index 1, giving [A,C,D,B]. Moving 3 to 1 adds D at index 1, giving [A,D,B,C,D], then
	 * removes index 4, giving [A,D,B,C].
	 */
	public void moveItem(int oldPosition, int newPosition) {
		endPosition = newPosition;
		ChildItem item = getItemAt(oldPosition);
		Log.d("DragGridAdapter", "startPostion=" + oldPosition + ";endPosition=" + newPosition); 
		if (oldPosition < newPosition) {
			items.add(newPosition + 1, item);
			items.remove(oldPosition);
		} else {
			items.add(newPosition, item);
			items.remove(oldPosition + 1);
		}
		changed = true;
		notifyDataSetChanged();
	}
	
	/**
	 * The list is changed without notifyDataSetChanged, so the caller has to refresh the grid
	 * afterwards.
	 */
	public void replaceAll(ChildItem item){
		items.clear();
		items.add(item);
	}

	private int endPosition;

	/**
	 * An item stays only if its name equals some entry in servers; otherwise it is removed. After
	 * each removal i is stepped back, so the element that shifted into that index is checked too.
	 * Like replaceAll, this does not notify the grid.
	 */
	public void removeMissing(ArrayList<String> servers){
		//移除列表中缺失的图片
		for(int i = 0; i < items.size(); i++){
			String url = items.get(i).name;
			boolean needRemove = true;
			for(int j = 0; j < servers.size(); j++){
				if(url.equals(servers.get(j))){
					needRemove = false;
					break;
				}
			}
			if(needRemove){
				items.remove(i);
				i--;
			}
		}
	}
	
	public void setEditable(boolean b){
		this.editable = b;
	}
	
	public ArrayList<String> getItemUrls(){
		ArrayList<String> urls = new ArrayList<String>();
		for(int i = 0; i < items.size(); i++){
			urls.add(items.get(i).name);
		}
		return urls;
	}
	
	@Override
	public int getCount() {
		// The extra one is the add cell, so a null list still produces a single add button.
		return items == null? 1:(items.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildItem item;
		// convertView is ignored, so every call inflates a new cell.
		View dragView = LayoutInflater.from(context).inflate(R.layout.drag_gridview_item, null);
		textItemView = (ImageView) dragView.findViewById(R.id.text_item);
		deleteView = (ImageView) dragView.findViewById(R.id.drag_delete);
		// The position tag on the delete icon is what onClick reads to know which item to remove.
		textItemView.setTag(position);
    	deleteView.setTag(position);
		item = getItemAt(position);
		deleteView.setOnClickListener(this);
		textItemView.setTag(position);
		// The last position is the add cell, which has no item; its delete icon is hidden.
		if(position==getCount()-1) {
			textItemView.setBackgroundResource(R.drawable.blog_add_img);
			deleteView.setVisibility(View.GONE);
		} else {
			String url = item.getName();
			textItemView.setTag(position);
			// The item's name is turned into a loadable URI by ImageUrls.toImageUri, with
			// pictures_no shown while loading or on failure.
			this.imageLoader.displayImage(ImageUrls.toImageUri(url), textItemView,displayOptions,null);
		}
		return dragView;
	}

	@Override
	public void onClick(View v) {
		int p = (Integer)v.getTag();
		switch (v.getId()) {
		case R.id.drag_delete: {
			// The item is removed from both this list and HttpHelper at the same index so that
			// later indices still match between them.
			items.remove(p);
			HttpHelper.getInstance().removeEntryAt(p);
			notifyDataSetChanged();
		}break;
		default:
			break;
		}
	}

}
