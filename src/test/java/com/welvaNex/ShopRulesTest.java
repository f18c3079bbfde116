package com.welvaNex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.welvaNex.model2.CartItem;
import com.welvaNex.model2.OrderDetail;
import com.welvaNex.model2.OrderInfo;
import com.welvaNex.model2.OrderItem;
import com.welvaNex.model2.PayInfo;
import com.welvaNex.parser.OrderJsonParser;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;

import ideal.pet.shopping.cart.CartDatabase;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The rules the shop APIs and their parsers hold, against the stand-in server: error codes and
 * their messages, the cart totals, and the order parsing of checkout, order and payment replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopRulesTest {

	private static final String USER = "1";
	private Context context;
	/**
	 * A later call under the same code replaces the earlier body, so each body must be read before
	 * the next call with that code.
	 */
	private Fresh.Replies replies = new Fresh.Replies();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		Fresh.resetServer();
		Fresh.process(SessionManager.class, TokenStore.class, CartApi.class, OrderApi.class, CartDatabase.class);
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void forget() {
		Fresh.resetServer();
	}

	@Test
	public void errorCodesAndTheirMessages() {
		// The code is taken from error or errorcode, as a number or a numeric string. A body that
		// is not JSON, or is empty, gives 999.
		assertEquals(0, ResponseParser.getErrorCode("{\"error\":0,\"content\":\"\"}"));
		assertEquals(411, ResponseParser.getErrorCode("{\"error\":\"411\",\"content\":\"\"}"));
		assertEquals(3, ResponseParser.getErrorCode("{\"errorcode\":3}"));
		assertEquals(999, ResponseParser.getErrorCode("<html>busy</html>"));
		assertEquals(999, ResponseParser.getErrorCode(""));

		// a refusal the server gives: more than the stock of goods 2 (30)
		CartApi cart = CartApi.getInstance(context);
		cart.addListener(replies);
		cart.addToCart(USER, TokenStore.getInstance(context).getToken(), "2", 31, null, null);
		// The refusal comes back under the add-to-cart code 3201 like a success, so the error is
		// read from that body.
		int code = ResponseParser.getErrorCode(replies.body(3201));
		assertEquals(405, code);
		assertEquals("商品库存不足", ShopConstants.errorMessages.get(code));
		// An error reply parses to no cart summary instead of a zero one.
		assertNull(ResponseParser.parseCartSummary(replies.body(3201)));
	}

	@Test
	public void cartTotalsFollowTheCart() {
		CartApi cart = CartApi.getInstance(context);
		cart.addListener(replies);
		String token = TokenStore.getInstance(context).getToken();
		cart.addToCart(USER, token, "1", 2, null, null);
		cart.addToCart(USER, token, "3", 1, null, null);
		// The summary is {pieces, total}. Goods 1 costs 89.00 and goods 3 costs 19.90, as the
		// edits below show, so 2 × 89.00 + 19.90 = 197.90 over 3 pieces.
		assertArrayEquals(new String[] { "3", "197.90" }, ResponseParser.parseCartSummary(replies.body(3201)));

		cart.loadCart(USER, token);
		ArrayList<CartItem> items = ResponseParser.parseCartList(replies.body(3202));
		assertEquals(2, items.size());
		// The totals array has four entries: index 0 and index 3 hold the total, and index 2 holds
		// the piece count.
		String[] totals = ResponseParser.parseCartTotals(replies.body(3202));
		assertEquals("197.90", totals[0]);
		assertEquals("3", totals[2]);
		assertEquals("197.90", totals[3]);
		final String[][] told = new String[1][];
		cart.addListener(new CartApi.CartListener() {
			@Override
			public void onChanged(String[] changed) {
				told[0] = changed;
			}
		});
		// applyAttributes passes the array to each registered CartListener, and getItemIds
		// afterwards returns the same values.
		cart.applyAttributes(totals);
		assertArrayEquals(totals, told[0]);
		assertArrayEquals(totals, cart.getItemIds());

		CartItem first = items.get(0);
		// Cutting goods 1 from 2 pieces to 1 gives a subtotal of 89.00, and the order totals
		// become 89.00 + 19.90 = 108.90 over 2 pieces.
		cart.editCartItem(USER, token, first.recId, 1);
		CartItem edited = ResponseParser.parseCartItemUpdate(replies.body(3203));
		assertEquals(1, edited.goodsNumber);
		assertEquals("89.00", edited.subtotal);
		assertArrayEquals(new String[] { "108.90", "2", "108.90" }, ResponseParser.parseOrderTotals(replies.body(3203)));

		// Deleting that line leaves only goods 3, so the totals are 19.90 for 1 piece.
		cart.deleteCartItem(USER, token, first.recId);
		assertArrayEquals(new String[] { "19.90", "1", "19.90" }, ResponseParser.parseOrderTotals(replies.body(3204)));
		// Resetting tells the listener all four values as "0".
		cart.resetCart();
		assertArrayEquals(new String[] { "0", "0", "0", "0" }, told[0]);
	}

	@Test
	public void ordersParseFromCheckoutToPayment() throws Exception {
		String token = TokenStore.getInstance(context).getToken();
		SessionManager session = SessionManager.getInstance(context);
		session.addListener(replies);
		OrderApi orders = OrderApi.getInstance(context);
		orders.addListener(replies);
		CartApi.getInstance(context).addListener(replies);

		// nothing in the cart: the checkout is refused and parses to nothing
		orders.checkout(USER, 0, 0, 0, 0, 0, 0, 0, null, null, null);
		// 412 is the empty-cart refusal, and parseOrder gives null for it.
		assertEquals(412, ResponseParser.getErrorCode(replies.body(3301)));
		assertNull(OrderJsonParser.parseOrder(replies.body(3301), null));

		CartApi.getInstance(context).addToCart(USER, token, "5", 2, null, null);
		session.addAddress(USER, "Ann", null, 1, 2, 3, "1 Road", "13900000009", null, null);
		// A checkout needs goods in the cart and an address. Ann's address becomes the consignee,
		// and 2 pieces of goods 5 make the 118.00 goods price and amount.
		orders.checkout(USER, 0, 0, 0, 0, 0, 0, 0, null, null, null);
		OrderInfo order = OrderJsonParser.parseOrder(replies.body(3301), null);
		assertEquals("Ann", order.address.consignee);
		assertEquals(2, order.getShippingOptions().size());
		// only the mobile payments are offered: Alipay and WeChat Pay, not the balance
		assertEquals(2, order.getPaymentOptions().size());
		assertEquals(1, order.getGoods().size());
		assertEquals("118.00", order.amounts.goodsPrice);
		assertEquals(118, order.amounts.amount, 0);

		order.paymentId = 4;
		// The changed option goes back as a new checkout reply under 3301, which carries payment
		// 4.
		orders.changeCheckoutOption(USER, 2, order, null);
		assertEquals(4, OrderJsonParser.parseOrder(replies.body(3301), null).paymentId);

		orders.orderPost(USER, 0, 0, 4, 0, null, 0, 0, null, null, null, null);
		// The order id is read from the raw posted reply, because no parser is used for it.
		JSONObject posted = new JSONObject(replies.body(3302)).getJSONObject("content").getJSONObject("order");
		String orderId = posted.getString("order_id");

		// With page size 10 and page 1, the list holds just the order posted above.
		orders.orderList(USER, null, null, 10, 1);
		ArrayList<OrderItem> list = ResponseParser.parseOrderList(replies.body(3303));
		assertEquals(1, list.size());
		assertEquals(orderId, list.get(0).orderId);
		assertTrue(list.get(0).action.length() > 0);
		orders.orderInfo(USER, orderId);
		OrderDetail detail = ResponseParser.parseOrderDetail(replies.body(3304));
		assertEquals("Ann", detail.consignee);
		assertEquals(1, new org.json.JSONArray(detail.goodsList).length());

		// The payment code picks the parameter type. alipay_mobile gives AliPayParams, and weixin3
		// gives WeChatPayInfo with the prepay id "prepay" followed by the order's sn.
		orders.orderPay(USER, orderId, "alipay_mobile");
		PayInfo alipay = OrderJsonParser.parsePaymentInfo(replies.body(3306));
		assertTrue(alipay.params instanceof PayInfo.AliPayParams);
		assertNotNull(((PayInfo.AliPayParams) alipay.params).orderInfo);
		orders.orderPay(USER, orderId, "weixin3");
		PayInfo wechat = OrderJsonParser.parsePaymentInfo(replies.body(3306));
		assertEquals("prepay" + list.get(0).orderSn, ((PayInfo.WeChatPayInfo) wechat.params).prepayId);
	}
}
