/*
 * Shows a paged history of entries from PetInfoStore's "noti_blog" store in a pull-to-refresh
 * list. The user can open an entry, delete one by long press, or delete all from the menu. Every
 * load goes through loadPage, which fills blogItems and posts message 1000. The delete dialogs
 * hand work to listener and task classes, which call back into the fragment and report through
 * ListHandler status codes. blogItems, pageIndex, noMoreData, refreshing and handler are shared
 * with those helper classes through package access.
 */
package ideal.pet.discovery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMNotifierEvent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.stats.agent.Analytics;

import ideal.pet.ChatHelper;
import ideal.pet.R;
import ideal.pet.adapter.NotificationListAdapter;
import ideal.pet.api.PetInfoStore;
import ideal.pet.api.TaskExecutor;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.PetDetail;
import ideal.util.Logger;
import ideal.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BlogHistoryFragment extends Fragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, ChatHelper.NotifierEventListener {

	private PullToRefreshListView listView;
	private NotificationListAdapter adapter;
	TextView emptyView;

	Activity activity;
	List<PetDetail> blogItems = new ArrayList<PetDetail>();

	int pageIndex = 0;
	boolean noMoreData = false;
	boolean refreshing = false;

	private int selectedPosition = -1;

	/**
	 * Turns status codes into list updates. It holds the fragment only through a weak reference,
	 * so a queued message does not keep the fragment reachable.
	 */
	static class ListHandler extends Handler {
		private final WeakReference<BlogHistoryFragment> fragmentRef;

		public ListHandler(BlogHistoryFragment fragment) {
			fragmentRef = new WeakReference<BlogHistoryFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When the reference has been cleared, the message is dropped.
			if (fragmentRef.get() == null) {
				return;
			}

			switch (msg.what) {
			// 1000 follows every load. It toggles the empty view and redraws. After a pull-down
			// refresh it also jumps to position 1 and leaves refresh mode, then hides the refresh
			// indicator.
			case 1000: {
				if (fragmentRef.get().blogItems.isEmpty()) {
					fragmentRef.get().emptyView.setVisibility(View.VISIBLE);
				} else {
					fragmentRef.get().emptyView.setVisibility(View.GONE);
				}

				fragmentRef.get().adapter.notifyDataSetChanged();
				if (fragmentRef.get().refreshing) {
					fragmentRef.get().listView.getRefreshableView()
							.setSelection(1);
					fragmentRef.get().refreshing = false;
				}
				fragmentRef.get().listView.onRefreshComplete();
			}
				break;

			// ClearAllHistoryTask posts 1002 after the store and blogItems have both been cleared.
			case 1002: {
				fragmentRef.get().adapter.notifyDataSetChanged();

			}

				break;

			// 1003 means the store reported that clearing all entries failed.
			case 1003: {
				ToastHelper.showToast(fragmentRef.get().activity, fragmentRef.get().getString(R.string.DeleteNotiAlltip_error));
			}

				break;
			// DeleteOneHistoryTask posts 1004 after it has removed one row from blogItems.
			case 1004: {
				fragmentRef.get().adapter.notifyDataSetChanged();

			}
				break;

			// 1005 means the store refused the single delete, and blogItems is left as it was.
			case 1005: {
				ToastHelper.showToast(fragmentRef.get().activity, fragmentRef.get().getString(R.string.DeleteNotiOnetip_error));
			}

				break;

			default:
				break;
			}
		}

	}

	/**
	 * Created with the fragment so that the helper tasks can post status codes to it.
	 */
	ListHandler handler = new ListHandler(this);

	/**
	 * Asks the store for up to 15 rows starting at the given offset. A batch shorter than 15 marks
	 * the end. For example, batches of 15 and then 7 move pageIndex 0, 15, 22 and set noMoreData
	 * after the second call.
	 */
	void loadPage(int pageIndex){
		List<PetDetail> blogs = new ArrayList<PetDetail>();
		blogs = PetInfoStore.getInstance(activity).getBlogs("noti_blog",
				pageIndex, 15);
		// In refresh mode the new batch replaces the list instead of being appended.
		if (refreshing) {
			blogItems.clear();
		}
		if (blogs.size() < 15) {
			this.noMoreData = true;
		}
		// pageIndex counts the rows loaded so far and is the offset for the next call, not a page
		// number.
		this.pageIndex += blogs.size();
		blogItems.addAll(blogs);
		handler.sendEmptyMessage(1000);
	}
	
	/**
	 * The work runs through TaskExecutor. The task's constructor takes the id before the position,
	 * so the arguments are swapped here.
	 */
	final void deleteBlogItem(int selected, int id) {
		TaskExecutor.execute(
				new DeleteOneHistoryTask(this, id, selected));
	}

	private void initViews(View container) {
		listView = (PullToRefreshListView) container
				.findViewById(R.id.noti_blog_list);
		emptyView = (TextView) container.findViewById(R.id.noti_blog_empty);

		loadPage(pageIndex);
		adapter = new NotificationListAdapter(activity,
				blogItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Long clicks are set on the inner ListView, so their positions have the same one-row
		// offset as item clicks.
		listView.getRefreshableView().setOnItemLongClickListener(this);
		listView.setOnRefreshListener(this);

		if (blogItems.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void showDeleteAllDialog(String message) {

		new AlertDialog.Builder(activity)
				.setTitle(R.string.tips)
				.setMessage(message)
				.setNegativeButton(getString(R.string.cancel), new DismissDialogListener(this))
				.setPositiveButton(getString(R.string.confirm), new DeleteAllConfirmListener(this))
				.setCancelable(true).create().show();
	}

	private void showDeleteOneDialog(String message, int selected, int id) {

		new AlertDialog.Builder(this.activity)
				.setTitle(R.string.tips)
				.setMessage(message)
				.setNegativeButton(getString(R.string.cancel), new CancelDialogListener(this))
				.setPositiveButton(getString(R.string.confirm), 
						new DeleteOneConfirmListener(this, selected, id))
				.setCancelable(true).create().show();
	}

	/**
	 * 在后台删除全部通知
	 */
	final void clearAllBlogs() 
	{
		TaskExecutor.execute(
				new ClearAllHistoryTask(this));
	}

	/**
	 * 底部刷新
	 */
	public void loadNextPage() {
		// After a short batch, no further request is made. Message 1000 still ends the pull-up
		// indicator, and a toast says there is no more.
		if (!this.noMoreData) {
			Logger.debug("pageIndex===" + pageIndex);
			loadPage(this.pageIndex);
		} else {
			handler.sendEmptyMessage(1000);
			ToastHelper.showToast(activity,
					getString(R.string.pagelasterr));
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
			// The event is moved onto the UI thread, where CmdMessageHistoryTask may reload the
			// list.
			activity.runOnUiThread(new CmdMessageHistoryTask(this, event));
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Resets paging so that loadPage starts again at offset 0 and replaces blogItems.
		this.noMoreData = false;
		this.refreshing = true;
		this.pageIndex = 0;

		loadPage(pageIndex);

	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {

		loadNextPage();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_noti_history, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_noti_blog_history, null);
		initViews(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (blogItems != null) {
			blogItems.clear();
			blogItems = null;
		}
		// Dropping the queued messages keeps ListHandler from reaching the list after it has been
		// cleared and nulled.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of blogItems indices, so position 1 is item 0.
		final PetDetail item = blogItems.get(position - 1);
		// Level 1001 opens the detail page with the item's owner value. Level 1000 opens a
		// personal page from a BlogItem built from the breed, color and size values. Any other
		// level starts nothing.
		if (item.getLevel() == 1001) {
			Intent intent = new Intent(this.activity,
					BlogDetailActivity.class);
			intent.putExtra("blog_item", blogItems.get(position - 1)
					.getOwner());
			intent.putExtra("from", "blog_all");
			startActivity(intent);
		} else if (item.getLevel() == 1000) {
			BlogItem blogItem = new BlogItem();
			blogItem.userId = item.getBreed();
			blogItem.nickname = item.getColor();
			blogItem.avatar = item.getSize();
			Intent intent = new Intent(this.activity,
					BlogPersonalActivity.class);
			intent.putExtra("blog_item", blogItem);
			intent.putExtra("type", String.valueOf(3));
			startActivity(intent);
		}

	}

	// 长按删除单条通知
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {

		// The index is kept so the task can remove the same row from blogItems. getAge supplies
		// the store id used for the delete.
		this.selectedPosition = position - 1;
		showDeleteOneDialog(
				getString(R.string.DeleteNotiOnetip),
				this.selectedPosition, blogItems.get(selectedPosition).getAge());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_noti_delete: {
			showDeleteAllDialog(getString(R.string.DeleteNotiAlltip));
		}
			break;

		default:
			break;
		}

		// After showing the dialog, the method still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPause(activity);
		// The event listener is registered only between onResume and onPause, so command messages
		// that arrive while paused do not reload the list.
		ChatHelper.getChatHelper().removeEventListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ChatHelper.getChatHelper().addEventListener(this);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		Analytics.onResume(activity);
	}
}
