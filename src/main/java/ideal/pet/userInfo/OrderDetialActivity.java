/*
 * Shows one order's full detail, lets the user pay, cancel or confirm receipt of it, and keeps the
 * screen in step with the server's answers. onCreate reads the order id and starts a background
 * query. Results arrive through the onResult callbacks, which turn them into Message objects for
 * OrderHandler. OrderHandler updates the shared order, hongbao and goodsInfoList fields, then
 * redraws through showOrder and updateButtons. On leaving, the possibly changed order and
 * handlePosition are sent back to the caller as the activity result.
 */
package ideal.pet.userInfo;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.OrderApi;
import com.welvaNex.ShopApi;
import com.welvaNex.model2.CartGoods;
import com.welvaNex.model2.OrderDetail;
import com.welvaNex.model2.PayInfo;
import com.welvaNex.parser.OrderJsonParser;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.activity.WebViewActivity;
import ideal.pet.api.AreaDao;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.share.ShareContent;
import ideal.pet.share.ShareHelper;
import ideal.pet.shopping.OrderGoodsAdapter;
import ideal.pet.shopping.ui.FlowGoodListActivity;
import ideal.pet.shopping.ui.ShoppingGoodDetailActivity;
import ideal.pet.thirdparty.WeChat.WeChatPay;
import ideal.pet.thirdparty.b.AliPayResult;
import ideal.pet.thirdparty.b.AlipayHelper;
import ideal.view.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetialActivity extends DialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback, WeChatPay.PayCallback, AlipayHelper.PayResultListener {
	private ImageView hongbaoView;
	private TextView progressView;
	private ScrollView rootLayout;
	private TextView statusView;
	private TextView orderSnView;
	private TextView payPriceView;
	private TextView goodsPriceView;
	private TextView expressPriceView;
	private TextView surplusPriceView;
	private TextView walletPriceView;
	private TextView bonusPriceView;
	private TextView nameView;
	private TextView telephoneView;
	private TextView addressView;
	private TextView paymentView;
	private TextView expressageView;

	private TextView orderNoteView;
	private TextView invoiceNoView;
	private TextView invoiceNameView;
	private TextView payButton;
	private TextView actionButton;
	private String orderId = "";
	private OrderDetail order;
	private AlertDialog loadingDialog;
	private MyListView goodsList;

	private ArrayList<CartGoods> goodsInfoList = new ArrayList<CartGoods>();

	private LinearLayout goodsLayout;
	private TextView goodsMoreView;
	private OrderGoodsAdapter goodsAdapter;
	private ProgressBar loadingBar;
	/**
	 * Row index supplied by the caller under "handlePostion"; -1 when absent. It is returned
	 * unchanged on exit, and onResult(int) only applies a local payment update when it is not -1.
	 */
	private int handlePosition = -1;
	/**
	 * 2 when the order's deliveryStatus is 2, otherwise 1. It is passed to the goods adapter as
	 * its page mode and to FlowGoodListActivity as "TYPE".
	 */
	private int orderType = 1;
	/**
	 * Share content for the red-packet button. It is written inside onResult(int, TaskHolder)
	 * before the matching message is posted, and read by showOrder, updateButtons and the
	 * order_hongbao click.
	 */
	private ShareContent hongbao = null;

	private OrderHandler handler = new OrderHandler(this);

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a finished
	 * activity alive. The single null check at the top covers every case, and each case then calls
	 * activityRef.get() again on each use.
	 */
	private static class OrderHandler extends Handler {

		private final WeakReference<OrderDetialActivity> activityRef;

		public OrderHandler(OrderDetialActivity activity) {
			this.activityRef = new WeakReference<OrderDetialActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() == null) return;
			switch (msg.what) {
				case GET_ORDER_DONE: {
					// arg1 carries the server error code and obj the parsed OrderDetail, which is
					// only set when the code is 0.
					int errorCode = msg.arg1;
					activityRef.get().loadingBar.setVisibility(View.GONE);
					if (errorCode == 0) {
						activityRef.get().progressView.setVisibility(View.GONE);
						OrderDetail order = (OrderDetail) msg.obj;
						if (order != null) {
							activityRef.get().rootLayout.setVisibility(View.VISIBLE);
							activityRef.get().progressView.setVisibility(View.GONE);
							activityRef.get().showOrder(order);
						} else {
							activityRef.get().progressView.setVisibility(View.VISIBLE);
						}
					} else {
						activityRef.get().showToast(ShopConstants.errorMessages.get(errorCode));
						activityRef.get().progressView.setVisibility(View.VISIBLE);
					}
					break;
				}
				case GET_ORDER_FAIL: {
					activityRef.get().loadingBar.setVisibility(View.GONE);
					activityRef.get().progressView.setVisibility(View.VISIBLE);
					break;
				}

				// The order's action at the time of the request decides the local update.
				// Cancelling sets orderStatus to 2 and takes its label from orderStatusNames.
				// Confirming sets deliveryStatus to 2 and switches action to "comment_order",
				// which updateButtons treats as no button.
				case COMMIT_ORDER_DONE: {
					activityRef.get().hideProgress();
					int errorCode = msg.arg1;
					if (errorCode == 0) {
						if (activityRef.get().order.action.equals("cannel_order")) {
							activityRef.get().showToast(activityRef.get().getString(R.string.cancel_order_succ));
							activityRef.get().order.orderStatus = 2;
							activityRef.get().order.action = "";
							activityRef.get().order.statusText = ShopConstants.orderStatusNames
								.get(2);
						} else if (activityRef.get().order.action.equals("affirm_received")) {
							activityRef.get().showToast(activityRef.get().getString(R.string.confirm_order_succ));
							activityRef.get().order.deliveryStatus = 2;
							activityRef.get().order.action = "comment_order";
						}

						activityRef.get().showOrder(activityRef.get().order);
					} else {
						activityRef.get().showToast(ShopConstants.errorMessages.get(errorCode));
					}
					break;
				}

				case COMMIT_ORDER_FAIL: {
					activityRef.get().hideProgress();
					activityRef.get().showToast(activityRef.get().getString(R.string.dofail));
					break;
				}

				case SHOW_UNKOWN_FAIL: {
					activityRef.get().hideProgress();
					activityRef.get().showToast(activityRef.get().getString(R.string.pay_fail));
					break;
				}
				// obj is the raw response string. payCode "alipay_mobile" starts Alipay, and any
				// other code is cast to WeChat parameters. A null PayInfo ends the case with no
				// message.
				case PAY_ORDER_DONE: {
					activityRef.get().hideProgress();
					String response = (String) msg.obj;
					int errorCode = ResponseParser.getErrorCode(response);
					if (errorCode == 0) {
						PayInfo payInfo = OrderJsonParser.parsePaymentInfo(response);
						if (payInfo != null) {
							if (payInfo.payCode.equals("alipay_mobile")) {
								PayInfo.AliPayParams alipayParams = (PayInfo.AliPayParams) payInfo.params;
								AlipayHelper.getInstance(activityRef.get()).setListener(activityRef.get());
								AlipayHelper.getInstance(activityRef.get())
									.pay(alipayParams.orderInfo, alipayParams.sign);
							} else {
								PayInfo.WeChatPayInfo weixinPay = (PayInfo.WeChatPayInfo) payInfo.params;
								try {
									WeChatPay.getInstance(activityRef.get())
										.pay(weixinPay.appId, weixinPay.partnerId, weixinPay.prepayId,
											weixinPay.packageValue, weixinPay.nonceStr, weixinPay.timeStamp,
											weixinPay.sign);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						activityRef.get().showToast(activityRef.get().getString(R.string.pay_fail));
					}
					break;
				}

				// obj may be null when the task failed, so the adapter's progress is hidden before
				// that check. The item at the adapter's selected position is marked commented. For
				// example, with 3 items of which 2 are already commented, commenting the third
				// makes hasUncommentedGoods return 1, so action is cleared.
				case CHECK_COMMENT_DONE: {
					TaskHolder result = (TaskHolder) msg.obj;
					if (activityRef.get().goodsAdapter != null) {
						activityRef.get().goodsAdapter.hideProgress();
					}
					if (result == null) {
						activityRef.get()
							.showToast(activityRef.get().getString(R.string.commit_comment_fial));
						return;
					}
					int errorCode = ResponseParser.getErrorCode(result.name);
					if (errorCode == 0) {
						activityRef.get()
							.showToast(activityRef.get().getString(R.string.commit_comment_succ));
						if (activityRef.get().goodsAdapter != null) {
							int currentPosition = activityRef.get().goodsAdapter.getSelectedPosition();
							activityRef.get().goodsInfoList.get(currentPosition).commented = 1;
							int hasUncommented = activityRef.get().hasUncommentedGoods();
							activityRef.get().order.commentStatus = hasUncommented;
							if (hasUncommented == 1) {
								//所有商品都已评价
								activityRef.get().order.action = "";
							} else {
								activityRef.get().order.action = "comment_order";
							}

							activityRef.get().goodsAdapter.notifyDataSetChanged();
						}
					} else {
						activityRef.get()
							.showToast(activityRef.get().getString(R.string.commit_comment_fial));
					}
					break;
				}

				case ALI_PAY_RESULT: {
					// arg1 is the payType passed to onResult(int, String). Type 1 carries a raw
					// Alipay result to parse, type 2 a check message shown as is, and other values
					// are ignored.
					switch (msg.arg1) {
						case 1: {
							AliPayResult payResult = new AliPayResult((String) msg.obj);

							// 获取交易状态码
							payResult.parse();
							String resultStatus = payResult.getResultStatus();
							// 判断resultStatus 为9000则代表支付成功
							if (TextUtils.equals(resultStatus, "9000")) {
								Toast.makeText(activityRef.get(), "支付成功",
									Toast.LENGTH_SHORT).show();
								// The order is changed locally rather than re-queried, and the
								// red-packet dialog is offered right after.
								activityRef.get().resetOrderToUnpaid();
								activityRef.get().showHongbaoDialog(activityRef.get().hongbao, false);

							} else if (TextUtils.equals(resultStatus, "8000")) {
								Toast.makeText(activityRef.get(), "支付结果确认中",
									Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(activityRef.get(), "支付失败", Toast.LENGTH_SHORT)
									.show();
							}
							break;
						}

						case 2: {
							Toast.makeText(activityRef.get(), "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
								.show();
							break;
						}

					}
					break;
				}

			}
		}
	}

	/**
	 * Message "what" codes used by OrderHandler. They only need to differ from each other.
	 */
	private final static int GET_ORDER_DONE = 6002;
	private final static int GET_ORDER_FAIL = 6001;
	private final static int SHOW_UNKOWN_FAIL = 6006;
	private final static int COMMIT_ORDER_FAIL = 6003;
	private final static int COMMIT_ORDER_DONE = 6004;
	private final static int CHECK_COMMENT_DONE = 6005;
	private final static int PAY_ORDER_DONE = 6007;
	private final static int ALI_PAY_RESULT = 6008;

	// 1 when every item has been commented, otherwise 0
	private int hasUncommentedGoods() {
		for (CartGoods cartGoods : goodsInfoList) {
			if (cartGoods.commented == 0) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Stores the order as the current one, redraws buttons and all fields, and reparses the goods
	 * list. The red packet is shown only when one was loaded, payStatus is 2, and orderStatus is
	 * neither 2 nor 3.
	 */
	private void showOrder(OrderDetail order) {
		if (hongbao != null && order.payStatus == 2 && (order.orderStatus != 2 && order.orderStatus != 3)) {
			hongbaoView.setVisibility(View.VISIBLE);
			hongbaoView.setOnClickListener(this);
		} else {
			hongbaoView.setVisibility(View.GONE);
		}
		this.order = order;
		updateButtons(order);
		if (order.deliveryStatus == 2) {
			orderType = 2;
		} else {
			orderType = 1;
		}
		orderSnView.setText(order.orderSn);
		payPriceView.setText(order.formattedOrderAmount);
		goodsPriceView.setText(order.formattedGoodsAmount);
		expressPriceView.setText(order.formattedShippingFee);
		bonusPriceView.setText(order.formattedBonus);
		walletPriceView.setText(order.formattedIntegralMoney);
		surplusPriceView.setText(order.formattedSurplus);
		nameView.setText(order.consignee);
		telephoneView.setText(order.mobile);

		// Parts are joined with single spaces. For example, province "A", no matching city,
		// district "C" and address "X" give "A C X". A missing province leaves a leading space.
		String address = "";
		StatusItem province = AreaDao.getInstance(this).getAreaById(order.province);
		if (province != null) {
			address = province.title;
		}
		StatusItem city = AreaDao.getInstance(this).getAreaById(order.city);
		if (city != null) {
			address += " " + city.title;
		}
		StatusItem district = AreaDao.getInstance(this).getAreaById(order.district);
		if (district != null) {
			address += " " + district.title;
		}
		address += " " + order.address;
		addressView.setText(address);

		paymentView.setText(order.payName);
		expressageView.setText(order.shippingName);
		// Empty postscript, invoice number or invoice name leave the view's previous text in place
		// instead of clearing it.
		if (!TextUtils.isEmpty(order.postscript)) {
			orderNoteView.setText(order.postscript);
		}

		if (!TextUtils.isEmpty(order.invoiceNo)) {
			invoiceNoView.setText(order.invoiceNo);
			invoiceNoView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			invoiceNoView.getPaint().setAntiAlias(true);//抗锯齿
			invoiceNoView.setOnClickListener(this);
		}
		if (!TextUtils.isEmpty(order.invoiceName)) {
			invoiceNameView.setText(order.invoiceName);
		}
		// order.goodsList is a JSON array string, and entries that parse to null are skipped. If
		// the string is not a valid array, the constructor throws before clear(), so the earlier
		// items stay. A failure mid-loop leaves a partial list.
		try {
			JSONArray tmpArray = new JSONArray(order.goodsList);
			goodsInfoList.clear();
			int size = tmpArray.length();
			for (int i = 0; i < size; i++) {
				CartGoods cg = OrderJsonParser.parseCartGoods(tmpArray.getString(i));
				if (cg != null) goodsInfoList.add(cg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (goodsAdapter != null) {
			goodsAdapter.setPageMode(orderType);
			goodsAdapter.notifyDataSetChanged();
		}

		// With more than 3 items the "more" label shows, and goodsLayout becomes clickable to open
		// FlowGoodListActivity.
		if (goodsInfoList.size() > 3) {
			goodsMoreView.setVisibility(View.VISIBLE);
			goodsLayout.setClickable(true);
		} else {
			goodsMoreView.setVisibility(View.GONE);
			goodsLayout.setClickable(false);
		}
	}

	private void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the loading bar, hides the retry text, and runs OrderDetailQueryTask. It is used on
	 * create and when the retry text is tapped.
	 */
	private void payOrder(String uid, String orderId) {
		loadingBar.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		TaskExecutor.execute(new OrderDetailQueryTask(this, uid, orderId));
	}

	/**
	 * Runs OrderDetailUpdateTask with the given payment code. It is used by the pay button with
	 * "weixin3" or "alipay_mobile".
	 */
	private void cancelOrConfirmOrder(String uid, String orderId, String payCode) {
		TaskExecutor.execute(new OrderDetailUpdateTask(this, uid, orderId, payCode));
	}

	// Marks the order as paid and clears the pending action
	private void resetOrderToUnpaid() {
		order.payStatus = 2;
		order.orderStatus = 1;
		order.action = "";
		updateButtons(order);
	}

	/**
	 * orderStatus 2 or 3 hides both buttons and shows the server's statusText. Otherwise the
	 * status text follows payStatus, and the pay button shows only when payStatus is 0. The action
	 * button is decided afterwards from the action string alone, so it can reappear even for
	 * status 2 or 3.
	 */
	private void updateButtons(OrderDetail order) {
		if (order.orderStatus == 2
			|| order.orderStatus == 3) {
			actionButton.setVisibility(View.GONE);
			payButton.setVisibility(View.GONE);
			statusView.setText(order.statusText);
		} else {
			if (hongbao != null && order.payStatus == 2) {
				hongbaoView.setVisibility(View.VISIBLE);
				hongbaoView.setOnClickListener(this);
			} else {
				hongbaoView.setVisibility(View.GONE);
			}
			if (order.payStatus == 2) {
				if (order.orderStatus == 0) {
					statusView.setText(R.string.order_status_waitconfirm);
				} else {
					statusView.setText(ShopConstants.deliveryStatusNames.get(order.deliveryStatus));
				}

			} else {
				statusView.setText(R.string.order_status_paynone);
			}
			if (order.payStatus != 0) {
				payButton.setVisibility(View.GONE);
			} else {
				payButton.setVisibility(View.VISIBLE);
			}
		}
		if (order.action.equals("affirm_received")) {
			//已收货
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.affirm_order);
		} else if (order.action.equals("cannel_order")) {
			//取消订单
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.cancel_order);
		} else {
			actionButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the blocking dialog, which is dismissed by the COMMIT_ORDER handler cases, then runs
	 * OrderDetailActionTask with the order's current action.
	 */
	private void commitComment(String uid, String orderId, String action) {
		showProgress();
		TaskExecutor.execute(new OrderDetailActionTask(this, uid, orderId, action));
	}

	private void findViews() {
		hongbaoView = (ImageView) findViewById(R.id.order_hongbao);
		progressView = (TextView) findViewById(R.id.progresss);
		rootLayout = (ScrollView) findViewById(R.id.rootLayout);
		rootLayout.setVisibility(View.GONE);
		progressView.setOnClickListener(this);
		statusView = (TextView) findViewById(R.id.order_status);
		orderSnView = (TextView) findViewById(R.id.order_sn);
		payPriceView = (TextView) findViewById(R.id.topayprice);
		goodsPriceView = (TextView) findViewById(R.id.goodsprice);
		expressPriceView = (TextView) findViewById(R.id.expressageprice);
		surplusPriceView = (TextView) findViewById(R.id.surplusprice);
		bonusPriceView = (TextView) findViewById(R.id.bonusprice);
		walletPriceView = (TextView) findViewById(R.id.wowoBiprice);
		nameView = (TextView) findViewById(R.id.name);
		telephoneView = (TextView) findViewById(R.id.telephone);
		addressView = (TextView) findViewById(R.id.address);
		paymentView = (TextView) findViewById(R.id.payment);
		expressageView = (TextView) findViewById(R.id.expressage);
		orderNoteView = (TextView) findViewById(R.id.orderNote);
		payButton = (TextView) findViewById(R.id.btn_order_pay);
		actionButton = (TextView) findViewById(R.id.btn_order_action);
		payButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		invoiceNoView = (TextView) findViewById(R.id.invoice_no);
		invoiceNameView = (TextView) findViewById(R.id.invoice_name);
		goodsMoreView = (TextView) findViewById(R.id.goods_more);
		goodsLayout = (LinearLayout) findViewById(R.id.layout3);
		goodsLayout.setOnClickListener(this);
		goodsList = (MyListView) findViewById(R.id.goods_list);
		goodsList.setOnItemClickListener(this);
		goodsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (goodsAdapter == null) {
			goodsAdapter = new OrderGoodsAdapter(this, goodsInfoList, 1,
				1);
		}
		goodsList.setAdapter(goodsAdapter);
		findViewById(R.id.shippingDetail_layout).setOnClickListener(this);

		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
	}

	/**
	 * The dialog is reused across calls. Its content view is replaced after show(), because the
	 * AlertDialog installs its own layout when first shown.
	 */
	private void showProgress() {
		if (loadingDialog == null) {
			loadingDialog = new AlertDialog.Builder(this).create();
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
		Window window = loadingDialog.getWindow();
		window.setContentView(R.layout.dialog_progress);
		TextView dialogContent = (TextView) window.findViewById(R.id.dialog_content);
		dialogContent.setText(getString(R.string.handleing));
	}

	private void hideProgress() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * WeChat payment callback. A result of 0 updates the order locally only when the screen was
	 * opened with a row index.
	 */
	@Override
	public void onResult(int result) {
		Log.d("OrderTrace", "OnWechatpayListenerCallBack:" + result);
		showPayResult(hongbao,result, false);
		if (result == 0 && handlePosition != -1) {
			resetOrderToUnpaid();
		}
	}

	/**
	 * Turns each task result into a handler message, so views are only touched on the handler's
	 * looper. hongbao, however, is assigned here directly before posting.
	 */
	@Override
	public void onResult(int taskId, TaskHolder holder) {
		switch (taskId) {
			case 3304:
				if (holder == null) {
					handler.sendEmptyMessage(GET_ORDER_FAIL);
				} else {
					int errorCode = ResponseParser.getErrorCode(holder.name);
					Message msg = handler.obtainMessage();
					msg.what = GET_ORDER_DONE;
					msg.arg1 = errorCode;
					if (errorCode == 0) {
						OrderDetail order = ResponseParser.parseOrderDetail(holder.name);
						msg.obj = order;
						try {
							JSONObject response = new JSONObject(holder.name);
							// For the detail response the red packet sits under "content". A parse
							// error clears it.
							JSONObject content = response.getJSONObject("content");
							if (content.has("hongbao")) {
								hongbao = JsonParser.parseShareInfo(content.getString("hongbao"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							hongbao = null;
						}
					}
					handler.sendMessage(msg);
				}
				break;
			case 3305:
				if (holder == null) {
					handler.sendEmptyMessage(COMMIT_ORDER_FAIL);
				} else {
					int errorCode = ResponseParser.getErrorCode(holder.name);
					Message msg = handler.obtainMessage();
					msg.what = COMMIT_ORDER_DONE;
					msg.arg1 = errorCode;
					handler.sendMessage(msg);
				}
				break;
			case 3408: {
				// The holder is forwarded even when null, and the CHECK_COMMENT_DONE case handles
				// null itself.
				Message msg = handler.obtainMessage(CHECK_COMMENT_DONE);
				msg.obj = holder;
				handler.sendMessage(msg);
				break;
			}
			case 3306: {
				if (holder == null) {
					handler.sendEmptyMessage(SHOW_UNKOWN_FAIL);
				} else {
					try {
						JSONObject response = new JSONObject(holder.name);
						// Here the red packet is read from the top level of the response, and a
						// parse error leaves the previous value.
						if (response.has("hongbao")) {
							hongbao = JsonParser.parseShareInfo(response.getString("hongbao"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					msg.what = PAY_ORDER_DONE;
					msg.obj = holder.name;
					handler.sendMessage(msg);
				}
			}
			break;
		}
	}

	@Override
	public void onResult(int payType, String response) {
		Message msg = handler.obtainMessage();
		msg.what = ALI_PAY_RESULT;
		msg.arg1 = payType;
		msg.obj = response;
		handler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("OrderTrace", "########onActivityResult:");
		// 60098 is the request code used when opening FlowGoodListActivity. On RESULT_OK the list
		// is replaced by the "GOODS_LIST" extra it returns.
		if (requestCode == 60098 && resultCode == RESULT_OK) {
			goodsInfoList.clear();
			goodsInfoList.addAll((ArrayList<CartGoods>) data.getSerializableExtra("GOODS_LIST"));
			Log.d("OrderTrace", "mGoodsInfoList:" + goodsInfoList.size());
			if (goodsInfoList != null && goodsAdapter != null) {
				goodsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Returns the current order, which may be null if loading never succeeded, together with
		// the row index. The home button in onOptionsItemSelected returns the same pair.
		Intent data = new Intent();
		data.putExtra("OrderDetailInfo", order);
		data.putExtra("HandlePostion", handlePosition);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.progresss:
				// Tapping the retry text repeats the detail query.
				payOrder(BaseApplication.userId, orderId);
				break;

			case R.id.invoice_no:
				Analytics.onEvent(OrderDetialActivity.this, "CheckShippingDetail");
				if (!TextUtils.isEmpty(order.invoiceNo)) {
					Intent invoiceIntent = new Intent(this, WebViewActivity.class);
					invoiceIntent.putExtra("web_title", getString(R.string.shipping_info));
					invoiceIntent.putExtra("update_title", false);
					invoiceIntent.putExtra("web_url",
						"http://m.kuaidi100.com/index_all.html?type=" + order.invoiceCode
							+ "&postid=" + order.invoiceNo);
					startActivity(invoiceIntent);
				}
				break;
			case R.id.btn_order_pay:
				Analytics.onEvent(OrderDetialActivity.this,"order_pay_on_orderDetail");
				if (order != null) {
					// payId "5" selects WeChat, with the listener registered before the request so
					// onResult(int) reaches this activity. Every other payId uses Alipay. A null
					// order shows the payment-failed toast.
					if (order.payId.equals("5")) {
						try {
							WeChatPay.getInstance(this).setListener(this);
							cancelOrConfirmOrder(BaseApplication.userId, order.orderId, "weixin3");
						} catch (Exception e) {
							e.printStackTrace();
							showToast(e.getMessage());
						}
					} else {
						cancelOrConfirmOrder(BaseApplication.userId, order.orderId, "alipay_mobile");
					}
				} else {
					handler.sendEmptyMessage(SHOW_UNKOWN_FAIL);
				}
				break;
			case R.id.btn_order_action:
				// Only the cancel and confirm actions are submitted. Other action values do
				// nothing.
				if (order != null && (order.action.equals("cannel_order") || order.action.equals("affirm_received"))) {
					commitComment(BaseApplication.userId, order.orderId, order.action);
				}
				break;
			case R.id.layout3:
				Intent intent = new Intent();
				intent.setClass(this, FlowGoodListActivity.class);
				intent.putExtra("GOODS_LIST", goodsInfoList);
				intent.putExtra("TYPE", orderType);
				startActivityForResult(intent, 60098);
				break;
			case R.id.order_hongbao:
				if (hongbao != null) {
					ShareHelper shareHelper = new ShareHelper(this);
					shareHelper.setShareContent(hongbao.title,hongbao.content,hongbao.linkUrl,hongbao.imageUrl);
					shareHelper.showShareDialog();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Registers for task results here. onDestroy removes both registrations.
		OrderApi.getInstance(this).addListener(this);
		ShopApi.getInstance().addListener(this);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		findViews();
		orderId = getIntent().getStringExtra("order_id");
		handlePosition = getIntent().getIntExtra("handlePostion", -1);
		payOrder(BaseApplication.userId, orderId);
	}

	@Override
	protected void onDestroy() {
		OrderApi.getInstance(this).removeListener(this);
		ShopApi.getInstance().removeListener(this);
		// Drops pending handler messages, so no handler case runs on a destroyed activity.
		if (goodsInfoList != null) {
			goodsInfoList.clear();
			goodsInfoList = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the product page for the tapped item, passing its goodsId as a string.
		CartGoods cartGoods = goodsInfoList.get(position);
		Intent intent = new Intent();
		intent.setClass(this, ShoppingGoodDetailActivity.class);
		intent.putExtra("GOOD_ID", cartGoods.goodsId + "");
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent data = new Intent();
			data.putExtra("OrderDetailInfo", order);
			data.putExtra("HandlePostion", handlePosition);
			setResult(RESULT_OK, data);
			finish();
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
	}

}
