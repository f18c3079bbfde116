/*
 * Shows the signed-in user's orders in a paged pull-to-refresh list, filtered by five checkboxes,
 * and lets the user cancel, confirm receipt, comment, pay or track the parcel of an order. Each
 * request runs as a task on TaskExecutor, and its result comes back through one of the onResult
 * callbacks. These turn results into numbered messages for OrderHandler, which updates the shared
 * orders list and refreshes the adapter. pageIndex, pageCount and currentStatus describe the page
 * and filter being shown. selectedPosition and currentAction record which row a pending action or
 * payment belongs to: they are set when a row button is pressed and read when the answer arrives.
 */
package ideal.pet.userInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaNex.OrderApi;
import com.welvaNex.model2.CartGoods;
import com.welvaNex.model2.OrderDetail;
import com.welvaNex.model2.OrderItem;
import com.welvaNex.model2.PayInfo;
import com.welvaNex.parser.OrderJsonParser;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.activity.WebViewActivity;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.share.ShareContent;
import ideal.pet.shopping.ui.FlowGoodListActivity;
import ideal.pet.thirdparty.WeChat.WeChatPay;
import ideal.pet.thirdparty.b.AliPayResult;
import ideal.pet.thirdparty.b.AlipayHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own row buttons, filter checkboxes, pull gestures, task results and
 * both payment callbacks, so every event ends up in one of the methods below.
 */
public class OrderListActivity extends DialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback,
        WeChatPay.PayCallback, AlipayHelper.PayResultListener {

    /**
     * Pull-to-refresh wrapper around the order ListView; pull down reloads page one and pull up
     * asks for the next page.
     */
    private PullToRefreshListView orderList;
    /**
     * Rows currently shown; the adapter holds this same list object, so changes show after
     * notifyDataSetChanged. Set to null in onDestroy.
     */
    private ArrayList<OrderItem> orders = new ArrayList<>();
    private OrderAdapter adapter;
    private DisplayImageOptions imageOptions;
    /**
     * One-based page of the last request. onResult(int, TaskHolder) overwrites it from the
     * server's page info, and failure paths step it back.
     */
    private int pageIndex = 1;
    /**
     * Total page count from the last successful list response; onPullUpToRefresh compares
     * pageIndex against it.
     */
    private int pageCount = 1;
    private AlertDialog loadingDialog;

    /**
     * Created with the activity; every task result is routed through it before touching views or
     * the list.
     */
    private OrderHandler handler = new OrderHandler(this);
    private CheckBox allCheckBox;
    private CheckBox noPayCheckBox;
    private CheckBox handlingCheckBox;
    private CheckBox finishCheckBox;
    private CheckBox cancelCheckBox;
    /**
     * Row index of the last pressed action, pay or tracking button; stays -1 until one is pressed.
     * The 5005 result, markOrderPaid and the comment result index orders with it.
     */
    private int selectedPosition = -1;
    /**
     * The pressed row's action string, saved so the 5005 result knows whether a cancel or a
     * receipt confirmation succeeded.
     */
    private String currentAction = "";
    private TextView emptyView;
    private ProgressBar loadingBar;
    /**
     * Red-packet share data parsed from the last payment-request response. It is kept after later
     * requests that lack one and is shown after a successful payment.
     */
    private ShareContent redPacket;

    /**
     * A null status means no filter; it is passed as the orderStatus argument of the list request.
     */
    private static final String NO_FILTER = null;

    /**
     * Filter of the checked box. Only NO_FILTER or one of the four string literals in
     * onCheckedChanged is ever assigned.
     */
    private String currentStatus = NO_FILTER;

    /**
     * Builds the dialog once and reuses it. The custom layout is set after show() on every call,
     * because an AlertDialog installs its own content when it is first shown.
     */
    private void showProgress() {
        if (loadingDialog == null) {
            loadingDialog = new AlertDialog.Builder(this).create();
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
        Window window = loadingDialog.getWindow();
        window.setContentView(R.layout.dialog_progress);
        TextView tv = (TextView) window.findViewById(R.id.dialog_content);
        tv.setText(getString(R.string.handleing));

    }

    /**
     * Short toast on this activity; a null message from an unmapped error code is passed on as is.
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The progress dialog stays up until the 5004 or 5005 message hides it.
     */
    private void operateOrder(String userId, String orderId, String action){
        showProgress();
        TaskExecutor.execute(new OrderListActionTask(this, userId, orderId, action));
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Each message code is produced by one of the onResult methods.
     */
    private static class OrderHandler extends Handler {

        private final WeakReference<OrderListActivity> activityRef;

        public OrderHandler(OrderListActivity activity) {
            activityRef = new WeakReference<OrderListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After onDestroy the list is null, so any message still delivered is dropped here.
            if (activityRef.get() == null || activityRef.get().orders == null) {
                return;
            }
            int resultCode;
            switch (msg.what) {
                // List request failed with no response. The empty-state text appears only if
                // nothing is on screen yet. The page index is stepped back so the next pull-up
                // asks for the same page again: failing on page 3 leaves pageIndex at 2, and the
                // next pull-up requests 3.
                case 5001:
                    if (activityRef.get().orders.size() == 0) {
                        activityRef.get().loadingBar.setVisibility(View.GONE);
                        activityRef.get().emptyView.setVisibility(View.VISIBLE);
                        activityRef.get().emptyView.setText(R.string.get_order_fail);
                    }
                    activityRef.get().showToast(activityRef.get().getString(R.string.get_order_fail));
                    activityRef.get().orderList.onRefreshComplete();
                    if (activityRef.get().pageIndex > 1) {
                        activityRef.get().pageIndex--;
                    }
                    break;

                // List response arrived; arg1 holds the server error code and obj the parsed rows.
                case 5002:
                    activityRef.get().loadingBar.setVisibility(View.GONE);
                    activityRef.get().orderList.onRefreshComplete();
                    resultCode = msg.arg1;
                    if (resultCode == 0) {
                        ArrayList<OrderItem> items = (ArrayList<OrderItem>) msg.obj;
                        if (items != null) {
                            // pageIndex already holds the page the server reported, so page 1
                            // replaces the rows and later pages are appended.
                            if (activityRef.get().pageIndex == 1) {
                                activityRef.get().orders.clear();
                                activityRef.get().orders.addAll(items);
                            } else {
                                activityRef.get().orders.addAll(items);
                            }

                            // The empty view is only shown here; loadOrders hides it again when a
                            // request starts with an empty list.
                            if (activityRef.get().orders.size() == 0) {
                                activityRef.get().emptyView.setVisibility(View.VISIBLE);
                                activityRef.get().emptyView.setText(R.string.order_empty);
                            }

                            if (activityRef.get().adapter != null) {
                                activityRef.get().adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A non-zero code is shown as the message mapped in
                        // ShopConstants.errorMessages, and the page index is stepped back as in
                        // 5001.
                        String message = ShopConstants.errorMessages.get(Integer.valueOf(resultCode));
                        activityRef.get().showToast(message);
                        if (activityRef.get().pageIndex > 1) {
                            activityRef.get().pageIndex--;
                        }
                    }

                    break;
                // Sent by onPullUpToRefresh when no further page exists; it only stops the pull
                // spinner.
                case 5003:
                    activityRef.get().showToast(activityRef.get().getString(R.string.last_page));
                    if (activityRef.get().orderList != null) {
                        activityRef.get().orderList.onRefreshComplete();
                    }
                    break;
                // Cancel or confirm request got no response.
                case 5004:
                    activityRef.get().hideProgress();
                    activityRef.get().showToast(activityRef.get().getString(R.string.dofail));
                    break;
                // Cancel or confirm answer. On success the pressed row is updated in place rather
                // than reloaded. Clearing action hides its button, cancel sets orderStatus 2 with
                // the matching status name, and confirm sets shippingStatus 2.
                case 5005:
                    activityRef.get().hideProgress();
                    resultCode = msg.arg1;
                    if (resultCode == 0) {
                        if (activityRef.get().currentAction.equals("cannel_order")) {
                            activityRef.get().showToast(activityRef.get().getString(R.string.cancel_order_succ));
                            activityRef.get().orders.get(activityRef.get().selectedPosition).orderStatus = 2;
                            activityRef.get().orders.get(activityRef.get().selectedPosition).orderStatusName = ShopConstants.orderStatusNames.get(2);
                            activityRef.get().orders.get(activityRef.get().selectedPosition).action = "";
                        } else if (activityRef.get().currentAction.equals("affirm_received")) {
                            activityRef.get().showToast(activityRef.get().getString(R.string.confirm_order_succ));
                            activityRef.get().orders.get(activityRef.get().selectedPosition).shippingStatus = 2;
                            activityRef.get().orders.get(activityRef.get().selectedPosition).action = "";
                        }
                        activityRef.get().adapter.notifyDataSetChanged();
                    } else {
                        String message = ShopConstants.errorMessages.get(Integer.valueOf(resultCode));
                        activityRef.get().showToast(message);
                    }
                    break;
                // Payment could not be started, either because the payment request failed or
                // because no row was found.
                case 5006:
                    activityRef.get().hideProgress();
                    activityRef.get().showToast(activityRef.get().getString(R.string.pay_fail));
                    break;
                // Payment-request response. A zero error code with parsed PayInfo starts the
                // payment. Any pay code other than "alipay_mobile" is treated as WeChatPay
                // parameters.
                case 5007:
                    activityRef.get().hideProgress();
                    String json = (String) msg.obj;
                    int code = ResponseParser.getErrorCode(json);
                    if (code == 0) {
                        PayInfo info = OrderJsonParser.parsePaymentInfo(json);
                        if (info != null) {
                            if (info.payCode.equals("alipay_mobile")) {
                                PayInfo.AliPayParams params = (PayInfo.AliPayParams) info.params;
                                // The listener is set on the shared helper before pay so that its
                                // result reaches onResult(int, String) on this activity.
                                AlipayHelper.getInstance((Activity) activityRef.get()).setListener((AlipayHelper.PayResultListener) activityRef.get());
                                AlipayHelper.getInstance((Activity) activityRef.get()).pay(params.orderInfo, params.sign);
                            } else {
                                PayInfo.WeChatPayInfo params = (PayInfo.WeChatPayInfo) info.params;
                                // Failures from WeChatPay are only printed; the progress dialog is
                                // already hidden.
                                try {
                                    WeChatPay.getInstance((Context) activityRef.get())
                                            .pay(params.appId, params.partnerId, params.prepayId, params.packageValue,
                                                    params.nonceStr, params.timeStamp, params.sign);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        activityRef.get().showToast(activityRef.get().getString(R.string.pay_fail));
                    }
                    break;
                // Posted by onResult(int, String): arg1 1 carries a payment result string, arg1 2
                // a check result that is only shown as a toast.
                case 5008:
                    switch (msg.arg1){
                        case 1:
                            // The first page is reloaded whatever the result. Only status "9000"
                            // also marks the row paid at once and shows the red packet parsed when
                            // the payment was requested. "8000" and every other status only show a
                            // toast.
                            activityRef.get().pageIndex = 1;
                            activityRef.get().loadOrders(BaseApplication.userId,
                                    null, activityRef.get().currentStatus, 0, activityRef.get().pageIndex);
                            // The raw result string is wrapped so its status field can be compared
                            // below.
                            AliPayResult payResult = new AliPayResult((String) msg.obj);
                            payResult.getResult();
                            String resultStatus = payResult.getResultStatus();
                            if (TextUtils.equals(resultStatus, "9000")) {
                                Toast.makeText(activityRef.get(), "支付成功", Toast.LENGTH_SHORT).show();
                                activityRef.get().markOrderPaid();
                                activityRef.get().showHongbaoDialog(activityRef.get().redPacket, false);
                            } else {
                                if (TextUtils.equals(resultStatus, "8000")) {
                                    Toast.makeText(activityRef.get(), "支付结果确认中", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(activityRef.get(), "支付失败", Toast.LENGTH_SHORT).show();

                                }
                            }
                            break;
                        case 2:
                            Toast.makeText(activityRef.get(), "检查结果为：" + ((String) msg.obj), Toast.LENGTH_SHORT).show();
                            break;
                    }
            }
        }
    }

    /**
     * Every call site passes null for deleverStatus and 0 for statusType; only the status filter
     * and page vary. The loading bar is shown only when the list is empty, so paging does not
     * cover rows already shown.
     */
    private void loadOrders(String userId, String deleverStatus, String orderStatus, int statusType, int pageIndex) {
        if (orders.size() == 0) {
            loadingBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        TaskExecutor.execute(new OrderListQueryTask(this, userId, deleverStatus, orderStatus, statusType, pageIndex));
    }

    /**
     * Binds each OrderItem to an item_order_list row and sends the row's buttons to the activity's
     * onClick.
     */
    private class OrderAdapter extends BaseAdapter {

        private ArrayList<OrderItem> items;

        public OrderAdapter(ArrayList<OrderItem> items) {
            this.items = items;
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
            // Rows are recycled: views are looked up and listeners attached only when a row is
            // inflated, and the ViewHolder is cached in the row tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderListActivity.this).inflate(R.layout.item_order_list, null);
                viewHolder = new ViewHolder();
                viewHolder.orderSnView = (TextView) convertView.findViewById(R.id.order_sn);
                viewHolder.orderTotalView = (TextView) convertView.findViewById(R.id.order_total);
                viewHolder.orderTimeView = (TextView) convertView.findViewById(R.id.order_time);
                viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.order_thumb);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.order_status);
                viewHolder.actionView = (TextView) convertView.findViewById(R.id.order_actioin);
                viewHolder.finishIconView = (ImageView) convertView.findViewById(R.id.order_finish_iv);
                viewHolder.payView = (TextView) convertView.findViewById(R.id.order_pay);
                viewHolder.invoiceView = (TextView) convertView.findViewById(R.id.invoice_info);
                viewHolder.invoiceView.setOnClickListener(OrderListActivity.this);
                viewHolder.actionView.setOnClickListener(OrderListActivity.this);
                viewHolder.payView.setOnClickListener(OrderListActivity.this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Positions are re-tagged on every bind because a recycled row can now show a
            // different order; onClick reads these tags to find the order.
            viewHolder.actionView.setTag(position);
            viewHolder.payView.setTag(position);
            viewHolder.invoiceView.setTag(position);
            OrderItem item = (OrderItem) getItem(position);

            viewHolder.orderSnView.setText(item.orderSn);
            viewHolder.orderTotalView.setText(item.formattedTotalFee);
            viewHolder.orderTimeView.setText(item.formattedAddTime);
            // The tracking link needs both invoiceCode and invoiceNo, so it is shown only when
            // neither is empty.
            if(!TextUtils.isEmpty(item.invoiceCode)&&!TextUtils.isEmpty(item.invoiceNo)) {
                viewHolder.invoiceView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.invoiceView.setVisibility(View.GONE);
            }

            // Orders with status 2 or 3 show the server's status name with no pay button or finish
            // icon. For other orders the status text comes from the pay state. A paid order
            // (payStatus 2) shows "wait confirm" while orderStatus is 0, otherwise the delivery
            // name for shippingStatus. An unpaid order shows "pay none". For example, orderStatus
            // 1 with payStatus 0 shows the unpaid text and a visible pay button.
            if (item.orderStatus == 2 ||
                    item.orderStatus == 3) {
                viewHolder.actionView.setVisibility(View.GONE);
                viewHolder.payView.setVisibility(View.GONE);
                viewHolder.statusView.setText(item.orderStatusName);
                viewHolder.finishIconView.setVisibility(View.GONE);
            } else {
                if (item.payStatus == 2) {
                    if (item.orderStatus == 0) {
                        viewHolder.statusView.setText(R.string.order_status_waitconfirm);
                    } else {
                        viewHolder.statusView.setText(ShopConstants.deliveryStatusNames.get(Integer.valueOf(item.shippingStatus)));
                    }
                } else {
                    viewHolder.statusView.setText(R.string.order_status_paynone);
                }
                if (item.payStatus == 0) {
                    viewHolder.payView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.payView.setVisibility(View.GONE);
                }
                // The finish icon marks orders that are both received (shippingStatus 2) and
                // commented (commentStatus 1).
                if(item.shippingStatus == 2 &&
                        item.commentStatus == 1){
                    viewHolder.finishIconView.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.finishIconView.setVisibility(View.GONE);
                }
            }

            // Runs after the status block, so a non-empty action shows its button even for status
            // 2 or 3 rows. item.action must not be null here, since equals is called on it.
            if (item.action.equals("affirm_received")) {
                viewHolder.actionView.setVisibility(View.VISIBLE);
                viewHolder.actionView.setText(R.string.affirm_order);
            } else if (item.action.equals("cannel_order")) {
                viewHolder.actionView.setVisibility(View.VISIBLE);
                viewHolder.actionView.setText(R.string.cancel_order);
            } else if (item.action.equals("comment_order")) {
                viewHolder.actionView.setVisibility(View.VISIBLE);
                viewHolder.actionView.setText(R.string.good_comment_title);
            } else {

                viewHolder.actionView.setVisibility(View.GONE);
            }
            // Loads the thumbnail with the options built in onCreate, using the placeholder image
            // while loading, on failure or for an empty link.
            ImageLoader.getInstance().displayImage(item.goodsThumb, viewHolder.thumbView, imageOptions);
            return convertView;
        }

        private class ViewHolder {
            TextView orderSnView;
            TextView orderTotalView;
            TextView orderTimeView;
            ImageView thumbView;
            TextView statusView;
            TextView actionView;
            TextView payView;
            TextView invoiceView;
            ImageView finishIconView;
        }

    }

    /**
     * Registers with OrderApi, wires the views, builds the image options and requests page 1 with
     * no filter. The image options exist before any row can be bound, because rows only appear
     * after a list response.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        OrderApi.getInstance(this).addListener(this);
        initViews();
        // One placeholder image for loading, empty link and failure. Images are cached in memory
        // and on disk and decoded as RGB_565 to halve memory per pixel.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_menwoo_heibai_bg)
                .showImageForEmptyUri(R.drawable.default_menwoo_heibai_bg)
                .showImageOnFail(R.drawable.default_menwoo_heibai_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        loadOrders(BaseApplication.userId, null, currentStatus, 0, pageIndex);
    }

    /**
     * Drops the rows and all pending handler messages. Any message still delivered is stopped by
     * the null check in OrderHandler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orders != null) {
            orders.clear();
            orders = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Page 1 makes the list handler replace all rows instead of appending.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageIndex = 1;
        loadOrders(BaseApplication.userId, null, currentStatus, 0, pageIndex);
    }

    /**
     * Asks for the next page only while pageIndex is below the last reported pageCount. With
     * pageIndex 2 and pageCount 2, the handler gets 5003 and the spinner just stops.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (pageIndex < pageCount) {
            pageIndex++;
            loadOrders(BaseApplication.userId, null, currentStatus, 0, pageIndex);
        } else {
            handler.sendEmptyMessage(5003);
        }

    }

    /**
     * The list position is one above the orders index, so one is subtracted before indexing. The
     * index travels to the detail screen and comes back in its result.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, OrderDetialActivity.class);
        intent.putExtra("order_id", orders.get(position - 1).orderId);
        intent.putExtra("handlePostion", position - 1);
        startActivityForResult(intent, 5009);
    }

    /**
     * Result 5009 copies the detail screen's status fields onto the same row, so the list changes
     * without a reload. Result 5010 comes from the goods comment screen opened for
     * selectedPosition.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5009 &&
                resultCode == RESULT_OK) {
            // Nothing changes unless both the detail object and a row index came back.
            OrderDetail info = (OrderDetail) data.getSerializableExtra("OrderDetailInfo");
            int pos = data.getIntExtra("HandlePostion",-1);
            if(info != null && pos != -1){
                OrderItem dest = orders.get(pos);
                dest.orderStatus = info.orderStatus;
                dest.payStatus = info.payStatus;
                dest.shippingStatus = info.deliveryStatus;
                dest.commentStatus = info.commentStatus;
                dest.orderStatusName = info.statusText;
                dest.action = info.action;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }else if(requestCode == 5010){
            if(resultCode == RESULT_OK){
                // List of the order's goods with their comment flags after the comment screen.
                ArrayList<CartGoods> goods = (ArrayList<CartGoods>) data.getSerializableExtra("GOODS_LIST");
                if(goods != null){
                    // the order counts as fully commented only when no goods is left uncommented
                    boolean hasAll = true;
                    for(CartGoods g: goods){
                        if(g.commented == 0){
                            hasAll = false;
                            break;
                        }
                    }
                    // Row chosen when the comment button was pressed; unfinished comments keep the
                    // comment action so the button stays.
                    OrderItem dest = orders.get(selectedPosition);
                    if(hasAll){
                        dest.commentStatus = 1;
                        dest.action = "";
                    }else{
                        dest.commentStatus = 0;
                        dest.action = "comment_order";
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Stops OrderApi callbacks and the analytics session while the screen is not in front;
     * onResume registers both again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        OrderApi.getInstance(this).removeListener(this);
        com.stats.agent.Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OrderApi.getInstance(this).addListener(this);
        com.stats.agent.Analytics.onResume(this);
    }

    /**
     * The five boxes act like radio buttons: checking one unchecks the others, highlights it in
     * orange and reloads with its filter. Unchecking other boxes calls back here with isChecked
     * false, which is ignored. Checking the box whose filter is already current does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.order_all:
                if (isChecked && currentStatus != NO_FILTER) {
                    noPayCheckBox.setChecked(false);
                    handlingCheckBox.setChecked(false);
                    finishCheckBox.setChecked(false);
                    cancelCheckBox.setChecked(false);
                    allCheckBox.setTextColor(getResources().getColor(R.color.text_orange));
                    noPayCheckBox.setTextColor(getResources().getColor(R.color.black));
                    handlingCheckBox.setTextColor(getResources().getColor(R.color.black));
                    finishCheckBox.setTextColor(getResources().getColor(R.color.black));
                    cancelCheckBox.setTextColor(getResources().getColor(R.color.black));
                    currentStatus = NO_FILTER;
                    reloadOrders();
                }
                break;
            case R.id.order_no_pay:
                if (isChecked && currentStatus != "order_paynone") {
                    allCheckBox.setChecked(false);
                    handlingCheckBox.setChecked(false);
                    finishCheckBox.setChecked(false);
                    cancelCheckBox.setChecked(false);
                    noPayCheckBox.setTextColor(getResources().getColor(R.color.text_orange));
                    allCheckBox.setTextColor(getResources().getColor(R.color.black));
                    handlingCheckBox.setTextColor(getResources().getColor(R.color.black));
                    finishCheckBox.setTextColor(getResources().getColor(R.color.black));
                    cancelCheckBox.setTextColor(getResources().getColor(R.color.black));
                    currentStatus = "order_paynone";
                    reloadOrders();
                }
                break;
            case R.id.order_handleing:
                if (isChecked && currentStatus != "order_handling") {
                    allCheckBox.setChecked(false);
                    noPayCheckBox.setChecked(false);
                    finishCheckBox.setChecked(false);
                    cancelCheckBox.setChecked(false);
                    handlingCheckBox.setTextColor(getResources().getColor(R.color.text_orange));
                    allCheckBox.setTextColor(getResources().getColor(R.color.black));
                    noPayCheckBox.setTextColor(getResources().getColor(R.color.black));
                    finishCheckBox.setTextColor(getResources().getColor(R.color.black));
                    cancelCheckBox.setTextColor(getResources().getColor(R.color.black));
                    currentStatus = "order_handling";
                    reloadOrders();
                }
                break;
            case R.id.order_finish:
                if (isChecked && currentStatus != "order_finish") {
                    allCheckBox.setChecked(false);
                    noPayCheckBox.setChecked(false);
                    handlingCheckBox.setChecked(false);
                    cancelCheckBox.setChecked(false);
                    finishCheckBox.setTextColor(getResources().getColor(R.color.text_orange));
                    allCheckBox.setTextColor(getResources().getColor(R.color.black));
                    noPayCheckBox.setTextColor(getResources().getColor(R.color.black));
                    handlingCheckBox.setTextColor(getResources().getColor(R.color.black));
                    cancelCheckBox.setTextColor(getResources().getColor(R.color.black));
                    currentStatus = "order_finish";
                    reloadOrders();
                }
                break;
            case R.id.order_cancel:
                if (isChecked && currentStatus != "order_cancel") {
                    allCheckBox.setChecked(false);
                    noPayCheckBox.setChecked(false);
                    handlingCheckBox.setChecked(false);
                    finishCheckBox.setChecked(false);
                    cancelCheckBox.setTextColor(getResources().getColor(R.color.text_orange));
                    allCheckBox.setTextColor(getResources().getColor(R.color.black));
                    noPayCheckBox.setTextColor(getResources().getColor(R.color.black));
                    handlingCheckBox.setTextColor(getResources().getColor(R.color.black));
                    finishCheckBox.setTextColor(getResources().getColor(R.color.black));
                    currentStatus = "order_cancel";
                    reloadOrders();
                }
                break;
        }
    }

    /**
     * Clearing first removes rows of the old filter at once and makes loadOrders show the loading
     * bar; page 1 makes the result replace the list.
     */
    private void reloadOrders() {
        orders.clear();
        pageIndex = 1;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadOrders(BaseApplication.userId, null, currentStatus, 0, pageIndex);
    }

    /**
     * Must run before any load, because loadOrders and the handler use loadingBar, emptyView and
     * orderList. The adapter is created only once.
     */
    private void initViews() {
        allCheckBox = (CheckBox) findViewById(R.id.order_all);
        noPayCheckBox = (CheckBox) findViewById(R.id.order_no_pay);
        handlingCheckBox = (CheckBox) findViewById(R.id.order_handleing);
        finishCheckBox = (CheckBox) findViewById(R.id.order_finish);
        cancelCheckBox = (CheckBox) findViewById(R.id.order_cancel);
        allCheckBox.setOnCheckedChangeListener(this);
        noPayCheckBox.setOnCheckedChangeListener(this);
        handlingCheckBox.setOnCheckedChangeListener(this);
        finishCheckBox.setOnCheckedChangeListener(this);
        cancelCheckBox.setOnCheckedChangeListener(this);
        orderList = (PullToRefreshListView) findViewById(R.id.order_list);
        orderList.setOnRefreshListener(this);
        orderList.setOnItemClickListener(this);
        if (adapter == null) {
            adapter = new OrderAdapter(orders);
        }
        orderList.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.empty_tv);
        emptyView.setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
    }

    private void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Handles the empty-view retry and the three row buttons; row buttons carry their row index as
     * a tag set in getView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_tv:
                // Retry repeats the current filter and page.
                loadOrders(BaseApplication.userId, null, currentStatus, 0, pageIndex);
                break;
            // Cancel and confirm go straight to the server. Any other action opens the goods list
            // with TYPE 2, whose result returns as request 5010.
            case R.id.order_actioin:
                int pos = (int) v.getTag();
                selectedPosition = pos;
                OrderItem item = orders.get(pos);
                if (item != null) {
                    String orderid = item.orderId;
                    currentAction = item.action;
                    if (item.action.equals("cannel_order")
                            || item.action.equals("affirm_received")) {
                        operateOrder(BaseApplication.userId, orderid, item.action);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, FlowGoodListActivity.class);
                        intent.putExtra("TYPE", 2);
                        intent.putExtra("order_id", item.orderId);
                        startActivityForResult(intent, 5010);
                    }
                }
                break;
            // payId "5" asks for pay type "weixin3" after this activity is set as the WeChatPay
            // listener; any other payId asks for "alipay_mobile". The payment starts only after
            // the server answers with 5007.
            case R.id.order_pay:
                int payPos = (int) v.getTag();
                selectedPosition = payPos;
                OrderItem payItem = orders.get(payPos);
                if (payItem != null) {
                    if (payItem.payId.equals("5")) {//wepay
                        try {
                            WeChatPay.getInstance(this).setListener(this);
                            payOrder(BaseApplication.userId, payItem.orderId, "weixin3");
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(e.getMessage());
                        }
                    } else {
                        payOrder(BaseApplication.userId, payItem.orderId, "alipay_mobile");
                    }

                } else {
                    handler.sendEmptyMessage(5006);
                }
                break;
            // Opens a web page that tracks the parcel by the order's invoice code and number.
            case R.id.invoice_info:
                int invoicePos = (int) v.getTag();
                selectedPosition = invoicePos;
                OrderItem invoiceItem = orders.get(invoicePos);
                if(invoiceItem != null){
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("web_title", getString(R.string.shipping_info));
                    intent.putExtra("update_title", false);
                    intent.putExtra("web_url", "http://m.kuaidi100.com/index_all.html?type="+
                            invoiceItem.invoiceCode+"&postid="+invoiceItem.invoiceNo);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Logs an analytics event, then shows progress until 5006 or 5007 hides it.
     */
    private void payOrder(String userId, String orderId, String payType) {
        com.stats.agent.Analytics.onEvent(this, "Order_pay_onList");
        showProgress();
        TaskExecutor.execute(new OrderListRefreshTask(this, userId, orderId, payType));
    }

    /**
     * Task results arrive here with the raw response text in holder.name. A null holder means the
     * request failed, and each case becomes a message for OrderHandler so list and view changes
     * happen in the handler's thread.
     */
    @Override
    public void onResult(int code, TaskHolder holder) {
        int resultCode;
        Message message;
        switch (code) {
            // List result. Elements 1 and 2 of the page info become pageCount and pageIndex before
            // the message is sent, so the handler sees the server's page. For example, elements 5
            // and 2 allow pull-up to fetch pages 3 to 5.
            case 3303:
                if (holder == null) {
                    handler.sendEmptyMessage(5001);
                } else {
                    resultCode = ResponseParser.getErrorCode(holder.name);
                    message = handler.obtainMessage();
                    message.what = 5002;
                    message.arg1 = resultCode;
                    if (resultCode == 0) {
                        message.obj = ResponseParser.parseOrderList(holder.name);
                        int[] pageData = ResponseParser.parsePageInfo(holder.name);
                        if (pageData != null) {
                            pageCount = pageData[1];
                            pageIndex = pageData[2];
                        }
                    }
                    handler.sendMessage(message);
                }
                break;
            // Cancel or confirm result; only the error code goes to the handler.
            case 3305:
                if (holder == null) {
                    handler.sendEmptyMessage(5004);
                } else {
                    resultCode = ResponseParser.getErrorCode(holder.name);
                    message = handler.obtainMessage();
                    message.what = 5005;
                    message.arg1 = resultCode;
                    handler.sendMessage(message);
                }
                break;
            // Payment-request result. A red packet, if present, is stored before the message is
            // sent so that the payment callbacks can show it. A JSON error is printed and the
            // payment still proceeds.
            case 3306:
                if (holder == null) {
                    handler.sendEmptyMessage(5006);
                } else {
                    try {
                        JSONObject orderObj = new JSONObject(holder.name);
                        if (orderObj.has("hongbao")) {
                            String redPacketStr = orderObj.getString("hongbao");
                            redPacket = JsonParser.parseShareInfo(redPacketStr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message = handler.obtainMessage();
                    message.what = 5007;
                    message.obj = holder.name;
                    handler.sendMessage(message);
                }
                break;
        }
    }

    /**
     * String payment callback. Code and text are passed unchanged to the handler as 5008.
     */
    @Override
    public void onResult(int code, String result) {
        Message message = handler.obtainMessage();
        message.what = 5008;
        message.arg1 = code;
        message.obj = result;
        handler.sendMessage(message);
    }

    /**
     * 标记成已支付，然后更新UI
     */
    private void markOrderPaid() {
        // Uses the row saved when the pay button was pressed; payStatus 2 with orderStatus 1 shows
        // "wait confirm"-free delivery text, and the empty action hides the action button.
        OrderItem selectedItem = orders.get(selectedPosition);
        selectedItem.payStatus = 2;
        selectedItem.orderStatus = 1;
        selectedItem.action = "";
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Single-code payment callback. It shows the result with the stored red packet, and marks the
     * row paid only for code 0 when a row was chosen. Unlike the other callbacks, it updates the
     * list directly instead of going through the handler.
     */
    @Override
    public void onResult(int code) {
        Log.d("Tomlee", "OnWechatpayListenerCallBack:" + code);
        showPayResult(redPacket, code, false);
        if (code == 0
                && selectedPosition != -1) {
            markOrderPaid();
        }
    }
}
