/*
 * Shows the chat conversations that hold at least one message, newest first, and lets the user
 * open or delete them. onCreate fills the list and attaches the item, long-click and touch
 * listeners, which call back into adapter, showDeleteMenu and hideKeyboard. onResume registers for
 * new-message events and reloads the list, and onStop unregisters. A deletion can come from the
 * popup selector (onItemSelected) or from the context menu (onContextItemSelected). Both remove
 * the conversation from the chat manager and the adapter, then switch the empty view on or off.
 */
package ideal.pet.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.utils.HXGlobalUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.hx.adapter.ChatAllHistoryAdapter;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.community.api.PopupSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class ChatAllHistoryActivity extends BaseActivity implements View.OnClickListener, EMEventListener,
PopupSelector.ItemSelectListener {
	
	// Bundle Key
	private final static String POSITION = "position";
	
	/**
	 * Backing list given to the adapter in onCreate; refreshConversations refills it in place
	 * rather than replacing it.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	/**
	 * Assigned only at the end of onCreate, so it stays unset when onCreate returns early on a
	 * conflict restore.
	 */
	public static ChatAllHistoryActivity instance = null;
	/** 显示当前连接状态的view */
	public RelativeLayout errorLayout;
	/** 显示当前连接状态的text */
	public TextView errorText;
	private ListView listView;
	ChatAllHistoryAdapter adapter;
	private InputMethodManager inputMethodManager;
	private LinearLayout emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_all_history);
		
		final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		if(toolbar != null) {
			setSupportActionBar(toolbar);
		}
		
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		
		// On a restore flagged as a conflict, setup stops here, leaving views, adapter and
		// listeners unset; emptyView stays null, so refreshConversations returns at once.
		if(savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
			return;
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		errorLayout = (RelativeLayout)findViewById(R.id.rl_error_item);
		errorText = (TextView)errorLayout.findViewById(R.id.tv_connect_errormsg);
		emptyView = (LinearLayout)findViewById(R.id.chat_recently_nomsg);
		
		// 获取所有会话，包括陌生人
		conversations.addAll(loadConversations());
		// 判断是否有最近消息的联系人
		if(conversations.size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		// 获取设置contextmenu的listview
		listView = (ListView)findViewById(R.id.list);
		adapter = new ChatAllHistoryAdapter(this, 1, conversations);
		listView.setAdapter(adapter);
		// Toast text used by the item click listener when the tapped conversation is with the
		// current user.
		final String st1 = getResources().getString(R.string.Cant_chat_with_yourself);
		
		listView.setOnItemClickListener(new ConversationItemClickListener(this,st1));
		
		listView.setOnItemLongClickListener(new ConversationLongClickListener(this));
		listView.setOnTouchListener(new ConversationTouchListener(this));
		instance = this;
	}
	
	/**
	 * Reloads and re-sorts from the chat manager and runs on every onResume; the emptyView check
	 * skips all of it when onCreate stopped early and no views exist.
	 */
	public void refreshConversations() {
		if(emptyView == null)
			return;
		conversations.clear();
		conversations.addAll(loadConversations());
		if(conversations.size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Copies each conversation that has at least one message, strangers included, into a new list
	 * and sorts it, so every entry the comparator sees has a last message to read.
	 */
	private List<EMConversation> loadConversations() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		List<EMConversation> list = new ArrayList<EMConversation>();
		
		// 过滤掉messages size为0的conversation
		for(EMConversation conversation : conversations.values()) {
			if(conversation.getAllMessages().size() != 0)
				list.add(conversation);
		}
		
		sortConversations(list);
		return list;
	}
	
	private void sortConversations(List<EMConversation> conversations) {
		// Newest last message first, per ConversationTimeComparator.
		Collections.sort(conversations, new ConversationTimeComparator(this));
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Skips when the window is already in the hidden soft-input state, and needs a focused view
	 * because the window token comes from it.
	 */
	void hideKeyboard() {
		if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if(getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Supplies the delete_message item that onContextItemSelected handles.
		getMenuInflater().inflate(R.menu.delete_message, menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 注册接受消息广播
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
		// Registered on each resume and unregistered only in onStop, so events still arrive while
		// the activity is paused; the refresh picks up messages that came in while it was stopped.
		refreshConversations();
		Analytics.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}
	
	/**
	 * 显示条目菜单
	 * 
	 * @param position
	 */
	void showDeleteMenu(int position) {
		// The row index travels in the extras and comes back to onItemSelected.
		Bundle extras = new Bundle();
		extras.putInt(POSITION, position);
		actionMenu.showWithExtras(this, menuItems, this, extras);
	}
	
	/**
	 * A single entry, so onItemSelected only acts on position 0.
	 */
	String[] menuItems = {"删除"};
	private PopupSelector actionMenu = new PopupSelector();
	
	@Override
	public void onItemSelected(int position, Bundle extras) {
		// Without extras the row index is unknown, so nothing is deleted.
		if(extras == null)
			return;
		int itemIndex = extras.getInt(POSITION);
		
		switch (position){
			case 0 :
				// Deletes in the chat manager first, then removes the same object from the adapter
				// and redraws.
				EMConversation tobeDeleteCons = adapter.getItem(itemIndex);
				// 删除此会话
				EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(),
						tobeDeleteCons.isGroup());
				adapter.remove(tobeDeleteCons);
				adapter.notifyDataSetChanged();
				// Empty view follows the backing list size after the removal.
				if(conversations.size() <= 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				break;
		}
	}
	
	/**********************************************************************************************
	 * @function 删除会话的上下文菜单项
	 * @param item
	 *            菜单项
	 * @return is or not handled
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		if(item.getItemId() == R.id.delete_message) {
			// The row position comes from the AdapterContextMenuInfo that the ListView attaches to
			// the menu item.
			EMConversation tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position);
			// 删除此会话
			EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(),
					tobeDeleteCons.isGroup());
			adapter.remove(tobeDeleteCons);
			adapter.notifyDataSetChanged();
			if(conversations.size() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			handled = true;
		} else {
			// Any other item falls through to the default handling.
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected void onStop() {
		// Clears the flag that onEvent sets, before listening stops.
		HXGlobalUtils.setHasDone(false);
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onStop();
	}
	
	@Override
	public void onEvent(EMNotifierEvent event) {
		// Sets the flag that onStop clears and plays the alert for the event's message. The redraw
		// is posted with runOnUiThread so the adapter is notified on the UI thread, whatever
		// thread delivered the event.
		HXGlobalUtils.setHasDone(true);
		HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone((EMMessage)event.getData());
		runOnUiThread(new RefreshListRunnable(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
