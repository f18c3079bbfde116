/*
 * Builds signed JSON requests for the shop's order flow and user-order endpoints, sends each to
 * one fixed endpoint, and passes the result to dispatch with a code for that operation. Every
 * operation method follows the same path: put appid, model and action on an outer object, fill a
 * data object with only the values supplied, compute sign from the two, attach data and sign, then
 * send the serialized text through request, retrying once if it throws. One shared instance keeps
 * the application context for the referer value and a synchronized listener list that
 * notifyListeners walks.
 */
package com.welvaNex;

import android.content.Context;
import android.text.TextUtils;

import com.welvaNex.model2.OrderInfo;
import ideal.pet.api.SdCardUtil;
import ideal.pet.api.TaskHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ShopApiBase, and every operation below calls the inherited sign, request and dispatch in
 * that order.
 */
public class OrderApi
extends ShopApiBase {
    /**
     * Created lazily by getInstance and then returned to every later caller.
     */
    private static OrderApi instance;
    /**
     * Registered observers; every access synchronizes on this list object itself, so the list is
     * also its own lock.
     */
    private ArrayList<Listener> orderListeners;
    /**
     * Application context, read only when orderPost and newbieOrderPost build the referer value.
     */
    private Context context;

    public static OrderApi getInstance(Context context) {
        // Only the first caller's context is used; later calls ignore their argument. Keeping
        // getApplicationContext stops the shared instance from holding on to an Activity or other
        // short-lived context.
        if (instance == null) {
            instance = new OrderApi(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Protected, so callers normally go through getInstance rather than building a second
     * instance.
     */
    protected OrderApi(Context context) {
        this.context = context;
        this.orderListeners = new ArrayList<>();
    }

    public void notifyListeners() {
        ArrayList<Listener> snapshot;
        // The copy is taken under the lock and the callbacks run outside it, so onChanged never
        // holds the lock. A listener can add or remove itself during the callback without a
        // ConcurrentModificationException and without blocking other threads.
        synchronized (this.orderListeners) {
            snapshot = new ArrayList<>(this.orderListeners);
        }
        for (Listener l : snapshot) {
            l.onChanged();
        }
    }

    public void addListener(Listener l) {
        synchronized (this.orderListeners) {
            // Duplicates are ignored, so a listener registered twice is told of a change only
            // once.
            if (!this.orderListeners.contains(l)) {
                this.orderListeners.add(l);
            }
        }
    }

    public void removeListener(Listener l) {
        synchronized (this.orderListeners) {
            // Removing a listener that was never added does nothing.
            if (this.orderListeners.contains(l)) {
                this.orderListeners.remove(l);
            }
        }
    }

    /**
     * Asks for the checkout state of the user's cart (model flow, action checkout). A null userID
     * is passed to put, which for org.json removes the key, so no user_id is sent then.
     */
    public void checkout(String userID, int flowType, int shippingID, int payID, int integral, int surplus, int bonus, int needInv, String invType, String invPayee, String invContent) {
        JSONObject request = new JSONObject();
        try {
            request.put("appid", "YOUR_APP_ID");
            request.put("model", "flow");
            request.put("action", "checkout");
            JSONObject data = new JSONObject();
            data.put("user_id", userID);
            // The int options use 0 to mean not set, and any 0 is left out, so an explicit zero
            // cannot be sent. Example: flowType 0, shippingID 5 and all else zero or null gives
            // data {user_id, shipping_id: 5}.
            if (flowType != 0) {
                data.put("flow_type", flowType);
            }
            if (shippingID != 0) {
                data.put("shipping_id", shippingID);
            }
            if (payID != 0) {
                data.put("pay_id", payID);
            }
            if (integral != 0) {
                data.put("integral", integral);
            }
            if (surplus != 0) {
                data.put("surplus", surplus);
            }
            if (bonus != 0) {
                data.put("bonus_id", bonus);
            }
            if (needInv != 0) {
                data.put("need_inv", needInv);
            }
            // The invoice strings are left out only when null; an empty string is still sent as an
            // empty value, unlike orderPost, which drops empty ones too.
            if (invType != null) {
                data.put("inv_type", invType);
            }
            if (invPayee != null) {
                data.put("inv_payee", invPayee);
            }
            if (invContent != null) {
                data.put("inv_content", invContent);
            }
            // sign runs while request holds only appid, model and action and gets data as a
            // separate argument. Putting data or sign on request before this call would change
            // what sign is given.
            String sign = this.sign(request, data);
            request.put("data", data);
            request.put("sign", sign);
        }
        catch (JSONException e) {
            // A JSONException is only printed, and the method carries on to send whatever request
            // already holds.
            e.printStackTrace();
        }
        // Stays null if both attempts below throw, and that null is then handed to dispatch.
        TaskHolder holder = null;
        try {
            holder = this.request("https://shop.example/api/app.php", request.toString());
        }
        catch (Exception e) {
            // Any exception from the first attempt triggers exactly one more attempt with the same
            // text, with no wait in between.
            e.printStackTrace();
            try {
                holder = this.request("https://shop.example/api/app.php", request.toString());
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // Same dispatch code as changeCheckoutOption, newbieCheckout and changeNewbieOption.
        this.dispatch(3301, holder);
    }

    /**
     * Submits the order (action order_post). Unlike checkout, surplus is a string that is sent
     * whenever it is not null, even "0", and a referer is always added.
     */
    public void orderPost(String userID, int flowType, int shippingID, int payID, int integral, String surplus, int bonus, int needInv, String invType, String invPayee, String invContent, String postscript) {
        JSONObject request = new JSONObject();
        try {
            request.put("appid", "YOUR_APP_ID");
            request.put("model", "flow");
            request.put("action", "order_post");
            JSONObject data = new JSONObject();
            if (userID != null) {
                data.put("user_id", userID);
            }
            if (flowType != 0) {
                data.put("flow_type", flowType);
            }
            if (shippingID != 0) {
                data.put("shipping_id", shippingID);
            }
            if (payID != 0) {
                data.put("pay_id", payID);
            }
            if (integral != 0) {
                data.put("integral", integral);
            }
            if (surplus != null) {
                data.put("surplus", surplus);
            }
            if (bonus != 0) {
                data.put("bonus_id", bonus);
            }
            if (needInv != 0) {
                data.put("need_inv", needInv);
            }
            // Both null and the empty string are left out; for example invPayee "" sends no
            // inv_payee key.
            if (!(invType == null || TextUtils.isEmpty(invType))) {
                data.put("inv_type", invType);
            }
            if (!(invPayee == null || TextUtils.isEmpty(invPayee))) {
                data.put("inv_payee", invPayee);
            }
            if (!(invContent == null || TextUtils.isEmpty(invContent))) {
                data.put("inv_content", invContent);
            }
            if (!(postscript == null || TextUtils.isEmpty(postscript))) {
                data.put("postscript", postscript);
            }
            // The referer is the text "android_" followed by whatever SdCardUtil.getChannel
            // returns for the application context.
            data.put("referer", "android_" + SdCardUtil.getChannel(this.context.getApplicationContext()));
            String sign = this.sign(request, data);
            request.put("data", data);
            request.put("sign", sign);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        TaskHolder holder = null;
        try {
            holder = this.request("https://shop.example/api/app.php", request.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                holder = this.request("https://shop.example/api/app.php", request.toString());
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // Same dispatch code as newbieOrderPost.
        this.dispatch(3302, holder);
    }

    /**
     * Sends the user's whole current selection after one checkout option changes; type only
     * chooses which action the server is asked to run.
     */
    public void changeCheckoutOption(String userID, int type, OrderInfo orderInfo, String bonusSN) {
        String action = "";
        // Types 1 to 7 each map to one action; any other value leaves action as "", and the
        // request is still signed and sent with that empty action.
        switch (type) {
            case 1: {
                action = "change_shipping";
                break;
            }
            case 2: {
                action = "change_payment";
                break;
            }
            case 3: {
                action = "change_surplus";
                break;
            }
            case 4: {
                action = "change_integral";
                break;
            }
            case 5: {
                action = "change_bonus";
                break;
            }
            case 6: {
                action = "change_needinv";
                break;
            }
            case 7: {
                action = "validate_bonus";
            }
        }
        JSONObject request = new JSONObject();
        try {
            request.put("appid", "YOUR_APP_ID");
            request.put("model", "flow");
            request.put("action", action);
            JSONObject data = new JSONObject();
            data.put("user_id", userID);
            if (bonusSN != null) {
                data.put("bonus_sn", bonusSN);
            }
            // When orderInfo is present, all eight selection fields are sent, zeros included,
            // unlike checkout, which drops zero values. With a null orderInfo only user_id and, if
            // given, bonus_sn go out.
            if (orderInfo != null) {
                data.put("shipping_id", orderInfo.shippingId);
                data.put("pay_id", orderInfo.paymentId);
                data.put("pack_id", orderInfo.packId);
                data.put("card_id", orderInfo.cardId);
                data.put("integral", orderInfo.pointsUsed);
                data.put("surplus", orderInfo.surplusUsed);
                data.put("bonus_id", orderInfo.bonusId);
                data.put("need_inv", orderInfo.needInv);
            }
            String sign = this.sign(request, data);
            request.put("data", data);
            request.put("sign", sign);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        TaskHolder holder = null;
        try {
            holder = this.request("https://shop.example/api/app.php", request.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                holder = this.request("https://shop.example/api/app.php", request.toString());
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // Shares its dispatch code with checkout.
        this.dispatch(3301, holder);
    }

    /**
     * Fetches one page of the user's orders (model user, action order_list). Null strings are left
     * out, and size and page are left out when 0.
     */
    public void orderList(String userID, String keywords, String type, int pageSize, int pageNumber) {
        JSONObject request = new JSONObject();
        try {
            request.put("appid", "YOUR_APP_ID");
            request.put("model", "user");
            request.put("action", "order_list");
            JSONObject data = new JSONObject();
            if (userID != null) {
                data.put("user_id", userID);
            }
            if (keywords != null) {
                data.put("keywords", keywords);
            }
            if (type != null) {
                data.put("type", type);
            }
            if (pageSize != 0) {
                data.put("size", pageSize);
            }
            if (pageNumber != 0) {
                data.put("page", pageNumber);
            }
            String sign = this.sign(request, data);
            request.put("data", data);
            request.put("sign", sign);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        TaskHolder holder = null;
        try {
            holder = this.request("https://shop.example/api/app.php", request.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                holder = this.request("https://shop.example/api/app.php", request.toString());
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // Each user-model request below has its own dispatch code.
        this.dispatch(3303, holder);
    }

    /**
     * Asks for one order's details. Either id is left out when null, and the request is still
     * sent.
     */
    public void orderInfo(String userID, String orderID) {
        JSONObject request = new JSONObject();
        try {
            request.put("appid", "YOUR_APP_ID");
            request.put("model", "user");
            request.put("action", "order_info");
            JSONObject data = new JSONObject();
            if (userID != null) {
                data.put("user_id", userID);
            }
            if (orderID != null) {
                data.put("order_id", orderID);
            }
            String sign = this.sign(request, data);
            request.put("data", data);
            request.put("sign", sign);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        TaskHolder holder = null;
        try {
            holder = this.request("https://shop.example/api/app.php", request.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                holder = this.request("https://shop.example/api/app.php", request.toString());
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        this.dispatch(3304, holder);
    }

    /**
     * The action string is sent as given under model user, with user_id and order_id when not
     * null. A null action makes put remove the action key entirely.
     */
    public void sendUserAction(String userID, String orderID, String action) {
        JSONObject request = new JSONObject();
        try {
            request.put("appid", "YOUR_APP_ID");
            request.put("model", "user");
            request.put("action", action);
            JSONObject data = new JSONObject();
            if (userID != null) {
                data.put("user_id", userID);
            }
            if (orderID != null) {
                data.put("order_id", orderID);
            }
            String sign = this.sign(request, data);
            request.put("data", data);
            request.put("sign", sign);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        TaskHolder holder = null;
        try {
            holder = this.request("https://shop.example/api/app.php", request.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                holder = this.request("https://shop.example/api/app.php", request.toString());
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        this.dispatch(3305, holder);
    }

    /**
     * Sends only order_id, with no user_id, and the request goes out even when orderID is null and
     * data is empty.
     */
    public void orderGoods(String orderID) {
        JSONObject request = new JSONObject();
        try {
            request.put("appid", "YOUR_APP_ID");
            request.put("model", "user");
            request.put("action", "order_goods");
            JSONObject data = new JSONObject();
            if (orderID != null) {
                data.put("order_id", orderID);
            }
            String sign = this.sign(request, data);
            request.put("data", data);
            request.put("sign", sign);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        TaskHolder holder = null;
        try {
            holder = this.request("https://shop.example/api/app.php", request.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                holder = this.request("https://shop.example/api/app.php", request.toString());
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        this.dispatch(3307, holder);
    }

    /**
     * Asks for payment of an order under model flow. pay_code is sent as given when not null.
     */
    public void orderPay(String userID, String orderID, String payCode) {
        JSONObject request = new JSONObject();
        try {
            request.put("appid", "YOUR_APP_ID");
            request.put("model", "flow");
            request.put("action", "order_pay");
            JSONObject data = new JSONObject();
            if (userID != null) {
                data.put("user_id", userID);
            }
            if (orderID != null) {
                data.put("order_id", orderID);
            }
            if (payCode != null) {
                data.put("pay_code", payCode);
            }
            String sign = this.sign(request, data);
            request.put("data", data);
            request.put("sign", sign);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        TaskHolder holder = null;
        try {
            holder = this.request("https://shop.example/api/app.php", request.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                holder = this.request("https://shop.example/api/app.php", request.toString());
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        this.dispatch(3306, holder);
    }

    /**
     * Checkout for a single item instead of the cart: adds newbie as 1 or 0 (always sent),
     * goods_id when not null and goods_number when not 0. The other fields follow checkout's
     * rules: ints left out at 0, invoice strings left out only when null.
     */
    public void newbieCheckout(String userID, String goodsID, int goodsNum, int flowType, int shippingID, int payID, int integral, int surplus, int bonus, int needInv, String invType, String invPayee, String invContent, boolean isNewbie) {
        JSONObject request = new JSONObject();
        try {
            request.put("appid", "YOUR_APP_ID");
            request.put("model", "flow");
            request.put("action", "newbiecheckout");
            JSONObject data = new JSONObject();
            data.put("user_id", userID);
            data.put("newbie", isNewbie ? 1 : 0);
            if (goodsID != null) {
                data.put("goods_id", goodsID);
            }
            if (goodsNum != 0) {
                data.put("goods_number", goodsNum);
            }
            if (flowType != 0) {
                data.put("flow_type", flowType);
            }
            if (shippingID != 0) {
                data.put("shipping_id", shippingID);
            }
            if (payID != 0) {
                data.put("pay_id", payID);
            }
            if (integral != 0) {
                data.put("integral", integral);
            }
            if (surplus != 0) {
                data.put("surplus", surplus);
            }
            if (bonus != 0) {
                data.put("bonus_id", bonus);
            }
            if (needInv != 0) {
                data.put("need_inv", needInv);
            }
            if (invType != null) {
                data.put("inv_type", invType);
            }
            if (invPayee != null) {
                data.put("inv_payee", invPayee);
            }
            if (invContent != null) {
                data.put("inv_content", invContent);
            }
            String sign = this.sign(request, data);
            request.put("data", data);
            request.put("sign", sign);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        TaskHolder holder = null;
        try {
            holder = this.request("https://shop.example/api/app.php", request.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                holder = this.request("https://shop.example/api/app.php", request.toString());
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        this.dispatch(3301, holder);
    }

    /**
     * Order submission for a single item. It sends goods_num here, not goods_number as in
     * newbieCheckout, always adds newbie, a fixed version string and the referer, and adds
     * deviceid when not null. Empty invoice strings and postscript are dropped, as in orderPost.
     */
    public void newbieOrderPost(String userID, String goodsID, int goodsNum, int flowType, int shippingID, int payID, int integral, String surplus, int bonus, int needInv, String invType, String invPayee, String invContent, String postscript, boolean isNewbie, String deviceID) {
        JSONObject request = new JSONObject();
        try {
            request.put("appid", "YOUR_APP_ID");
            request.put("model", "flow");
            request.put("action", "newbieorder_post");
            JSONObject data = new JSONObject();
            if (userID != null) {
                data.put("user_id", userID);
            }
            if (goodsID != null) {
                data.put("goods_id", goodsID);
            }
            if (goodsNum != 0) {
                data.put("goods_num", goodsNum);
            }
            if (deviceID != null) {
                data.put("deviceid", deviceID);
            }
            data.put("newbie", isNewbie ? 1 : 0);
            data.put("version", "20160218_v2.1");
            if (flowType != 0) {
                data.put("flow_type", flowType);
            }
            if (shippingID != 0) {
                data.put("shipping_id", shippingID);
            }
            if (payID != 0) {
                data.put("pay_id", payID);
            }
            if (integral != 0) {
                data.put("integral", integral);
            }
            if (surplus != null) {
                data.put("surplus", surplus);
            }
            if (bonus != 0) {
                data.put("bonus_id", bonus);
            }
            if (needInv != 0) {
                data.put("need_inv", needInv);
            }
            if (!(invType == null || TextUtils.isEmpty(invType))) {
                data.put("inv_type", invType);
            }
            if (!(invPayee == null || TextUtils.isEmpty(invPayee))) {
                data.put("inv_payee", invPayee);
            }
            if (!(invContent == null || TextUtils.isEmpty(invContent))) {
                data.put("inv_content", invContent);
            }
            if (!(postscript == null || TextUtils.isEmpty(postscript))) {
                data.put("postscript", postscript);
            }
            data.put("referer", "android_" + SdCardUtil.getChannel(this.context.getApplicationContext()));
            String sign = this.sign(request, data);
            request.put("data", data);
            request.put("sign", sign);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        TaskHolder holder = null;
        try {
            holder = this.request("https://shop.example/api/app.php", request.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                holder = this.request("https://shop.example/api/app.php", request.toString());
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // Same dispatch code as orderPost.
        this.dispatch(3302, holder);
    }

    /**
     * Same type mapping as changeCheckoutOption, except type 2 maps to change_payment_forsingle.
     * Adds the newbie flag and the single-item fields ahead of bonus_sn and the orderInfo
     * selection.
     */
    public void changeNewbieOption(String userID, String goodsID, int goodsNum, int type, OrderInfo orderInfo, String bonusSN, boolean isNewbie) {
        String action = "";
        switch (type) {
            case 1: {
                action = "change_shipping";
                break;
            }
            case 2: {
                action = "change_payment_forsingle";
                break;
            }
            case 3: {
                action = "change_surplus";
                break;
            }
            case 4: {
                action = "change_integral";
                break;
            }
            case 5: {
                action = "change_bonus";
                break;
            }
            case 6: {
                action = "change_needinv";
                break;
            }
            case 7: {
                action = "validate_bonus";
            }
        }
        JSONObject request = new JSONObject();
        try {
            request.put("appid", "YOUR_APP_ID");
            request.put("model", "flow");
            request.put("action", action);
            JSONObject data = new JSONObject();
            data.put("user_id", userID);
            data.put("newbie", isNewbie ? 1 : 0);
            if (goodsID != null) {
                data.put("goods_id", goodsID);
            }
            if (goodsNum != 0) {
                data.put("goods_number", goodsNum);
            }
            if (bonusSN != null) {
                data.put("bonus_sn", bonusSN);
            }
            // As in changeCheckoutOption, all eight orderInfo fields are sent unfiltered when
            // orderInfo is not null.
            if (orderInfo != null) {
                data.put("shipping_id", orderInfo.shippingId);
                data.put("pay_id", orderInfo.paymentId);
                data.put("pack_id", orderInfo.packId);
                data.put("card_id", orderInfo.cardId);
                data.put("integral", orderInfo.pointsUsed);
                data.put("surplus", orderInfo.surplusUsed);
                data.put("bonus_id", orderInfo.bonusId);
                data.put("need_inv", orderInfo.needInv);
            }
            String sign = this.sign(request, data);
            request.put("data", data);
            request.put("sign", sign);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        TaskHolder holder = null;
        try {
            holder = this.request("https://shop.example/api/app.php", request.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                holder = this.request("https://shop.example/api/app.php", request.toString());
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        this.dispatch(3301, holder);
    }

    /**
     * Callback with no arguments, so it carries nothing about what changed.
     */
    public static interface Listener {
        public void onChanged();
    }

}
