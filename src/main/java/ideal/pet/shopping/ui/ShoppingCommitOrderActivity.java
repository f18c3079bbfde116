/*
 * Runs the shop's order confirmation and payment screen. On creation it registers with OrderApi
 * and SessionManager and queues a background request for the order. Task results come back through
 * onResult and are turned into Handler messages, so CommitHandler applies them on the thread that
 * owns the activity. The loaded OrderInfo is drawn by fillOrder and edited through switches,
 * pickers and dialogs, several of which resend the order. Committing leads to a pay-now choice, a
 * payment-info request and a hand-off to Alipay or WeChat Pay, whose results return to the same
 * screen. onDestroy removes the listeners and drops pending messages.
 */
package ideal.pet.shopping.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaNex.CartApi;
import com.welvaNex.OrderApi;
import com.welvaNex.SessionManager;
import com.welvaNex.model2.Address;
import com.welvaNex.model2.CartGoods;
import com.welvaNex.model2.CollectGoods;
import com.welvaNex.model2.OrderInfo;
import com.welvaNex.model2.PayInfo;
import com.welvaNex.parser.OrderJsonParser;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.AreaDao;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.share.ShareContent;
import ideal.pet.shopping.OrderGoodsAdapter;
import ideal.pet.thirdparty.WeChat.WeChatPay;
import ideal.pet.thirdparty.b.AliPayResult;
import ideal.pet.thirdparty.b.AlipayHelper;
import ideal.pet.userInfo.AddAddrActivity;
import ideal.pet.userInfo.AddressListActivity;
import ideal.pet.userInfo.OrderListActivity;
import ideal.pet.userInfo.StatusItem;
import ideal.view.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, switch changes, order-change notifications, task results
 * and both payment callbacks. Task results and Alipay results are posted to handler rather than
 * touching views directly.
 */
public class ShoppingCommitOrderActivity extends DialogActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OrderApi.Listener, ResultCallback, WeChatPay.PayCallback,
        AlipayHelper.PayResultListener {
    /**
     * Message codes for CommitHandler. The 3119 result path also posts the literal codes 1 and 2,
     * which cannot collide with these values from 1001 to 1008.
     */
    private static final int SHOW_ORDER = 1002;
    private static final int ORDER_FAIL = 1003;
    private static final int COMMIT_ORDER = 1004;

    private static final int PAY_FAIL = 1006;
    private static final int START_PAY = 1007;
    private static final int COMMIT_NEWBIE_ORDER_FAIL = 1001;
    private static final int PAY_RESULT = 1008;

    /**
     * Request code for the address picker started from the consignee row; onActivityResult matches
     * on it.
     */
    private static final int GET_CONSIGNEE = 1000;

    private RelativeLayout beanEditLayout;
    private RelativeLayout surplusEditLayout;
    private AppCompatTextView beansNumView;
    private AppCompatTextView surplusNumView;

    private ScrollView scrollView;
    private SwitchCompat beanSwitch;
    private SwitchCompat surplusSwitch;
    private TextView bonusName;
    private TextView editBeanHint;

    private TextView beanPrice;
    private TextView commitBean;
    private LinearLayout goodsLayout;
    private TextView goodsMore;
    /**
     * Read from the "newbie" intent extra in onCreate. When true, the order is built around
     * newbieGoodItem, several controls are disabled and committing takes a separate path.
     */
    boolean isNewbie = false;  //是否是萌我计划
    CollectGoods newbieGoodItem;

    private Button bottomButton;  //提交订单
    private RelativeLayout consigneeLayout;
    private RelativeLayout bonusLayout;//优惠券

    private LinearLayout orderDetailLayout;
    private TextView goodsPrice;
    private TextView expressPrice;
    private TextView surplusPrice;
    private TextView couponPrice;
    private TextView wowoBiPrice;
    private TextView toPayPrice;

    //收货人
    private TextView receiverName;
    private TextView receiverPhone;
    private TextView receiverAddress;


    private MyListView goodsList;

    //配送信息
    private TextView shippingInfo;
    private TextView payInfo;
    /**
     * Created lazily by showProgress and reused for every request; hideProgress only dismisses it.
     */
    private AlertDialog loadingDialog;
    private OrderGoodsAdapter goodsAdapter;
    /**
     * Set to true on the first window focus once the detail layout exists; only
     * onWindowFocusChanged reads it.
     */
    private boolean focusHandled = false;

    /**
     * Filled from the first OrderInfo that fillOrder sees and kept afterwards, because fillOrder
     * copies only while the list is empty. The pickers and the name lookups read these lists.
     */
    ArrayList<OrderInfo.ShippingOption> shippingOptions = new ArrayList<>();
    ArrayList<OrderInfo.PaymentOption> paymentOptions = new ArrayList<>();
    /**
     * The same list instance is handed to goodsAdapter, so fillOrder refreshes it in place with
     * clear and addAll; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<CartGoods> goodsItems = new ArrayList<>();

    /**
     * Null until the first successful 3301 result. After that it is the shared, mutable order that
     * the switches, pickers and commit button read and change.
     */
    OrderInfo orderInfo = null;

    private AppCompatEditText orderNote;
    /**
     * Share info for a red packet, taken from the commit reply's content or the payment reply. The
     * Alipay success branch and the WeChat result callback show it when present.
     */
    private ShareContent redPacket = null;

    /**
     * Created during field initialisation, so it uses the looper of the thread constructing the
     * activity. Messages sent from task callbacks on other threads are handled on that thread.
     */
    private CommitHandler handler = new CommitHandler(this);

    private static class CommitHandler extends Handler {
        /**
         * Weak, so a queued message does not keep a finished activity alive; handleMessage returns
         * early once it has been cleared.
         */
        private final WeakReference<ShoppingCommitOrderActivity> activityRef;

        public CommitHandler(ShoppingCommitOrderActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                return;
            }
            int resultCode = 0;
            Intent intent = null;
            switch (msg.what) {
                // Reply to the order commit: arg1 holds the parsed error code and obj the raw JSON
                // text. A pay_status of 0 offers to pay now. Any other value reports success, then
                // shows the red packet from content.hongbao or notifies order listeners.
                case COMMIT_ORDER:
                    activityRef.get().hideProgress();
                    resultCode = msg.arg1;
                    if (resultCode == 0) {
                        String content = (String) msg.obj;
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            JSONObject contentObj = jsonObject.getJSONObject("content");
                            JSONObject orderObj = contentObj.getJSONObject("order");
                            String orderId = orderObj.getString("order_id");
                            int payStatus = orderObj.getInt("pay_status");
                            if (payStatus == 0) {
                                activityRef.get().showPaySuccessDialog(orderId);
                            } else {
                                activityRef.get().showToast(activityRef.get().getString(R.string.commit_order_succ1));
                                if (contentObj.has("hongbao")) {
                                    activityRef.get().redPacket = JsonParser.parseShareInfo(contentObj.getString("hongbao"));
                                    activityRef.get().showHongbaoDialog(activityRef.get().redPacket, true);
                                } else {
                                    OrderApi.getInstance(activityRef.get()).notifyListeners();
                                }
                            }
                            // Runs after either pay_status branch, but only when the JSON parsed;
                            // a JSONException skips it and leaves the cart as it was.
                            CartApi.getInstance(activityRef.get()).clearItems();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Non-zero codes are looked up in ShopConstants.errorMessages; the
                        // progress dialog was already hidden above.
                        activityRef.get().showToast(ShopConstants.errorMessages.get(resultCode));
                    }
                    break;
                case COMMIT_NEWBIE_ORDER_FAIL:
                    activityRef.get().showToast(activityRef.get().getString(R.string.create_order_fail));
                    activityRef.get().finish();
                    break;
                // Result of an order fetch. Code 411 sends the user to UserLoginActivity, 412 only
                // closes the screen, and 413 opens AddAddrActivity; each of these finishes this
                // screen. Any other failure closes the screen only when no order has been loaded.
                // A failed refresh after a successful one leaves the last order on screen, because
                // onResult assigns orderInfo only on success.
                case SHOW_ORDER:
                    activityRef.get().hideProgress();
                    resultCode = msg.arg1;
                    intent = new Intent();
                    if (resultCode == 0) {
                        OrderInfo order = (OrderInfo) msg.obj;
                        if (order != null) {
                            activityRef.get().fillOrder(order);
                        }
                    } else if (resultCode == 411) {
                        activityRef.get().showToast(ShopConstants.errorMessages.get(resultCode));
                        intent.setClass(activityRef.get(), UserLoginActivity.class);
                        activityRef.get().startActivity(intent);
                        activityRef.get().finish();
                    } else if (resultCode == 412) {
                        activityRef.get().showToast(ShopConstants.errorMessages.get(resultCode));
                        activityRef.get().finish();
                    } else if (resultCode == 413) {
                        activityRef.get().showToast(ShopConstants.errorMessages.get(resultCode));
                        intent.setClass(activityRef.get(), AddAddrActivity.class);
                        activityRef.get().startActivity(intent);
                        activityRef.get().finish();
                    } else {
                        activityRef.get().showToast(ShopConstants.errorMessages.get(resultCode));
                        if (activityRef.get().orderInfo == null) {
                            activityRef.get().finish();
                        }
                    }
                    break;
                // Result of operation 3119: a zero code closes the screen, and any other code
                // shows its mapped message.
                case 1:
                    resultCode = msg.arg1;
                    if (resultCode == 0) {
                        activityRef.get().finish();
                    } else {
                        Toast.makeText(activityRef.get(), ShopConstants.errorMessages.get(resultCode),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ORDER_FAIL:
                    activityRef.get().hideProgress();
                    activityRef.get().showToast(activityRef.get().getString(R.string.commit_order_fail));
                    break;
                // Operation 3119 delivered no usable reply.
                case 2:
                    activityRef.get().hideProgress();
                    Toast.makeText(activityRef.get(), R.string.giveup_fail, Toast.LENGTH_SHORT).show();
                    break;

                // The payment-info request returned nothing. Order listeners are still notified,
                // which includes this activity's onChanged.
                case PAY_FAIL:
                    activityRef.get().showToast(activityRef.get().getString(R.string.pay_fail));
                    activityRef.get().hideProgress();
                    OrderApi.getInstance(activityRef.get()).notifyListeners();
                    break;
                // Payment info reply. A payCode of alipay_mobile goes to AlipayHelper with the
                // signed order string, and every other payCode is cast to WeChatPayInfo and sent
                // to WeChatPay. Each helper gets this activity as listener before pay is called,
                // so its result comes back here. A null PayInfo leaves the screen unchanged with
                // progress hidden.
                case START_PAY:
                    activityRef.get().hideProgress();
                    String content = (String) msg.obj;
                    // START_PAY carries raw text, so its error code is parsed here rather than in
                    // onResult.
                    resultCode = ResponseParser.getErrorCode(content);
                    if (resultCode == 0) {
                        PayInfo payInfo = OrderJsonParser.parsePaymentInfo(content);
                        if (payInfo != null) {
                            if (payInfo.payCode.equals("alipay_mobile")) {
                                PayInfo.AliPayParams param = (PayInfo.AliPayParams) payInfo.params;
                                AlipayHelper.getInstance(activityRef.get()).setListener(activityRef.get());
                                AlipayHelper.getInstance(activityRef.get()).pay(param.orderInfo, param.sign);
                            } else {
                                PayInfo.WeChatPayInfo param = (PayInfo.WeChatPayInfo) payInfo.params;
                                try {
                                    WeChatPay.getInstance(activityRef.get()).setListener(activityRef.get());
                                    WeChatPay.getInstance(activityRef.get()).pay(param.appId, param.partnerId,
                                            param.prepayId, param.packageValue, param.nonceStr, param.timeStamp,
                                            param.sign);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A WeChat launch failure shows the exception text and
                                    // notifies order listeners, just as a failed request does.
                                    activityRef.get().showToast(e.getMessage());
                                    OrderApi.getInstance(activityRef.get()).notifyListeners();
                                }
                            }
                        }
                    } else {
                        activityRef.get().showToast(activityRef.get().getString(R.string.pay_fail));
                        OrderApi.getInstance(activityRef.get()).notifyListeners();
                    }
                    break;
                // Alipay callbacks forwarded by onResult(int, String): arg1 is the operation the
                // helper reported and obj its text. Only operation 1 is parsed as a payment
                // result, 2 shows the text, and other operations are ignored.
                case PAY_RESULT:
                    switch (msg.arg1) {
                        case 1:
                            AliPayResult payResult = new AliPayResult((String) msg.obj);
                            payResult.parse();

                            String resultStatus = payResult.getResultStatus();
                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                Toast.makeText(activityRef.get(), "支付成功", Toast.LENGTH_SHORT).show();
                                if (activityRef.get().redPacket != null) {
                                    activityRef.get().showHongbaoDialog(activityRef.get().redPacket, true);
                                } else {
                                    OrderApi.getInstance(activityRef.get()).notifyListeners();
                                }

                            } else {
                                // Status 8000 and every other non-success status both notify
                                // listeners; they differ only in the toast shown.
                                if (TextUtils.equals(resultStatus, "8000")) {
                                    Toast.makeText(activityRef.get(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                                    OrderApi.getInstance(activityRef.get()).notifyListeners();
                                } else {
                                    Toast.makeText(activityRef.get(), "支付失败", Toast.LENGTH_SHORT).show();
                                    OrderApi.getInstance(activityRef.get()).notifyListeners();
                                }
                            }
                            break;
                        case 2:
                            Toast.makeText(activityRef.get(), "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_commit_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Registered before the first request is queued; onDestroy removes the same three
        // registrations.
        OrderApi.getInstance(this).addListener((ResultCallback) this);
        OrderApi.getInstance(this).addListener((OrderApi.Listener) this);
        SessionManager.getInstance(this).addListener(this);
        //获取是否是萌我计划
        isNewbie = getIntent().getBooleanExtra("newbie", false);
        // initViews must run before disableNewbieControls and before any request, since both use
        // the view fields.
        initViews();
        disableNewbieControls();
        // Newbie orders are fetched with the goods from the "gooditem" extra and the "good_num"
        // count, which is 0 if that extra is absent. Other orders go through submitNewbieOrder
        // with fixed literal arguments. Either way a progress dialog is shown and a background
        // task is queued.
        if (isNewbie) {
            newbieGoodItem = (CollectGoods) getIntent().getSerializableExtra("gooditem");
            int goodNum = getIntent().getIntExtra("good_num", 0);
            submitOrderWithBeans(BaseApplication.userId, newbieGoodItem.goodsId, goodNum, 0, 4, 5, 0, 0, 0, 0, null, null, null, true);
        } else
            submitNewbieOrder(BaseApplication.userId, 0, 4, 5, 0, 0, 0, 0, null, null, null);
    }

    @Override
    protected void onDestroy() {
        // Clearing and nulling the lists releases the order data. removeCallbacksAndMessages(null)
        // drops every queued message, so none is handled after destruction.
        super.onDestroy();
        OrderApi.getInstance(this).removeListener((ResultCallback) this);
        OrderApi.getInstance(this).removeListener((OrderApi.Listener) this);
        SessionManager.getInstance(this).removeListener(this);
        if (shippingOptions != null) {
            shippingOptions.clear();
            shippingOptions = null;
        }
        if (goodsItems != null) {
            goodsItems.clear();
            goodsItems = null;
        }
        if (paymentOptions != null) {
            paymentOptions.clear();
            paymentOptions = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Binds the views and registers this activity as click and switch listener. The goods adapter
     * is created once over goodsItems with the fixed arguments 1 and 3.
     */
    private void initViews() {
        goodsLayout = (LinearLayout) findViewById(R.id.layout3);
        goodsLayout.setOnClickListener(this);
        bonusName = (TextView) findViewById(R.id.bonus_name);
        bonusLayout = (RelativeLayout) findViewById(R.id.bonus_layout);
        bonusLayout.setOnClickListener(this);

        beanSwitch = (SwitchCompat) findViewById(R.id.bean_switch);
        beanSwitch.setOnCheckedChangeListener(this);

        surplusSwitch = (SwitchCompat) findViewById(R.id.surplus_switch);
        surplusSwitch.setOnCheckedChangeListener(this);

        beanEditLayout = (RelativeLayout) findViewById(R.id.edit_bean_layout);
        surplusEditLayout = (RelativeLayout) findViewById(R.id.edit_surplus_layout);
        beansNumView = (AppCompatTextView) findViewById(R.id.beans_num);
        beansNumView.setOnClickListener(this);
        surplusNumView = (AppCompatTextView) findViewById(R.id.surplus_num);
        surplusNumView.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        bottomButton = (Button) findViewById(R.id.bottombtn);
        bottomButton.setOnClickListener(this);
        consigneeLayout = (RelativeLayout) findViewById(R.id.consigneen_layout);
        consigneeLayout.setOnClickListener(this);
        orderDetailLayout = (LinearLayout) findViewById(R.id.order_detial_layout);
        goodsPrice = (TextView) findViewById(R.id.goodsprice);
        expressPrice = (TextView) findViewById(R.id.expressageprice);
        surplusPrice = (TextView) findViewById(R.id.surplusprice);
        couponPrice = (TextView) findViewById(R.id.couponprice);
        wowoBiPrice = (TextView) findViewById(R.id.wowoBiPrice);
        toPayPrice = (TextView) findViewById(R.id.topayprice);

        receiverName = (TextView) findViewById(R.id.name);
        receiverPhone = (TextView) findViewById(R.id.telephone);
        receiverAddress = (TextView) findViewById(R.id.address);

        shippingInfo = (TextView) findViewById(R.id.shippingDetial_info);
        payInfo = (TextView) findViewById(R.id.paydetial_info);

        shippingInfo.setOnClickListener(this);
        payInfo.setOnClickListener(this);

        goodsList = (MyListView) findViewById(R.id.goods_list);
        goodsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (goodsAdapter == null) {
            goodsAdapter = new OrderGoodsAdapter(this, goodsItems, 1, 3);
        }
        goodsList.setAdapter(goodsAdapter);
        orderNote = (AppCompatEditText) findViewById(R.id.orderNote);

        editBeanHint = (TextView) findViewById(R.id.edit_bean_hint);
        beanPrice = (TextView) findViewById(R.id.bean_price);
        commitBean = (TextView) findViewById(R.id.commit_bean);
        commitBean.setOnClickListener(this);
        goodsMore = (TextView) findViewById(R.id.goods_more);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !focusHandled) {
            if (orderDetailLayout != null) {
                focusHandled = true;
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from onChanged, so an order-change callback moves the user to the order list and
     * closes checkout.
     */
    private void openOrderList() {
        Intent intent = new Intent();
        intent.setClass(this, OrderListActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Linear search that returns the first option with the given id, or null; fillOrder shows null
     * as the choose-shipping prompt.
     */
    private OrderInfo.ShippingOption findShippingOption(int id) {
        for (OrderInfo.ShippingOption item : shippingOptions) {
            if (item.shippingId == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same search over paymentOptions; a null result makes fillOrder show the choose-payment
     * prompt.
     */
    private OrderInfo.PaymentOption findPaymentOption(int id) {
        for (OrderInfo.PaymentOption item : paymentOptions) {
            if (item.payId == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Copies an order onto the screen: receiver, shipping and payment names, goods list, price
     * lines, coupon label, and bean and surplus figures. It sends no request, so onActivityResult
     * can call it after replacing the address locally.
     */
    private void fillOrder(OrderInfo orderInfo) {
        // The sell-out message is shown only when sellOutStatus is 1 and the message is non-null;
        // the order is still drawn.
        if (orderInfo.sellOutStatus == 1 && orderInfo.sellOutMessage != null) {
            Toast.makeText(this, orderInfo.sellOutMessage, Toast.LENGTH_SHORT).show();
        }
        this.receiverName.setText(orderInfo.address.consignee);
        this.receiverPhone.setText(orderInfo.address.mobile);
        // Area names come from AreaDao, and missing ones are skipped. With province "A", no city,
        // district "C" and street "D", the text is "A C D"; with no province it starts with a
        // space.
        String address = "";
        StatusItem province = AreaDao.getInstance(this).getAreaById(orderInfo.address.province);
        if (province != null) {
            address = province.title;
        }
        StatusItem city = AreaDao.getInstance(this).getAreaById(orderInfo.address.city);
        if (city != null) {
            address += " " + city.title;
        }

        StatusItem area = AreaDao.getInstance(this).getAreaById(orderInfo.address.district);
        if (area != null) {
            address += " " + area.title;
        }
        address = address + " " + orderInfo.address.address;
        this.receiverAddress.setText(address);

        // Options are taken only while the list is empty, so the first order's lists stay in use
        // even if later replies differ.
        if (shippingOptions.size() == 0) {
            shippingOptions = orderInfo.getShippingOptions();
        }

        if (paymentOptions.size() == 0) {
            paymentOptions = orderInfo.getPaymentOptions();
        }

        OrderInfo.ShippingOption shippingOption = findShippingOption(orderInfo.shippingId);
        if (shippingOption != null) {
            shippingInfo.setText(shippingOption.shippingName);
        } else {
            shippingInfo.setText(R.string.chose_shipping);
        }

        OrderInfo.PaymentOption paymentOption = findPaymentOption(orderInfo.paymentId);
        if (paymentOption != null) {
            payInfo.setText(paymentOption.payName);
        } else {
            payInfo.setText(R.string.chose_payment);
        }

        goodsItems.clear();
        goodsItems.addAll(orderInfo.getGoods());
        goodsAdapter.notifyDataSetChanged();
        // More than three goods, for example four, shows the more label and makes the goods row
        // open FlowGoodListActivity. Three or fewer hides the label and turns off the click.
        if (goodsItems.size() > 3) {
            goodsMore.setVisibility(View.VISIBLE);
            goodsLayout.setClickable(true);
        } else {
            goodsMore.setVisibility(View.GONE);
            goodsLayout.setClickable(false);
        }

        this.goodsPrice.setText(orderInfo.amounts.goodsPriceFormated);
        this.expressPrice.setText(orderInfo.amounts.shippingFeeFormated);
        this.surplusPrice.setText(orderInfo.amounts.surplusFormated);
        this.couponPrice.setText(orderInfo.amounts.bonusFormated);
        this.wowoBiPrice.setText(orderInfo.amounts.integralFormated);
        this.toPayPrice.setText(orderInfo.amounts.amountFormated);

        // Looks the coupon up through the field this.orderInfo; both callers pass that same
        // object.
        OrderInfo.BonusOption option = findBonusOption(this.orderInfo.bonusId);
        if (option != null) {
            bonusName.setText(option.typeName + "(" + option.bonusMoneyFormated + ")");
        } else {
            bonusName.setText("");
        }
        // beansNumView and surplusNumView keep the current amounts, and showBeanDialog prefills
        // its field from them.
        beanPrice.setText(getString(R.string.bean_hint, orderInfo.amounts.integralFormated));
        beansNumView.setText(orderInfo.amounts.integral);
        surplusNumView.setText(orderInfo.amounts.surplus);
    }

    /**
     * Matches options against this.orderInfo.bonusId and returns the first hit, or null, which
     * clears the label.
     */
    private OrderInfo.BonusOption findBonusOption(int bonusId) {
        for (OrderInfo.BonusOption o : this.orderInfo.getBonusOptions()) {
            if (o.bonusId == this.orderInfo.bonusId) {
                return o;
            }
        }
        return null;
    }


    /**
     * Shows progress and queues a PlaceOrderTask on TaskExecutor, with this activity passed to the
     * task.
     */
    private void submitNewbieOrder(String hash, int backFlag, int shipping_id, int payment_id,
                                   int pack_id, int bonus_id, int card_id, int inv_type, String inv_payee, String inv_content, String invoice) {
        showProgress();
        TaskExecutor.execute(new PlaceOrderTask(this, hash, backFlag, shipping_id, payment_id,
                pack_id, bonus_id, card_id, inv_type, inv_payee, inv_content, invoice));
    }

    /**
     * Shows progress and queues a CreateOrderTask; the ordinary commit branch of onClick calls it
     * with the order's current fields.
     */
    private void submitOrder(String hash, int backFlag, int shippingId, int paymentId,
                             int beanNum, String surplus, int bonusId, int invoiceType, String invoicePayee,
                             String invoiceContent, String cardMessage, String message) {
        showProgress();
        TaskExecutor.execute(new CreateOrderTask(this, hash, backFlag, shippingId, paymentId,
                beanNum, surplus, bonusId, invoiceType, invoicePayee, invoiceContent, cardMessage,
                message));
    }

    /**
     * Used by the switches to resend the order after clearing beans (backFlag 4) or surplus
     * (backFlag 3); the task receives the mutated orderInfo itself.
     */
    final void payOrder(String hash, int backFlag, OrderInfo orderInfo, String message) {
        showProgress();
        TaskExecutor.execute(new SaveOrderTask(this, hash, backFlag, orderInfo, message));
    }


    /**
     * OrderApi.Listener callback; it leaves checkout for the order list.
     */
    @Override
    public void onChanged() {
        openOrderList();
    }

    /**
     * WeChat Pay result callback; it hands the code and redPacket, which may be null, to
     * showPayResult from DialogActivity.
     */
    @Override
    public void onResult(int resultCode) {
        showPayResult(redPacket, resultCode, true);
    }

    private void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Only parses and posts messages, so it does no view work on the reporting thread. task.name
     * carries the JSON reply text, and a null task maps to a failure message chosen per operation.
     */
    @Override
    public void onResult(int operation, TaskHolder task) {
        int resultCode = 0;
        switch (operation) {
            case 3119:
                // A missing or empty reply posts message 2; otherwise its error code travels in
                // message 1.
                if (task == null || TextUtils.isEmpty(task.name)) {
                    handler.sendEmptyMessage(2);
                } else {
                    resultCode = ResponseParser.getErrorCode(task.name);
                    Message msg = handler.obtainMessage(1);
                    msg.arg1 = resultCode;
                    handler.sendMessage(msg);
                }
                break;
            // A null task sends COMMIT_NEWBIE_ORDER_FAIL, so a failed first load
            // closes the screen. On success the parsed order replaces the field before it is
            // handed to fillOrder.
            case 3301:
                if (task == null) {
                    handler.sendEmptyMessage(COMMIT_NEWBIE_ORDER_FAIL);
                } else {
                    resultCode = ResponseParser.getErrorCode(task.name);
                    Message msg = handler.obtainMessage();
                    msg.what = SHOW_ORDER;
                    msg.arg1 = resultCode;
                    if (resultCode == 0) {
                        // parseOrder also receives the previous orderInfo, and its return value
                        // becomes both the field and the message payload.
                        orderInfo = OrderJsonParser.parseOrder(task.name, orderInfo);
                        msg.obj = orderInfo;
                    }
                    handler.sendMessage(msg);
                }
                break;
            // Commit reply: passes the raw JSON on so that COMMIT_ORDER can read content.order and
            // content.hongbao.
            case 3302:
                if (task == null) {
                    handler.sendEmptyMessage(ORDER_FAIL);
                } else {
                    resultCode = ResponseParser.getErrorCode(task.name);
                    Message msg = handler.obtainMessage();
                    msg.what = COMMIT_ORDER;
                    msg.arg1 = resultCode;
                    msg.obj = task.name;
                    handler.sendMessage(msg);
                }
                break;
            // Payment info reply: a top-level hongbao is stored in redPacket before START_PAY, so
            // a later Alipay success can show it. Bad JSON only skips the red packet; the payment
            // still starts.
            case 3306:
                if (task == null) {
                    handler.sendEmptyMessage(PAY_FAIL);
                } else {
                    try {
                        JSONObject response = new JSONObject(task.name);
                        if (response.has("hongbao")) {
                            redPacket = JsonParser.parseShareInfo(response.getString("hongbao"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = START_PAY;
                    msg.obj = task.name;
                    handler.sendMessage(msg);
                }
                break;

        }
    }

    /**
     * Alipay listener: wraps the operation and text in PAY_RESULT, so parsing and toasts happen on
     * the handler's thread.
     */
    @Override
    public void onResult(int operation, String msg) {
        Message message = handler.obtainMessage();
        message.what = PAY_RESULT;
        message.arg1 = operation;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * Uses only GET_CONSIGNEE results with RESULT_OK and a loaded order. The picked Address
     * replaces orderInfo.address locally, and fillOrder redraws without a new request, so prices
     * are not recomputed here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_CONSIGNEE) {
            if (resultCode == Activity.RESULT_OK && orderInfo != null) {
                Address Item = (Address) data.getSerializableExtra("ConsigneeItem");
                if (Item != null) {
                    orderInfo.address = Item;
                    fillOrder(orderInfo);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Turning a switch on shows its edit row only if the order settings allow it (value 1).
     * Otherwise the switch is reset, which calls back here with isChecked false and runs the off
     * branch. Turning a switch off clears a non-zero amount and resends the order.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.bean_switch:
                if (isChecked) {
                    if (orderInfo.setting.allowUseIntegral == 1) {
                        beanEditLayout.setVisibility(View.VISIBLE);
                    } else {
                        showToast(getString(R.string.not_allow_user_points));
                        buttonView.setChecked(!isChecked);
                    }
                } else {
                    // Example: with 200 points used, switching off sets 0, shows "0" and resends
                    // with backFlag 4; with 0 used, nothing is sent.
                    if (orderInfo.pointsUsed != 0) {
                        orderInfo.pointsUsed = 0;
                        beansNumView.setText("0");
                        payOrder(BaseApplication.userId, 4, orderInfo, null);
                    }
                    beanEditLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.surplus_switch:
                if (isChecked) {
                    if (orderInfo.setting.allowUseSurplus == 1) {
                        surplusEditLayout.setVisibility(View.VISIBLE);
                    } else {
                        showToast(getString(R.string.not_allow_user_surplus));
                        buttonView.setChecked(!isChecked);
                    }
                } else {
                    // Surplus is a string: "0" and the empty string both mean none is used, so
                    // only other values such as "12.50" are reset and resent with backFlag 3.
                    if (!"0".equals(orderInfo.surplusUsed) && !"".equals(orderInfo.surplusUsed)) {
                        orderInfo.surplusUsed = "0";
                        surplusNumView.setText("0");
                        payOrder(BaseApplication.userId, 3, orderInfo, null);
                    }
                    surplusEditLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout3:
                intent.setClass(this, FlowGoodListActivity.class);
                intent.putExtra("GOODS_LIST", orderInfo.getGoods());
                intent.putExtra("TYPE", 3);
                startActivity(intent);
                break;
            case R.id.bottombtn:
                // An empty note is sent as null rather than as an empty string.
                String note = orderNote.getText().toString();
                if (TextUtils.isEmpty(note)) {
                    note = null;
                }
                // A newbie order with something left to pay asks for confirmation first; with an
                // amount of 0 or less it is committed at once with the newbie goods id. Ordinary
                // orders are committed with the order's current shipping, payment, points,
                // surplus, bonus and invoice fields.
                if (isNewbie) {
                    if (orderInfo.amounts.amount > 0) {
                        showNewbieWarning(note);
                    } else {
                        submitOrderWithSurplus(BaseApplication.userId, newbieGoodItem.goodsId, 0, 0,
                                orderInfo.shippingId, orderInfo.paymentId, orderInfo.pointsUsed, orderInfo.surplusUsed, orderInfo.bonusId, orderInfo.needInv, orderInfo.invType, orderInfo.invPayee, orderInfo.invContent, note, true);
                    }
                } else {
                    submitOrder(BaseApplication.userId, 0, orderInfo.shippingId, orderInfo.paymentId, orderInfo.pointsUsed, orderInfo.surplusUsed, orderInfo.bonusId, orderInfo.needInv, orderInfo.invType, orderInfo.invPayee, orderInfo.invContent, note);
                }
                // Logged on every press, whichever branch ran, including when only the warning
                // dialog opened.
                com.stats.agent.Analytics.onEvent(this, "CommitOrdercomfirm");
                break;
            case R.id.consigneen_layout:
                intent.setClass(this, AddressListActivity.class);
                // The current address id is passed so the list can mark it; the choice returns
                // through onActivityResult.
                intent.putExtra("select_address_id", orderInfo.address.addressId);
                startActivityForResult(intent, GET_CONSIGNEE);
                break;

            case R.id.shippingDetial_info:
                showOptionPicker(1);
                break;
            case R.id.paydetial_info:
                showOptionPicker(2);
                break;
            case R.id.bonus_layout:
                com.stats.agent.Analytics.onEvent(this, "use_bonus");
                // Coupons open only when the settings allow them (value 1) and at least one
                // exists.
                if (orderInfo.setting.allowUseBonus == 1) {
                    if (orderInfo.getBonusOptions().size() == 0) {
                        showToast(getString(R.string.none_bonus));
                    } else {
                        showBonusPicker();
                    }
                } else {
                    showToast(getString(R.string.not_allow_user_bonus));
                }
                break;
            case R.id.beans_num:
                com.stats.agent.Analytics.onEvent(this, "use_menwoo_bean");
                showBeanDialog(1);
                break;
            case R.id.surplus_num:
                com.stats.agent.Analytics.onEvent(this, "use_surplus");
                showBeanDialog(2);
                break;
            default:
                break;
        }
    }

    /**
     * Entry 0 is the no-coupon choice, so option i sits at i+1. Example: two coupons where the
     * second matches orderInfo.bonusId give three entries with entry 2 checked; with no match,
     * entry 0 stays checked. CouponSelectListener reads the selection on OK.
     */
    private void showBonusPicker() {
        String[] valueArray;
        valueArray = new String[orderInfo.getBonusOptions().size() + 1];
        valueArray[0] = getString(R.string.not_use_bonus);
        int idx = 0;
        for (int i = 0; i < orderInfo.getBonusOptions().size(); i++) {
            OrderInfo.BonusOption o = orderInfo.getBonusOptions().get(i);
            String value = o.typeName + "(" + o.bonusMoneyFormated + ")";
            valueArray[i + 1] = value;
            if (orderInfo.bonusId == o.bonusId) {
                idx = i + 1;
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.chose_bonus_title).setSingleChoiceItems(valueArray, idx, null)
                .setNegativeButton(R.string.cancel, new DialogDismissListener(this))
                .setPositiveButton(R.string.ok, new CouponSelectListener(this)).create();
        dialog.show();
    }

    /**
     * Type 1 lists shipping options and type 2 payment options. The checked row is the one
     * matching the order's current id, or row 0 when none matches. Any other type leaves the array
     * null and the title empty.
     */
    private void showOptionPicker(final int type) {
        String title = "";
        String[] valueArray = null;
        int idx = 0;
        if (type == 1) {
            title = getString(R.string.chose_shipping_title);
            valueArray = new String[shippingOptions.size()];
            for (int i = 0; i < shippingOptions.size(); i++) {
                valueArray[i] = shippingOptions.get(i).shippingName;
                if (shippingOptions.get(i).shippingId == orderInfo.shippingId) {
                    idx = i;
                }
            }
        } else if (type == 2) {
            title = getString(R.string.chose_payment_title);
            valueArray = new String[paymentOptions.size()];
            for (int i = 0; i < paymentOptions.size(); i++) {
                valueArray[i] = paymentOptions.get(i).payName;
                if (paymentOptions.get(i).payId == orderInfo.paymentId) {
                    idx = i;
                }
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(valueArray, idx, null)
                .setNegativeButton(R.string.cancel, new DismissDialogListener(this))
                .setPositiveButton(R.string.ok, new OrderOptionSelectListener(this, type)).create();
        dialog.show();
    }

    /**
     * Type 1 edits beans with numeric input and shows the available points and the order maximum;
     * other types edit surplus against the user's balance. The field is prefilled from the
     * on-screen value and fully selected, so typing replaces it. InputLimitWatcher and
     * InputSaveListener both receive the field and the type, and cancel just closes the dialog.
     */
    private void showBeanDialog(final int type) {
        View view = getLayoutInflater().inflate(R.layout.dialog_use_beans, null);
        final EditText beanEdit = (EditText) view.findViewById(R.id.edittext);
        TextView beanInfo = (TextView) view.findViewById(R.id.beans_available);
        if (type == 1) {
            beanEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            beanInfo.setText(getString(R.string.user_pay_points, orderInfo.userAccount.payPoints,
                    orderInfo.setting.orderMaxIntegral));
            beanEdit.setText(beansNumView.getText());
        } else {
            beanInfo.setText(getString(R.string.user_pay_surplus, orderInfo.userAccount.userMoney));
            beanEdit.setText(surplusNumView.getText());
        }
        beanEdit.setSelection(0, beanEdit.length());
        beanEdit.addTextChangedListener(new InputLimitWatcher(this, beanEdit, type));
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.edit_order_bean_title)
                .setPositiveButton(R.string.confirm, new InputSaveListener(this, beanEdit, type))
                .setNegativeButton(R.string.cancel, null).setView(view).create();
        dialog.show();
    }

    /**
     * Cannot be dismissed by back or an outside touch. It shows the amount still to pay and
     * commits with the remark only on confirm.
     */
    private void showNewbieWarning(final String remark) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setCancelable(false)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm,
                        new OrderCommitListener(this, remark)).setTitle(getString(R.string.tips))
                .setMessage(
                        getString(R.string.newbiewarnn_message, orderInfo.amounts.amountFormated))
                .create();
        alertDialog.show();
    }

    /**
     * Shows progress and queues an UpdateOrderTask carrying the order, the message and the commit
     * flag.
     */
    final void submitNewbieOrderWithItem(String hash, String shipAddressId, int goodsAmount, int shippingId,
                                         OrderInfo orderInfo, String message, boolean commit) {
        showProgress();
        TaskExecutor.execute(new UpdateOrderTask(this, hash, shipAddressId, goodsAmount, shippingId, orderInfo,
                message, commit));
    }

    /**
     * Shows progress and queues a PlaceOrderWithPayTask; onCreate uses it for the first newbie
     * fetch.
     */
    private void submitOrderWithBeans(String hash, String shipAddressId, int goodsAmount,
                                      int shippingId, int paymentId, int beanNum, int surplus, int bonusId,
                                      int invoiceType, int invoice, String invoicePayee, String invoiceContent, String message,
                                      boolean commit) {
        showProgress();
        TaskExecutor.execute(new PlaceOrderWithPayTask(this, hash, shipAddressId, goodsAmount,
                shippingId, paymentId, beanNum, surplus, bonusId, invoiceType, invoice, invoicePayee,
                invoiceContent, message, commit));
    }

    /**
     * Shows progress and queues a PayOrderTask; the newbie commit branch of onClick calls it.
     */
    final void submitOrderWithSurplus(String hash, String shipAddressId, int goodsAmount,
                                      int shippingId, int paymentId, int beanNum, int surplus, String payWay,
                                      int shipping, int invoiceType, String invoice, String invoicePayee,
                                      String invoiceContent, String message, boolean commit) {
        showProgress();
        TaskExecutor.execute(new PayOrderTask(this, hash, shipAddressId, goodsAmount, shippingId,
                paymentId, beanNum, surplus, payWay, shipping, invoiceType, invoice, invoicePayee,
                invoiceContent, message, commit));
    }

    /**
     * Queues an OrderSubmitRunnable without showing progress, unlike the other request helpers.
     */
    void requestPayInfo(String hash, String order_id, String payWay) {
        TaskExecutor.execute(new OrderSubmitRunnable(this, hash, order_id, payWay));
    }

    /**
     * Not cancelable. Paying now requests payment info for the chosen payment (PayChoiceListener),
     * and the reply arrives as operation 3306. Paying later notifies order listeners instead.
     */
    private void showPaySuccessDialog(final String orderId) {
        new AlertDialog.Builder(this).setTitle(R.string.tips).setCancelable(false).setMessage(R.string.commit_order_succ)
                .setPositiveButton(R.string.pay_now, new PayChoiceListener(this, orderId))
                .setNegativeButton(R.string.pay_later, new CancelPayListener(this)).create().show();
    }

    /**
     * The dialog is built once and reused. Its content view is set after show, because AlertDialog
     * installs its own layout when first shown and would replace one set earlier. Touches outside
     * the dialog do not dismiss it.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call for the stats agent's session tracking.
        com.stats.agent.Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPause(this);
    }

    /**
     * Runs after initViews. Newbie mode locks the surplus, shipping, coupon and bean controls; the
     * payment row stays enabled.
     */
    private void disableNewbieControls() {
        if (isNewbie) {
            surplusSwitch.setEnabled(false);
            shippingInfo.setEnabled(false);
            bonusLayout.setEnabled(false);
            beanSwitch.setEnabled(false);
        }
    }
}
