/*
 * Lists the sessions kept by ConsultManager and opens the matching page when a row is tapped, then
 * records the tapped row back with addSession. initViews fills the list first. It is refilled from
 * ConsultManager on every resume and whenever CmdMessageRefreshTask handles a matching command
 * message. The chat event listener is registered only while the fragment is resumed.
 */
package ideal.pet.discovery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMNotifierEvent;
import com.stats.agent.Analytics;

import ideal.pet.ChatHelper;
import ideal.pet.R;
import ideal.pet.adapter.NotificationListAdapter;
import ideal.pet.api.ConsultManager;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.PetDetail;

import java.util.ArrayList;

public class BlogNotificationFragment extends Fragment implements
		AdapterView.OnItemClickListener, ChatHelper.NotifierEventListener {

	private ListView listView;
	NotificationListAdapter adapter;
	TextView emptyView;
	
	Activity activity;
	/**
	 * Shared with CmdMessageRefreshTask, which clears and refills it.
	 */
	ArrayList<PetDetail> blogItems = new ArrayList<PetDetail>();

	private void initViews(View container) {
		listView = (ListView) container.findViewById(R.id.noti_blog_list);
		blogItems.addAll(ConsultManager.getInstance(activity).getSessions());
		adapter = new NotificationListAdapter(activity.getApplicationContext(),blogItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		emptyView = (TextView) container.findViewById(R.id.noti_blog_empty);
		if(blogItems.isEmpty()){
			emptyView.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * 监听接收到新的消息
	 */
	@Override
	public void onNotifierEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewCMDMessage:
			Log.e("huanxin", "##cmdMessageReceiver1111##");
			
			// Run on the UI thread because the task changes the adapter and the empty view.
			activity.runOnUiThread(new CmdMessageRefreshTask(this, event));

			break;

		default:
			break;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for later calls, including runOnUiThread in onNotifierEvent.
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_noti_blog, null);
		initViews(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This plain ListView has no header row, so position indexes blogItems directly.
		PetDetail item = blogItems.get(position);
		// Uses the same routing as the history list: 1001 opens the detail page, 1000 opens a
		// personal page, and any other level starts nothing.
		if (item.getLevel() == 1001) {
			Intent intent = new Intent(activity.getApplicationContext(),
					BlogDetailActivity.class);
			intent.putExtra("blog_item", item.getOwner());
			intent.putExtra("from", "blog_all");
			startActivity(intent);
		} else if (item.getLevel() == 1000 ) {
			BlogItem blogItem = new BlogItem();
			blogItem.userId = item.getBreed();
			blogItem.nickname = item.getColor();
			blogItem.avatar = item.getSize();
			Intent intent = new Intent(activity, BlogPersonalActivity.class);
			intent.putExtra("blog_item", blogItem);
			intent.putExtra("type", String.valueOf(3));
			startActivity(intent);
		}
		
		// Runs on every tap, including taps on levels that open nothing.
		ConsultManager.getInstance(activity).addSession(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		ChatHelper.getChatHelper().removeEventListener(this);
		Analytics.onPause(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		ChatHelper.getChatHelper().addEventListener(this);
		Analytics.onResume(activity);
		// The list is replaced rather than appended, so repeated resumes do not duplicate rows.
		// The empty view is toggled both ways here, while initViews only ever shows it.
		blogItems.clear();
		blogItems.addAll(ConsultManager.getInstance(activity).getSessions());
		adapter.notifyDataSetChanged();
		if(blogItems.isEmpty()){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
	}
}
