/*
 * Tests the checkout ShoppingCommitOrderActivity runs against StandInServer. The cart's goods
 * become one order with the chosen address and payment, and both Alipay and WeChat Pay come back
 * unpaid. A missing address sends the buyer to AddAddrActivity, and a newbie gets gift goods 6 for
 * the shipping fee once per device. Each test signs in as user 1 and saves the address it needs
 * through SessionManager before opening the checkout, then waits for the consignee name to load.
 * shownMessage reads whichever dialog is up, and Me.press answers it.
 */
package ideal.pet.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;
import com.welvaNex.model2.Address;
import com.welvaNex.model2.CollectGoods;
import com.welvaNex.parser.ShopConstants;

import ideal.pet.R;
import ideal.pet.personal.Me;
import ideal.pet.shopping.ui.ShoppingCartActivity;
import ideal.pet.thirdparty.WeChat.WeChatPay;
import ideal.pet.shopping.ui.ShoppingCommitOrderActivity;
import ideal.pet.userInfo.AddAddrActivity;
import ideal.pet.userInfo.AddressListActivity;
import ideal.pet.userInfo.OrderListActivity;
import ideal.pet.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Checking out the cart, choosing how to pay, and paying, which the payment stand-ins leave unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/**
	 * The application Me.freshStart returns for each test; SessionManager and the permission grant
	 * use it.
	 */
	private Context context;

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void setUp() throws Exception {
		context = Me.freshStart();
		// the WeChat helper keeps the application it was made with
		Fresh.process(WeChatPay.class);
		Me.signIn("1");
	}

	/** The message of the dialog on screen, if any. */
	static String shownMessage() {
		// Returns null when no dialog was shown, when the latest one is dismissed, or when it has
		// no standard message view, so waits can poll it while dialogs come and go.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	@Test
	public void twoGoodsAreOrderedAndPaidByAlipayTheOrderStaysUnpaidInTheList() {
		// The address belongs to user 1; its consignee name is what the checkout shows once
		// loaded.
		SessionManager.getInstance(context).addAddress("1", "Wang Wei", null, 1, 2, 3, "1 Lake Road", "13800000001", null, null);
		CartTest.inCart("2", 1);
		CartTest.inCart("6", 2);
		ShoppingCartActivity cart = CartTest.openCart(2);
		// Goods 2 once and goods 6 twice come to 229.00; the checkout must show the same sum with
		// its yuan sign.
		Fresh.waitFor(() -> "229.00".equals(Me.text(cart, R.id.totalPriceSCart)));
		cart.findViewById(R.id.settlieAccountsSCart).performClick();

		ShoppingCommitOrderActivity checkout = Me.open(ShoppingCommitOrderActivity.class, shadowOf(cart).getNextStartedActivity());
		Fresh.waitFor(() -> "Wang Wei".equals(Me.text(checkout, R.id.name)));
		assertEquals("Express", Me.text(checkout, R.id.shippingDetial_info));
		assertEquals("WeChat Pay", Me.text(checkout, R.id.paydetial_info));
		assertEquals("¥229.00", Me.text(checkout, R.id.topayprice));

		// Choosing item 0 of the payment dialog and pressing OK switches the method from the
		// default WeChat Pay to Alipay.
		checkout.findViewById(R.id.paydetial_info).performClick();
		((AlertDialog) Me.dialog()).getListView().setItemChecked(0, true);
		Me.press(Me.OK);
		Fresh.waitFor(() -> "Alipay".equals(Me.text(checkout, R.id.paydetial_info)));

		checkout.findViewById(R.id.bottombtn).performClick();
		// Submitting creates one order holding both goods and takes them out of the cart table.
		Fresh.waitFor(() -> StandInServer.state().table("orders").size() == 1);
		JSONObject order = StandInServer.state().table("orders").get(0);
		assertEquals(2, order.optJSONArray("goods").length());
		assertEquals(StandInServer.state().table("cart").size(), 0);
		// the app offers to pay now; the Alipay stand-in answers that nothing was paid
		Fresh.waitFor(() -> checkout.getString(R.string.commit_order_succ).equals(shownMessage()));
		Me.press(Me.OK);
		// The toast checked here is the Alipay answer. The order keeps pay_status 0 with
		// alipay_mobile as its pay code, and the app then moves on to the order list.
		Fresh.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, order.optInt("pay_status"));
		assertEquals("alipay_mobile", order.optString("pay_code"));

		Intent toOrders = shadowOf(checkout).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), toOrders.getComponent().getClassName());
		OrderListActivity orders = Me.open(OrderListActivity.class, toOrders);
		Fresh.waitFor(() -> Me.count(Me.list(orders, R.id.order_list)) == 1);
		// The order list shows the new order under the order_sn the server gave it.
		assertEquals(order.optString("order_sn"), Me.text(Me.row(Me.list(orders, R.id.order_list), 0), R.id.order_sn));
	}

	@Test
	public void anotherAddressPickedFromTheListGoesOnTheForm() {
		SessionManager.getInstance(context).addAddress("1", "Wang Wei", null, 1, 2, 3, "1 Lake Road", "13800000001", null, null);
		CartTest.inCart("2", 1);
		ShoppingCommitOrderActivity checkout = Me.open(ShoppingCommitOrderActivity.class, new Intent());
		Fresh.waitFor(() -> "Wang Wei".equals(Me.text(checkout, R.id.name)));
		checkout.findViewById(R.id.consigneen_layout).performClick();
		Intent toList = shadowOf(checkout).getNextStartedActivity();
		assertEquals(AddressListActivity.class.getName(), toList.getComponent().getClassName());
		// The address list is opened with the current address's server id as select_address_id.
		assertEquals(StandInServer.state().table("addresses").get(0).optInt("address_id"), toList.getIntExtra("select_address_id", -1));

		Address other = new Address();
		other.consignee = "Li Na";
		other.mobile = "13900000002";
		other.address = "2 Hill Street";
		// Returning RESULT_OK with a ConsigneeItem replaces the consignee on the form at once; the
		// name and phone are checked.
		shadowOf(checkout).receiveResult(toList, Activity.RESULT_OK, new Intent().putExtra("ConsigneeItem", other));
		assertEquals("Li Na", Me.text(checkout, R.id.name));
		assertEquals("13900000002", Me.text(checkout, R.id.telephone));
	}

	@Test
	public void withNoAddressTheCheckoutSendsTheBuyerToAddOne() {
		CartTest.inCart("2", 1);
		ShoppingCommitOrderActivity checkout = Me.open(ShoppingCommitOrderActivity.class, new Intent());
		// With no address saved, the checkout finishes itself and starts AddAddrActivity.
		Fresh.waitFor(() -> checkout.isFinishing());
		assertEquals(AddAddrActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void payingByWeChatIsAnsweredUnpaidThroughTheAppsPayScreen() {
		SessionManager.getInstance(context).addAddress("1", "Wang Wei", null, 1, 2, 3, "1 Lake Road", "13800000001", null, null);
		// Goods 1 twice with the default WeChat Pay. After OK on the order dialog, the payment
		// answer arrives as a WXPayEntryActivity started on the application.
		CartTest.inCart("1", 2);
		ShoppingCommitOrderActivity checkout = Me.open(ShoppingCommitOrderActivity.class, new Intent());
		Fresh.waitFor(() -> "WeChat Pay".equals(Me.text(checkout, R.id.paydetial_info)));
		checkout.findViewById(R.id.bottombtn).performClick();
		Fresh.waitFor(() -> checkout.getString(R.string.commit_order_succ).equals(shownMessage()));
		Me.press(Me.OK);

		Fresh.waitFor(() -> shadowOf(checkout.getApplication()).peekNextStartedActivity() != null);
		Intent answer = shadowOf(checkout.getApplication()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		Me.open(WXPayEntryActivity.class, answer);
		// Opening that screen shows the pay_cancel dialog; the order keeps pay_status 0 with
		// weixin3 as its pay code.
		Fresh.waitFor(() -> checkout.getString(R.string.pay_cancel).equals(shownMessage()));
		JSONObject order = StandInServer.state().table("orders").get(0);
		assertEquals("weixin3", order.optString("pay_code"));
		assertEquals(0, order.optInt("pay_status"));
	}

	/** The newbie checkout of the gift goods, as the newbie guide opens it. */
	private ShoppingCommitOrderActivity newbieCheckout() {
		// Only goodsId is set on the gift. The extras newbie, gooditem and good_num open the
		// checkout as the newbie guide does.
		CollectGoods gift = new CollectGoods();
		gift.goodsId = "6";
		ShoppingCommitOrderActivity checkout = Me.open(ShoppingCommitOrderActivity.class,
				new Intent().putExtra("newbie", true).putExtra("gooditem", gift).putExtra("good_num", 1));
		Fresh.waitFor(() -> "Wang Wei".equals(Me.text(checkout, R.id.name)));
		return checkout;
	}

	@Test
	public void aNewbieGetsTheGiftForTheShippingOnlyAndLeavesItUnpaid() throws Exception {
		SessionManager.getInstance(context).addAddress("1", "Wang Wei", null, 1, 2, 3, "1 Lake Road", "13800000001", null, null);
		// Me.user gives user 1's stored row; setting newbie to 1 makes the account a newbie.
		Me.user("1").put("newbie", 1);
		// A line in the cart shows whether the newbie order leaves the cart alone.
		CartTest.inCart("3", 1);
		ShoppingCommitOrderActivity checkout = newbieCheckout();
		// The newbie pays only the gift's shipping, 10.00 here, and the bean switch is disabled.
		assertEquals("¥10.00", Me.text(checkout, R.id.topayprice));
		assertEquals(false, checkout.findViewById(R.id.bean_switch).isEnabled());

		checkout.findViewById(R.id.bottombtn).performClick();
		// The submit first asks for the shipping fee. The order is made only after OK, and making
		// it clears the account's newbie flag.
		Fresh.waitFor(() -> "Pay ¥10.00 to finish the newbie order".equals(shownMessage()));
		Me.press(Me.OK);
		Fresh.waitFor(() -> checkout.getString(R.string.commit_order_succ).equals(shownMessage()));
		JSONObject order = StandInServer.state().table("orders").get(0);
		assertEquals("6", order.optJSONArray("goods").optJSONObject(0).optString("goods_id"));
		assertEquals(0, Me.user("1").optInt("newbie"));
		// the gift does not take the cart
		assertEquals(1, StandInServer.state().table("cart").size());
		// Declining the offer to pay leaves the order at pay_status 0 and opens the order list.
		Me.press(Me.NO);
		assertEquals(0, order.optInt("pay_status"));
		assertEquals(OrderListActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewbieIsAskedToPayAShippingFeeUnderOneYuan() throws Exception {
		// The first shipping row's fee is set to 0.5, so the prompt asks for 0.50; before OK no
		// order exists.
		StandInServer.state().table("shipping").get(0).put("fee", 0.5);
		SessionManager.getInstance(context).addAddress("1", "Wang Wei", null, 1, 2, 3, "1 Lake Road", "13800000001", null, null);
		Me.user("1").put("newbie", 1);
		ShoppingCommitOrderActivity checkout = newbieCheckout();
		checkout.findViewById(R.id.bottombtn).performClick();
		Fresh.waitFor(() -> "Pay ¥0.50 to finish the newbie order".equals(shownMessage()));
		assertEquals(0, StandInServer.state().table("orders").size());
	}

	@Test
	public void theNewbieGiftIsGivenOncePerDevice() throws Exception {
		// a device that tells who it is
		shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The READ_PHONE_STATE grant and a fixed ANDROID_ID give both checkouts the same device
		// identity.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		SessionManager.getInstance(context).addAddress("1", "Wang Wei", null, 1, 2, 3, "1 Lake Road", "13800000001", null, null);
		Me.user("1").put("newbie", 1);
		ShoppingCommitOrderActivity first = newbieCheckout();
		first.findViewById(R.id.bottombtn).performClick();
		Me.press(Me.OK);
		Fresh.waitFor(() -> StandInServer.state().table("orders").size() == 1);
		// the first page has had the server's answer
		Fresh.quiet();

		// another newbie account on the same device
		Me.user("1").put("newbie", 1);
		// The flag is set back to 1 on the same account, so only the device ties this order to the
		// first one.
		ShoppingCommitOrderActivity second = newbieCheckout();
		second.findViewById(R.id.bottombtn).performClick();
		Me.press(Me.OK);
		// The second attempt is refused with the message ShopConstants maps to code 1133, and no
		// second order is made.
		Fresh.waitFor(() -> ShopConstants.errorMessages.get(1133).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, StandInServer.state().table("orders").size());
	}
}
