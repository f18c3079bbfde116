/*
 * Lists, deletes and sets the default shop address through background tasks that call
 * SessionManager. SessionManager answers through onResult, which copies the status and answer text
 * into a Message, so AddressHandler applies them on the main thread. The handler parses the
 * answer, refills the shared addresses list in place, updates defaultAddressId and refreshes
 * AddressAdapter. Each row's delete and set-default buttons carry their row position as a tag and
 * route back to onClick, which starts the matching task. Order matters: onCreate registers the
 * listener before the first load, and onDestroy removes it and drops pending messages.
 */
package ideal.pet.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;
import com.welvaNex.model2.Address;
import com.welvaNex.model2.UserInfo;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.AreaDao;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The address book of the shop account: lists the addresses (3104), deletes one (3106) and makes
 * one the default (3107). Opened by the order form with "select_address_id", a tap picks the
 * address and returns it as "ConsigneeItem"; opened from the me tab, a tap edits it.
 */
public class AddressListActivity extends DialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {

	/**
	 * Request code for both adding and editing an address; only an OK result from AddAddrActivity
	 * reloads the list.
	 */
	private static final int	EDIT_ADDRESS		= 1;

	/**
	 * The adapter reads this same list, so it is refilled in place rather than replaced; the
	 * positions stored in row tags index into it.
	 */
	public ArrayList<Address>	addresses			= new ArrayList<Address>();
	/**
	 * The row whose delete button was tapped; DeleteAddrClickListener reads it.
	 */
	public int					selectedPosition	= -1;
	/**
	 * True whenever the intent has "select_address_id", even when its value is 0.
	 */
	private boolean				selectMode;
	private int					selectedAddressId;
	/**
	 * Stays 0 when the cached user info has no address id or a non-digit one; a row counts as
	 * default only when its addressId equals this value.
	 */
	private int					defaultAddressId;
	private ListView			listView;
	private TextView			emptyView;
	private ProgressBar			loadingBar;
	private AddressAdapter		adapter;
	/**
	 * Created during field setup, so it binds to the Looper of the thread that builds the
	 * activity, which for an activity is the main thread.
	 */
	private AddressHandler		handler				= new AddressHandler(this);

	private void initViews() {
		TextView addButton = (TextView) findViewById(R.id.right_button);
		addButton.setText(R.string.add_address);
		addButton.setOnClickListener(this);
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		emptyView = (TextView) findViewById(R.id.user_empty);
		listView = (ListView) findViewById(R.id.address_list);
		adapter = new AddressAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void loadAddresses() {
		// The 3104 answer hides the bar whether or not the list parses.
		loadingBar.setVisibility(View.VISIBLE);
		TaskExecutor.execute(new LoadAddrListTask(this, BaseApplication.userId));
	}

	void deleteAddress(String userId, int addressId) {
		// The 3106 answer dismisses this progress dialog.
		showProgress(null, getString(R.string.handleing));
		TaskExecutor.execute(new DeleteAddrTask(this, userId, addressId));
	}

	private void setDefaultAddress(String userId, int addressId) {
		showProgress(null, getString(R.string.handleing));
		TaskExecutor.execute(new SetDefaultAddrTask(this, userId, addressId));
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * "province city district street"; an area whose id isn't found is skipped.
	 */
	private String fullAddress(Address address) {
		// The province, city and district ids are looked up in that order, each followed by one
		// space, and the street text comes last; if only the city id is missing, the result is
		// "<province> <district> <street>".
		StringBuilder builder = new StringBuilder();
		for (int id : new int[] { address.province, address.city, address.district }) {
			StatusItem area = AreaDao.getInstance(this).getAreaById(id);
			if (area != null) {
				builder.append(area.title).append(" ");
			}
		}
		return builder.append(address.address).toString();
	}

	@Override
	public void onResult(int status, TaskHolder result) {
		// Statuses other than these three are ignored. A null answer is passed on as a null text,
		// which the handler reports as a failure for 3106 and 3107.
		switch (status) {
		case 3104:
		case 3106:
		case 3107:
			Message message = handler.obtainMessage(status);
			message.obj = result == null ? null : result.name;
			handler.sendMessage(message);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			// Adding opens AddAddrActivity without "ConsigneeItem"; editing passes the address
			// under that key.
			startActivityForResult(new Intent(this, AddAddrActivity.class), EDIT_ADDRESS);
			break;
		case R.id.delete:
			// getView stores the row position as an Integer tag. The confirm button's listener
			// reads selectedPosition, so it must be set before the dialog is shown.
			selectedPosition = (Integer) v.getTag();
			new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(R.string.delete_address_confirm)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.confirm, new DeleteAddrClickListener(this)).create().show();
			break;
		case R.id.set_default:
			// The row's button is disabled on the current default, so this path is taken only for
			// a row that is not the default.
			setDefaultAddress(BaseApplication.userId, addresses.get((Integer) v.getTag()).addressId);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Address address = addresses.get(position);
		// In select mode the chosen address goes back to the caller under "ConsigneeItem" and the
		// list closes. Otherwise the list stays open for the edit.
		if (selectMode) {
			Intent intent = new Intent();
			intent.putExtra("ConsigneeItem", address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent(this, AddAddrActivity.class);
			intent.putExtra("ConsigneeItem", address);
			startActivityForResult(intent, EDIT_ADDRESS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed edits leave the list unchanged.
		if (requestCode == EDIT_ADDRESS && resultCode == Activity.RESULT_OK) {
			loadAddresses();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		initToolbar();
		initViews();
		selectMode = getIntent().hasExtra("select_address_id");
		selectedAddressId = getIntent().getIntExtra("select_address_id", 0);
		// The default is the account's address_id from the cached user/info answer.
		String user = SessionManager.getInstance(this).getUserName();
		// When there is no user name, nothing is parsed and defaultAddressId keeps 0.
		UserInfo userInfo = TextUtils.isEmpty(user) ? null : ResponseParser.parseUserInfo(user);
		// isDigitsOnly keeps parseInt from seeing letters or signs.
		if (userInfo != null && !TextUtils.isEmpty(userInfo.addressId) && TextUtils.isDigitsOnly(userInfo.addressId)) {
			defaultAddressId = Integer.parseInt(userInfo.addressId);
		}
		// Registered before loadAddresses so that the 3104 answer reaches onResult.
		SessionManager.getInstance(this).addListener(this);
		loadAddresses();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering and clearing queued messages stop answers from being applied after the
		// screen is gone.
		SessionManager.getInstance(this).removeListener(this);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}

	/**
	 * Applies the address results on the main thread; holds the activity weakly.
	 */
	private static class AddressHandler extends Handler {
		private final WeakReference<AddressListActivity>	activityRef;

		AddressHandler(AddressListActivity activity) {
			activityRef = new WeakReference<AddressListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddressListActivity activity = activityRef.get();
			// The activity may already have been collected, in which case the answer is dropped.
			if (activity == null) {
				return;
			}
			String result = (String) msg.obj;
			switch (msg.what) {
			case 3104:
				activity.loadingBar.setVisibility(View.GONE);
				ArrayList<Address> list = ResponseParser.parseItemRecords(result);
				// A list that fails to parse keeps the rows already shown and only shows the
				// toast.
				if (list == null) {
					activity.showToast(activity.getString(R.string.loading_fail));
					break;
				}
				activity.addresses.clear();
				activity.addresses.addAll(list);
				// The empty view shows only after a successful parse with zero addresses.
				activity.emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
				activity.adapter.notifyDataSetChanged();
				break;
			case 3106:
			case 3107:
				activity.dismissProgress();
				// A null answer maps to -1 and shows the generic failure toast. Other nonzero
				// codes show the text from ShopConstants.errorMessages for that code.
				int code = result == null ? -1 : ResponseParser.getErrorCode(result);
				if (code == 0) {
					if (msg.what == 3107) {
						// The new default id comes from the answer, not from the tapped row;
						// refreshing the rows moves the default mark and re-enables the other
						// buttons.
						activity.defaultAddressId = ResponseParser.parseAddressId(result);
						activity.adapter.notifyDataSetChanged();
					} else {
						// After a delete the list is fetched again rather than edited locally.
						activity.loadAddresses();
					}
				} else if (code == -1) {
					activity.showToast(activity.getString(R.string.dofail));
				} else {
					activity.showToast(ShopConstants.errorMessages.get(code));
				}
				break;
			}
		}
	}

	private static class AddressViewHolder {
		TextView	nameView;
		TextView	addressView;
		TextView	defaultView;
		TextView	deleteView;
	}

	/**
	 * One row per address: consignee and mobile, the full address, the default mark (or the
	 * button that sets it) and the delete button. In select mode the address in use is checked.
	 */
	private class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Object getItem(int position) {
			return addresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddressViewHolder holder;
			// The click listeners are attached once, when the row is first inflated. Recycled rows
			// keep them and only get new position tags below.
			if (convertView == null) {
				convertView = LayoutInflater.from(AddressListActivity.this).inflate(R.layout.item_address, null);
				holder = new AddressViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.consignee);
				holder.addressView = (TextView) convertView.findViewById(R.id.address);
				holder.defaultView = (TextView) convertView.findViewById(R.id.set_default);
				holder.deleteView = (TextView) convertView.findViewById(R.id.delete);
				holder.defaultView.setOnClickListener(AddressListActivity.this);
				holder.deleteView.setOnClickListener(AddressListActivity.this);
				convertView.setTag(holder);
			} else {
				holder = (AddressViewHolder) convertView.getTag();
			}
			Address address = addresses.get(position);
			holder.nameView.setText(address.consignee + "  " + address.mobile);
			holder.addressView.setText(fullAddress(address));
			// For example, with defaultAddressId 12, the row with addressId 12 shows the default
			// text and a disabled button, and every other row shows the set-default button.
			boolean isDefault = address.addressId == defaultAddressId;
			holder.defaultView.setText(isDefault ? R.string.default_address : R.string.set_default_address);
			holder.defaultView.setEnabled(!isDefault);
			holder.defaultView.setTag(position);
			holder.deleteView.setTag(position);
			// The address the caller passed in is highlighted only in select mode, by matching
			// selectedAddressId.
			convertView.setBackgroundColor(getResources().getColor(
					selectMode && address.addressId == selectedAddressId ? R.color.gray_item_bg : R.color.white));
			return convertView;
		}
	}
}
