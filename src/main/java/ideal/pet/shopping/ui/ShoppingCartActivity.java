/*
 * Shows the shopping cart list, lets the user change quantities, delete items, clear the cart and
 * move on to ordering. The list starts from the items cached by CartApi, then reloads through
 * background runnables run by TaskExecutor. Their results come back through onResult, which
 * forwards them as messages to CartHandler on the main thread. CartHandler updates the shared
 * goods list, the adapter, the empty view and the CartApi cache. selectedGood carries the item
 * being edited or deleted from the click that picked it to the handler case that applies the
 * server's answer, so only one such request should be pending at a time.
 */
package ideal.pet.shopping.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaNex.CartApi;
import com.welvaNex.OrderApi;
import com.welvaNex.SessionManager;
import com.welvaNex.model2.CartItem;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;
import com.welvaNex.ui.UserLoginActivity;
import com.stats.agent.Analytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.util.PreferencesHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends DialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CartApi.CartListener, OrderApi.Listener,PullToRefreshBase.OnRefreshListener2<ListView>,ResultCallback{

	
	private TextView titleView;
	/**
	 * Stays null until the first load message that carries a non-null result; while it is null,
	 * checkShippingTips skips the free-shipping prompt.
	 */
	private ShippingInfo shippingInfo;
	private TextView totalPriceView;
	private TextView settleView;
	private PullToRefreshListView listView;
	private AlertDialog clearDialog;
	private TextView emptyView;
	private TextView tipsView;
	private AlertDialog progressDialog;
	private AlertDialog deleteDialog;
	private CartAdapter adapter;
	private DisplayImageOptions imageOptions;
	/**
	 * The item the open dialog or the pending edit or delete acts on. Every click path sets it
	 * before showing a dialog or sending a request, and handler cases 3203 and 3204 change or
	 * remove this exact object.
	 */
	CartItem selectedGood = null;
	/**
	 * Controls whether the options menu, with its clear-cart item, is inflated. It is recomputed
	 * wherever the list is reloaded or shrinks, and each change is followed by
	 * invalidateOptionsMenu.
	 */
	private boolean hasGoods = false;

	static class ShippingInfo{
		String tips = null;
		/**
		 * Cart total at or above which the shipping prompt is not shown, read from "free_total" in
		 * the load response.
		 */
		double freeTotal = 0;
	}

	/**
	 * The same list object is handed to CartAdapter, so clearing or changing it and then calling
	 * notifyDataSetChanged is how the visible rows are refreshed.
	 */
	private ArrayList<CartItem> goods = new ArrayList<CartItem>();

	/**
	 * Created during construction on the main thread, so every handleMessage call, and with it
	 * every view update, runs on that thread.
	 */
	private CartHandler handler = new CartHandler(ShoppingCartActivity.this);

	private static class CartHandler extends Handler{
		/**
		 * Weak, so queued messages do not keep a destroyed activity in memory; a message arriving
		 * after the activity has been collected is dropped.
		 */
		private final WeakReference<ShoppingCartActivity> activityRef;

		public CartHandler(ShoppingCartActivity activity) {
			activityRef = new WeakReference<ShoppingCartActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(activityRef.get() == null)
				return;

			switch(msg.what){

				// A null result means the load gave nothing back: only the refresh spinner is
				// stopped and the list stays as it was.
				case 3202:
					String result = (String) msg.obj;
					if(result == null){
						if(activityRef.get().listView != null)
							activityRef.get().listView.onRefreshComplete();
						break;
					}
					if(activityRef.get().shippingInfo == null)
						activityRef.get().shippingInfo = new ShippingInfo();
					// A missing or malformed shippingInfo block is only logged; the cart items
					// below are still parsed from the same result.
					try {
						JSONObject shipping = new JSONObject(result).getJSONObject("shippingInfo");
						activityRef.get().shippingInfo.tips = shipping.getString("tips");
						activityRef.get().shippingInfo.freeTotal = shipping.getDouble("free_total");
						// The tips view is shown when the text is non-empty but is never hidden
						// here, so it stays visible once shown.
						if(activityRef.get().shippingInfo.tips != null && !TextUtils.isEmpty(activityRef.get().shippingInfo.tips)){
							activityRef.get().tipsView.setText(activityRef.get().shippingInfo.tips);
							activityRef.get().tipsView.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					ArrayList<CartItem> items = ResponseParser.parseCartList(result);
					if(activityRef.get().listView != null)
						activityRef.get().listView.onRefreshComplete();
					// When parsing fails and gives null, goods, the adapter and the cache are left
					// untouched.
					if(items != null){
						activityRef.get().goods.clear();
						activityRef.get().goods.addAll(items);
						activityRef.get().adapter.notifyDataSetChanged();
						if(activityRef.get().goods.size() == 0) {
							activityRef.get().emptyView.setVisibility(View.VISIBLE);
							activityRef.get().hasGoods = false;
						} else{
							activityRef.get().emptyView.setVisibility(View.GONE);
							activityRef.get().hasGoods = true;
						}
						// The fresh list and totals are pushed into the CartApi cache, which
						// onCreate and onResume read from.
						CartApi.getInstance(activityRef.get()).restoreItems(items);
						String[] ids = ResponseParser.parseCartTotals(result);
						if(ids != null){
							CartApi.getInstance(activityRef.get()).applyAttributes(ids);
						}
						activityRef.get().invalidateOptionsMenu();

						activityRef.get().tipsView.requestFocus();
					}
					break;
				// Successful delete: the item is removed from the local list and from CartApi, and
				// the new totals are merged into the cached totals.
				case 3204:
					activityRef.get().dismissProgress();
					result = (String) msg.obj;
					String[] ids = ResponseParser.parseOrderTotals(result);
					if(ids != null){
						if(activityRef.get().adapter != null){
							// Removal is by object, so this works only while selectedGood is still
							// the instance held in goods.
							activityRef.get().goods.remove(activityRef.get().selectedGood);
							activityRef.get().adapter.notifyDataSetChanged();
							if(activityRef.get().adapter.getCount() == 0) {
								activityRef.get().hasGoods = false;
								activityRef.get().emptyView.setVisibility(View.VISIBLE);
							} else {
								activityRef.get().hasGoods = true;
								activityRef.get().emptyView.setVisibility(View.GONE);
							}
						}
						CartApi.getInstance(activityRef.get()).removeItem(activityRef.get().selectedGood);
						String[] oldIds = CartApi.getInstance(activityRef.get()).getItemIds();
						// The order totals come back as three values that go into slots 0, 2 and 3
						// of the cached totals; slot 1 keeps its old value. For example, totals
						// {"58.00","2","58.00"} leave the cache as {"58.00", old, "2", "58.00"}.
						oldIds[0] = ids[0];
						oldIds[2] = ids[1];
						oldIds[3] = ids[2];
						CartApi.getInstance(activityRef.get()).applyAttributes(oldIds);
						activityRef.get().invalidateOptionsMenu();
						break;
					}else {
						// When no totals can be parsed, the server's error code is mapped to a
						// message through ShopConstants.errorMessages.
						int errorCode = ResponseParser.getErrorCode(result);
						String errorMessage = ShopConstants.errorMessages.get(errorCode);
						activityRef.get().showToast(errorMessage);
					}
					break;
				// Sent by onResult when a delete result has no holder.
				case 2002:
					activityRef.get().showToast(activityRef.get().getString(R.string.delete_shopcart_good_fial));
					activityRef.get().dismissProgress();
					break;
				// Successful quantity edit: the server's values are copied into selectedGood in
				// place, so the row already in goods shows them after notifyDataSetChanged.
				case 3203:
					activityRef.get().dismissProgress();
					result = (String) msg.obj;
					CartItem tem = ResponseParser.parseCartItemUpdate(result);
					if(tem != null){
						activityRef.get().selectedGood.recId = tem.recId;
						activityRef.get().selectedGood.goodsPrice = tem.goodsPrice;
						activityRef.get().selectedGood.goodsNumber = tem.goodsNumber;
						activityRef.get().selectedGood.subtotal = tem.subtotal;
						activityRef.get().adapter.notifyDataSetChanged();
						// The updated item is passed back to CartApi and the order totals are
						// merged with the same slot mapping as the delete case.
						CartApi.getInstance(activityRef.get()).addItem(activityRef.get().selectedGood);
						ids = ResponseParser.parseOrderTotals(result);
						if(ids != null){
							String[] oldIds = CartApi.getInstance(activityRef.get()).getItemIds();
							oldIds[0] = ids[0];
							oldIds[2] = ids[1];
							oldIds[3] = ids[2];
							CartApi.getInstance(activityRef.get()).applyAttributes(oldIds);
						}
						break;
					}else{
						int errorCode = ResponseParser.getErrorCode(result);
						String errorMessage = ShopConstants.errorMessages.get(errorCode);
						activityRef.get().showToast(errorMessage);
					}
					break;
				// Sent by onResult when an edit result has no holder.
				case 2001:
				{
					activityRef.get().showToast(activityRef.get().getString(R.string.edit_shopcart_fial));
					activityRef.get().dismissProgress();
					break;
				}
				// arg1 holds the error code parsed in onResult; 0 means the clear worked, and any
				// other code is shown through the error message table.
				case 3205:
					activityRef.get().dismissProgress();
					if(msg.arg1 == 0){
						activityRef.get().showToast(activityRef.get().getString(R.string.clear_cart_succ));
						CartApi.getInstance(activityRef.get()).clearItems();
						activityRef.get().goods.clear();
						activityRef.get().adapter.notifyDataSetChanged();
						activityRef.get().hasGoods = false;
						activityRef.get().invalidateOptionsMenu();
						activityRef.get().emptyView.setVisibility(View.VISIBLE);
					}else{
						activityRef.get().showToast(ShopConstants.errorMessages.get(msg.arg1));
					}
					break;
				// Sent by onResult when a clear result has no holder.
				case 2003:
					activityRef.get().dismissProgress();
					activityRef.get().showToast(activityRef.get().getString(R.string.clear_cart_fail));
					break;
			}
		}
	}

    /**
     * Opens a dialog for typing a new quantity, prefilled with the current one. The whole text is
     * selected so typing replaces it, and the plus, minus and confirm actions are handled by
     * listener objects that receive the edit field.
     */
    private void showEditNumDialog(int quantity){
		final View dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_goods_num, null);
		final AppCompatEditText editText = (AppCompatEditText)dialogView.findViewById(R.id.cart_single_product_et_num);
		editText.setText(String.valueOf(quantity));
		editText.setSelection(0, editText.length());
		editText.addTextChangedListener(new QuantityTextWatcher(this, editText));
		TextView addButton = (TextView)dialogView.findViewById(R.id.cart_single_product_num_add);
		TextView reduceButton = (TextView)dialogView.findViewById(R.id.cart_single_product_num_reduce);
		addButton.setOnClickListener(new IncrementClickListener(this, editText));
		reduceButton.setOnClickListener(new DecrementClickListener(this, editText));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.edit_num_title)
				.setView(dialogView).setPositiveButton(R.string.confirm, new QuantityConfirmListener(this, editText))
				.setNegativeButton(R.string.cancel, null).show();
	}

	private void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the blocking progress dialog and runs the delete off the main thread. The dialog is
	 * closed by handler case 3204 on a result, or by 2002 when there is none.
	 */
	void deleteGood(String userId, int itemId){
		showProgress();
        TaskExecutor.execute(new CartItemDeleteRunnable(this,userId,itemId));
	}

	/**
	 * Same pattern as deleteGood for a quantity change; handler case 3203 or 2001 closes the
	 * progress dialog.
	 */
	void editGoodsNum(String userId, int itemId, int quantity){
		showProgress();
        TaskExecutor.execute(new CartItemEditRunnable(this,userId,itemId,quantity));
	}

	/**
	 * Finds the views and wires the list: pull to refresh, item clicks and long clicks all go to
	 * this activity.
	 */
	private void initViews(){
		titleView  = (TextView)findViewById(R.id.toolbar_title);
        listView  = (PullToRefreshListView)findViewById( R.id.shoppingCartLV);
		listView.setOnRefreshListener(this);
		((ListView)listView.getRefreshableView()).setOnItemClickListener(this);
		((ListView)listView.getRefreshableView()).setOnItemLongClickListener(this);
		totalPriceView = (TextView) findViewById(R.id.totalPriceSCart);
        settleView = (TextView)findViewById( R.id.settlieAccountsSCart);
		settleView.setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.cart_nodata);
		tipsView = (TextView)findViewById(R.id.tips_tv);
    }

	/**
	 * No progress dialog here; a pull-down load ends when handler case 3202 calls
	 * onRefreshComplete.
	 */
	private void loadCart(){
        TaskExecutor.execute(new CartLoadRunnable(this));
	}

	/**
	 * Shows progress and clears the cart in the background; the outcome arrives as handler case
	 * 3205 or 2003.
	 */
	final void clearCart(){
		showProgress();
        TaskExecutor.execute(new CartClearRunnable(this));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.settlieAccountsSCart:
				Analytics.onEvent(this, "shopcommitOrderpre");
				if(SessionManager.getInstance(this).isLoggedIn()) {
					try {
						// Slot 2 of the cached totals holds the item count shown on the settle
						// button. "0" shows the empty-cart toast and stops. A value that cannot be
						// parsed is ignored and the flow goes on to the shipping check.
						int quantity = Integer.valueOf(CartApi.getInstance(this).getItemIds()[2]);
						if (quantity == 0) {
							Toast.makeText(this, R.string.cart_empty, Toast.LENGTH_SHORT).show();
							break;
						}
					} catch (Exception e) {
					}

					checkShippingTips();
					break;
				}else{
					Intent intent = new Intent();
					intent.setClass(this, UserLoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.cart_single_product_delete:
				int position = (Integer) v.getTag();
				selectedGood = goods.get(position);
				showDeleteDialog();
				break;
			case R.id.cart_single_product_num_reduce:
				position = (Integer) v.getTag();
				adapter.getItem(position);
				selectedGood = goods.get(position);
				// Reducing from 1 asks to delete the item rather than requesting a quantity of 0;
				// from 3 it requests 2.
				if(selectedGood.goodsNumber == 1){
					showDeleteDialog();
				}else{
					editGoodsNum(BaseApplication.userId, selectedGood.recId, selectedGood.goodsNumber-1);
				}
				break;
			case R.id.cart_single_product_et_num:
				position = (Integer) v.getTag();
				selectedGood = goods.get(position);
				showEditNumDialog(selectedGood.goodsNumber);
				break;
			case R.id.cart_single_product_num_add:
				position = (Integer) v.getTag();
				selectedGood = goods.get(position);
				// Adds one to the current quantity, for example 2 becomes a request for 3.
				editGoodsNum(BaseApplication.userId, selectedGood.recId, selectedGood.goodsNumber+1);
				break;
		}
	}

	/**
	 * Decides whether to warn about free shipping before ordering. The warning is skipped when no
	 * shipping info has been loaded or when the "shipping_free_tips" preference, true by default,
	 * has been turned off. The cart total is read from slot 3 of the cached totals. With freeTotal
	 * 99, a total of 80 shows the dialog and a total of 120 goes straight to the order screen. A
	 * total that is missing or cannot be parsed also goes straight to the order screen.
	 */
	private void checkShippingTips(){
		if(shippingInfo == null || !PreferencesHelper.getBoolean(this, "shipping_free_tips", true)){
			startCommitOrder();
		}else{
			try{
				float cartTotal = Float.valueOf(CartApi.getInstance(this).getItemIds()[3]);
				if(cartTotal < shippingInfo.freeTotal){
					final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
					final AppCompatCheckBox checkBox = (AppCompatCheckBox)dialogView.findViewById(R.id.never_ask_again);

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// Both buttons get the "never ask again" checkbox, so either choice can record
					// it.
					builder.setTitle(R.string.tips).setMessage(getString(R.string.shipping_free_tips, shippingInfo.tips, shippingInfo.freeTotal))
							.setPositiveButton(R.string.confirm, new ShippingTipsConfirmListener(this, checkBox))
							.setNegativeButton(R.string.newbie_order_giveup_cancel, new ShippingTipsSaveListener(this, checkBox))
							.setView(dialogView).create().show();
				}else{
					startCommitOrder();
				}
			}catch(Exception e){
				startCommitOrder();
			}
		}
	}

	final void startCommitOrder(){
		Intent intent = new Intent();
		intent.setClass(this, ShoppingCommitOrderActivity.class);
		startActivity(intent);
	}

	/**
	 * One dialog is created and reused. Its window content is replaced with the progress layout
	 * after show() on every call.
	 */
	private void showProgress(){
		if(progressDialog == null){
			progressDialog = new AlertDialog.Builder(this).create();
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
		Window window = progressDialog.getWindow();
		window.setContentView(R.layout.dialog_progress);
		TextView tv = (TextView) window.findViewById(R.id.dialog_content);
		String dialogText = getString(R.string.handleing);
		tv.setText(dialogText);
	}

	public void dismissProgress(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	/**
	 * Built once and shown again on later deletes; callers set selectedGood before calling it.
	 */
	private void showDeleteDialog(){
		if(deleteDialog == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips).setMessage(R.string.delete_item_fromCart)
					.setPositiveButton(R.string.confirm, new RemoveItemClickListener(this))
					.setNegativeButton(R.string.cancel, new CloseDialogListener(this));
			deleteDialog = builder.create();
		}
		deleteDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		initViews();
		titleView.setText(R.string.cart);
		// Shared by every row's thumbnail load in CartAdapter.getView.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.menwoo_main_bg) //设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.menwoo_main_bg)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.menwoo_main_bg)  //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示  EXACTLY :图像将以指定的大小解码
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.build();
		// These three registrations are undone in onDestroy; onResult, both onChanged methods and
		// the order listener depend on them.
		CartApi.getInstance(this).addListener((ResultCallback)this);
		CartApi.getInstance(this).addListener((CartApi.CartListener)this);
		OrderApi.getInstance(this).addListener((OrderApi.Listener) this);
		//restore first
		goods.addAll(CartApi.getInstance(this).getCartItems());
		adapter = new CartAdapter(this, goods);
		listView.setAdapter(adapter);
		// Slot 0 of the cached totals is the displayed total price and slot 2 the count on the
		// settle button, the same slots onChanged(String[]) uses.
		totalPriceView.setText(CartApi.getInstance(this).getItemIds()[0]);
		settleView.setText(getString(R.string.cart_pay, CartApi.getInstance(this).getItemIds()[2]));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if(hasGoods)
			getMenuInflater().inflate(R.menu.menu_shopping_cart, menu);
		return true;
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();		
        CartApi.getInstance(this).removeListener((ResultCallback)this);
		CartApi.getInstance(this).removeListener((CartApi.CartListener)this);
		OrderApi.getInstance(this).removeListener((OrderApi.Listener) this);
        if(goods != null){
        	goods.clear();
            goods = null;
        }
		handler.removeCallbacksAndMessages(null);
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("Jdoe", "onItemClick");
		if(position > 0) {
			CartItem item = (CartItem) goods.get(position-1);
			Intent intent = new Intent();
			intent.setClass(this, ShoppingGoodDetailActivity.class);
			intent.putExtra("GOOD_ID", item.goodsId);
			startActivity(intent);
		}
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		position = position - 1;
		selectedGood = (CartItem) goods.get(position);
		showDeleteDialog();
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_clear_cart: {
				Analytics.onEvent(this, "clear_cart");
				showClearDialog();
				break;
			}
        }
        return super.onOptionsItemSelected(item);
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
		if(adapter != null){
			goods.clear();
			goods.addAll(CartApi.getInstance(this).getCartItems());
			adapter.notifyDataSetChanged();
			loadCart();
		}

		if(goods.size() == 0) {
			hasGoods = false;
			emptyView.setVisibility(View.VISIBLE);
		} else{
			hasGoods = true;
			emptyView.setVisibility(View.GONE);
		}
		invalidateOptionsMenu();
	}

	/**
	 * Built once and reused; its confirm listener receives the activity, which exposes clearCart.
	 */
	private void showClearDialog(){
		if(clearDialog == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips).setMessage(R.string.clear_cart_tips);
			builder.setPositiveButton(R.string.confirm, new CartClearClickListener(this)).setNegativeButton(R.string.cancel, new DialogCancelListener(this));
			clearDialog = builder.create();
		}
		clearDialog.show();
	}


	/**
	 * Works on the same list object as the activity, so it needs no copy or data setter of its
	 * own.
	 */
	private class CartAdapter extends BaseAdapter{

		private ArrayList<CartItem> goods;
		private Context context;

		public CartAdapter(Context context, ArrayList<CartItem> goods){
			this.context = context;
			this.goods = goods;
		}

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index is used as the id; items have no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Click listeners are attached only when a row is created. Recycled rows keep them and
			// only get new position tags below.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.shopping_cart_itme, null);
				holder.reduceButton = (TextView)convertView.findViewById(R.id.cart_single_product_num_reduce);
				holder.addButton = (TextView)convertView.findViewById(R.id.cart_single_product_num_add);
				holder.nameView = (TextView) convertView.findViewById(R.id.cart_product_name);
				holder.attrView = (TextView)convertView.findViewById(R.id.good_attr_tv);
				holder.priceView = (TextView)convertView.findViewById(R.id.cart_single_product_price);
				holder.numberView = (TextView)convertView.findViewById(R.id.cart_single_product_et_num);
				holder.deleteCheckBox = (AppCompatCheckBox)convertView.findViewById(R.id.cart_single_product_delete);
				holder.imageView = (ImageView)convertView.findViewById(R.id.cart_single_product_image);
				holder.saleOutTipsView = (TextView)convertView.findViewById(R.id.sale_out_tips);
				holder.numEditView = convertView.findViewById(R.id.cart_single_product_num_edit);
				convertView.setTag(holder);
				// With the count field not focusable, a tap reaches onClick, which opens the
				// quantity dialog instead of editing the field in place.
				holder.numberView.setFocusable(false);
				holder.reduceButton.setOnClickListener(ShoppingCartActivity.this);
				holder.addButton.setOnClickListener(ShoppingCartActivity.this);
				holder.deleteCheckBox.setOnClickListener(ShoppingCartActivity.this);
				holder.numberView.setOnClickListener(ShoppingCartActivity.this);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// recycled rows must carry the position they now show
			holder.reduceButton.setTag(position);
			holder.addButton.setTag(position);
			holder.deleteCheckBox.setTag(position);
			holder.numberView.setTag(position);

			CartItem item = goods.get(position);
			holder.nameView.setText(item.goodsName);
			holder.priceView.setText(item.goodsPrice);
			if(!TextUtils.isEmpty(item.goodsAttr)) {
				// goodsAttr is a JSON array of strings, and each entry is cut at its first '[' and
				// trimmed. ["Color [red]", "Size"] becomes "Color\tSize\t". When the JSON cannot
				// be parsed, the view keeps whatever it showed before.
				try {
					JSONArray jsonArray = new JSONArray(item.goodsAttr);
					int size = jsonArray.length();
					String content = "";
					for(int i = 0; i < size; i++){
						String att = jsonArray.getString(i).split("\\[")[0].trim();
						content += att + "\t";
					}
					holder.attrView.setVisibility(View.VISIBLE);
					holder.attrView.setText(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				holder.attrView.setVisibility(View.GONE);
			}
			holder.numberView.setText("" + item.goodsNumber);
			// A row can be edited only when it is in stock and on sale. Otherwise the quantity
			// controls are hidden, and the tip reads out of stock when stock is 0 or less, or not
			// on sale when stock remains.
			if(item.goodsStore>0&&item.isOnSale!=0){
				holder.nameView.setTextColor(getResources().getColor(R.color.cart_color_252525));
				holder.priceView.setTextColor(getResources().getColor(R.color.cart_color_252525));
				holder.attrView.setTextColor(getResources().getColor(R.color.cart_color_252525));
				holder.numEditView.setVisibility(View.VISIBLE);
				holder.saleOutTipsView.setVisibility(View.GONE);
			}else{
				holder.numEditView.setVisibility(View.GONE);
				holder.saleOutTipsView.setVisibility(View.VISIBLE);
				if(item.goodsStore<=0){
					holder.saleOutTipsView.setText(R.string.oos);
				}else{
					holder.saleOutTipsView.setText(R.string.goods_none_sale);
				}
				holder.nameView.setTextColor(getResources().getColor(R.color.cart_item_background_gap_color));
				holder.priceView.setTextColor(getResources().getColor(R.color.cart_item_background_gap_color));
				holder.attrView.setTextColor(getResources().getColor(R.color.cart_item_background_gap_color));
			}

			ImageLoader.getInstance().displayImage(item.goodsThumb, holder.imageView, imageOptions);
			return convertView;
		}

		private class ViewHolder{
			public TextView reduceButton;
			public TextView addButton;
			public TextView nameView;
			public TextView attrView;
			public TextView priceView;
			public TextView numberView;
			public AppCompatCheckBox deleteCheckBox;
			public ImageView imageView;
			public TextView saleOutTipsView;
			public View numEditView;

		}
	}

	@Override
	public void onResult(int what, TaskHolder holder) {
		switch(what){
			// A load with no holder sends an empty message, and the list keeps its current contents.
			case 3202:
				if(holder != null) {
					Message msg = handler.obtainMessage();
					msg.what = 3202;
					msg.obj = holder.name;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(3202);
				}
				break;
			case 3203:
				if(holder != null) {
					Message msg = handler.obtainMessage();
					msg.what = 3203;
					msg.obj = holder.name;
					handler.sendMessage(msg);
				} else{
					handler.sendEmptyMessage(2001);
				}
				break;
			case 3204:
				if(holder != null){
					Message msg = handler.obtainMessage();
					msg.what = 3204;
					msg.obj = holder.name;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(2002);
				}
				break;
			case 3205:
				if(holder != null) {
					Message msg = handler.obtainMessage();
					msg.what = 3205;
					// Only the parsed error code goes into the message; the handler treats 0 as
					// success.
					msg.arg1 = ResponseParser.getErrorCode(holder.name);
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(2003);
				}
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadCart();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onChanged(String[] attr) {
		totalPriceView.setText(attr[0]);
		settleView.setText(getString(R.string.cart_pay, attr[2]));
	}

	@Override
	public void onChanged() {
		finish();
	}
}
