/*
 * Drives an expandable list in which each PostDetail is a group. The group header shows the owner
 * name, and the group's single child is a grid backed by an ArticleGridAdapter. Header views are
 * built once per group position and kept in groupViews, so getGroupView ignores the view offered
 * for recycling and returns the cached one. Each getChildView call creates a fresh
 * ArticleGridAdapter and keeps the latest in innerAdapter. release uses that adapter and also
 * drops the context and the cached headers.
 */
package ideal.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ideal.pet.R;
import ideal.pet.model.PostDetail;
import ideal.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class TreatExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * The empty list is replaced by the constructor's argument.
	 */
	private ArrayList<PostDetail> groups = new ArrayList<PostDetail>();
	/**
	 * Holds only the grid adapter created most recently; earlier ones stay reachable only through
	 * their own grids.
	 */
	private ArticleGridAdapter innerAdapter;
	/**
	 * Keyed by group position; entries stay until release, so a position keeps its header view
	 * even if the group list changes, with the title rebound on each call.
	 */
	private HashMap<Integer, View> groupViews = new HashMap<Integer, View>();

	public class GroupHolder {
		public TextView title;
		public MyGridView gridView;
		public ImageView groupPic;
	}

	/**
	 * 构造函数
	 */
	public TreatExpandableAdapter(Context context, ArrayList<PostDetail> groups) {
		this.context = context;
		this.groups = groups;
	}

	/**
	 * Returns the live map itself, so callers see and can change the cache.
	 */
	public HashMap<Integer, View> getGroupViews() {
		return this.groupViews;
	}

	/**
	 * innerAdapter is assigned only in getChildView, so release expects at least one child to have
	 * been built; afterwards the context is null and no views can be inflated.
	 */
	public void release() {
		this.context = null;
		this.groupViews.clear();
		this.innerAdapter.clearContext();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Reads the group's entries by child position; with getChildrenCount fixed at 1, the list
		// only asks for position 0.
		return groups.get(groupPosition).entries.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.treat_child_layout, null);
			holder.gridView = (MyGridView) convertView.findViewById(R.id.child_layout_gv);
			convertView.setTag(holder);
		} else
			holder = (GroupHolder) convertView.getTag();

		// A new grid adapter on every call, even for a recycled child view, so the grid always
		// reflects the current group.
		innerAdapter = new ArticleGridAdapter(context, groups.get(groupPosition));
		holder.gridView.setAdapter(innerAdapter);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, the grid that holds all its entries.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		// The cache lookup takes the place of the convertView parameter entirely.
		View convertview = groupViews.get(groupPosition);
		if (convertview == null) {
			holder = new GroupHolder();
			convertview = LayoutInflater.from(context).inflate(R.layout.treat_group_layout, null);
			holder.title = (TextView) convertview.findViewById(R.id.group_layout_tv);
			holder.groupPic = (ImageView) convertview.findViewById(R.id.group_pic_img);
			convertview.setTag(holder);
			groupViews.put(groupPosition, convertview);
		} else
			holder = (GroupHolder) convertview.getTag();

		holder.title.setText(groups.get(groupPosition).ownerName);

		return convertview;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, reported as stable.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	

}
