/*
 * Four Robolectric tests place orders for user "1" through CartApi and OrderApi, then drive
 * OrderListActivity and OrderDetialActivity and check the orders table of StandInServer. setUp
 * saves an address built from the first province, city and district, and the detail screen is
 * checked against their names. To reach a paid, shipped order, a test puts the status fields
 * straight on the order object that the order helper returns, before it opens the list.
 */
package ideal.pet.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.welvaNex.CartApi;
import com.welvaNex.Fresh;
import com.welvaNex.OrderApi;
import com.welvaNex.SessionManager;
import com.welvaNex.TokenStore;

import ideal.pet.R;
import ideal.pet.api.AreaDao;
import ideal.pet.personal.Me;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * Orders: the list and its status filter, cancelling, confirming receipt, the detail screen and
 * paying, which the payment stand-ins leave unpaid. Orders are placed through the shop's checkout.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private Context context;
	private StatusItem province;
	private StatusItem city;
	private StatusItem district;

	@Before
	public void setUp() throws Exception {
		context = Me.freshStart();
		Me.signIn("1");
		AreaDao areas = AreaDao.getInstance(context);
		// Each level is taken under the one above it, so district belongs to city and city to
		// province; the detail's address line is checked against these three titles.
		province = areas.getAreasByTypeAndParent(StatusItem.TYPE_ONE, 1).get(0);
		city = areas.getAreasByTypeAndParent(StatusItem.TYPE_TWO, province.status).get(0);
		district = areas.getAreasByTypeAndParent(StatusItem.TYPE_THREE, city.status).get(0);
		SessionManager.getInstance(context).addAddress("1", "Wang Wei", null, province.status, city.status, district.status,
				"1 Lake Road", "13800000001", "13800000001", null);
	}

	/** Puts goods in the cart and checks out with the pay method, as the shop's order screen does. */
	private JSONObject order(String goodsId, int payId) {
		// Cart, checkout and orderPost run in this order with the given pay id and the note "ring
		// twice"; the new order is then read as the last row of the orders table.
		CartApi.getInstance(context).addToCart("1", TokenStore.getInstance(context).getToken(), goodsId, 1, null, null);
		OrderApi.getInstance(context).checkout("1", 0, 1, payId, 0, 0, 0, 0, null, null, null);
		OrderApi.getInstance(context).orderPost("1", 0, 1, payId, 0, "0", 0, 0, null, null, null, "ring twice");
		List<JSONObject> orders = StandInServer.state().table("orders");
		return orders.get(orders.size() - 1);
	}

	/**
	 * Returns the list screen once order_list has the given number of rows.
	 */
	private OrderListActivity openList(int rows) {
		OrderListActivity screen = Me.open(OrderListActivity.class, new Intent());
		Fresh.waitFor(() -> Me.count(Me.list(screen, R.id.order_list)) == rows);
		return screen;
	}

	@Test
	public void filtersByStatusAndCancelsAnUnpaidOrder() throws Exception {
		JSONObject unpaid = order("1", 4);
		JSONObject shipped = order("3", 4);
		// These three values are what the tests use for a paid, shipped order, and they keep this
		// order out of the unpaid filter.
		shipped.put("pay_status", 2).put("order_status", 1).put("shipping_status", 1);
		OrderListActivity screen = openList(2);
		ListView rows = Me.list(screen, R.id.order_list);

		((CheckBox) screen.findViewById(R.id.order_no_pay)).setChecked(true);
		// Checking order_no_pay leaves only the unpaid order, whose action is cancel.
		Fresh.waitFor(() -> Me.count(rows) == 1);
		View row = Me.row(rows, 0);
		assertEquals(unpaid.optString("order_sn"), Me.text(row, R.id.order_sn));
		assertEquals(screen.getString(R.string.cancel_order), Me.text(row, R.id.order_actioin));

		// Cancelling sets order_status to 2 on the server and hides the row's action; the
		// order_cancel filter then lists the order.
		row.findViewById(R.id.order_actioin).performClick();
		Fresh.waitFor(() -> screen.getString(R.string.cancel_order_succ).equals(Me.toast()));
		assertEquals(2, unpaid.optInt("order_status"));
		assertEquals(View.GONE, Me.row(rows, 0).findViewById(R.id.order_actioin).getVisibility());

		((CheckBox) screen.findViewById(R.id.order_cancel)).setChecked(true);
		Fresh.waitFor(() -> Me.count(rows) == 1 && unpaid.optString("order_sn").equals(Me.text(Me.row(rows, 0), R.id.order_sn)));
	}

	@Test
	public void payingFromTheFilteredListLeavesTheOrderUnpaidThere() {
		JSONObject unpaid = order("1", 4);
		OrderListActivity screen = openList(1);
		ListView rows = Me.list(screen, R.id.order_list);
		((CheckBox) screen.findViewById(R.id.order_no_pay)).setChecked(true);
		Fresh.waitFor(() -> Me.count(rows) == 1);
		// A second unpaid order is added on the server after the filtered list has loaded, so the
		// list can show it only after reading again; the 2 rows waited for below are this order
		// and the first.
		order("3", 4);

		Me.row(rows, 0).findViewById(R.id.order_pay).performClick();
		// the Alipay stand-in answers unpaid; the list is read again under its filter
		Fresh.waitFor(() -> "支付失败".equals(Me.toast()));
		Fresh.waitFor(() -> Me.count(rows) == 2);
		// pay_status stays 0 on the server after the failed payment.
		assertEquals(0, unpaid.optInt("pay_status"));
	}

	@Test
	public void confirmsReceiptOfAShippedOrder() throws Exception {
		JSONObject shipped = order("3", 4);
		shipped.put("pay_status", 2).put("order_status", 1).put("shipping_status", 1);
		OrderListActivity screen = openList(1);
		View row = Me.row(Me.list(screen, R.id.order_list), 0);
		// A shipped order offers affirm_order as its action and hides order_pay; confirming sets
		// shipping_status to 2.
		assertEquals(screen.getString(R.string.affirm_order), Me.text(row, R.id.order_actioin));
		assertEquals(View.GONE, row.findViewById(R.id.order_pay).getVisibility());

		row.findViewById(R.id.order_actioin).performClick();
		Fresh.waitFor(() -> screen.getString(R.string.confirm_order_succ).equals(Me.toast()));
		assertEquals(2, shipped.optInt("shipping_status"));
	}

	@Test
	public void theDetailShowsTheOrderAndPayingLeavesItUnpaid() {
		// Pay id 5 is the one the detail shows as WeChat Pay, and paying it starts
		// WXPayEntryActivity.
		JSONObject unpaid = order("1", 5);
		OrderListActivity list = openList(1);
		Me.tap(Me.list(list, R.id.order_list), 0);
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		// Tapping a row starts the detail with the order's order_id as a string extra.
		assertEquals(unpaid.optString("order_id"), toDetail.getStringExtra("order_id"));

		OrderDetialActivity detail = Me.open(OrderDetialActivity.class, toDetail);
		// rootLayout turning visible is taken as the detail having loaded.
		Fresh.waitFor(() -> detail.findViewById(R.id.rootLayout).getVisibility() == View.VISIBLE);
		assertEquals(unpaid.optString("order_sn"), Me.text(detail, R.id.order_sn));
		assertEquals("Wang Wei", Me.text(detail, R.id.name));
		// Worked: the address reads the province, city and district titles, then the street,
		// joined by single spaces.
		assertEquals(province.title + " " + city.title + " " + district.title + " 1 Lake Road", Me.text(detail, R.id.address));
		assertEquals("ring twice", Me.text(detail, R.id.orderNote));
		assertEquals("WeChat Pay", Me.text(detail, R.id.payment));
		assertEquals(1, Me.count((ListView) detail.findViewById(R.id.goods_list)));

		detail.findViewById(R.id.btn_order_pay).performClick();
		Fresh.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// the WeChat stand-in answers unpaid through the app's pay entry screen
		Intent answer = shadowOf(detail).getNextStartedActivity();
		assertTrue(answer.getComponent().getClassName().endsWith("WXPayEntryActivity"));
		assertEquals(0, unpaid.optInt("pay_status"));
		// With the order still unpaid, btn_order_pay stays visible.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_order_pay).getVisibility());
	}
}
