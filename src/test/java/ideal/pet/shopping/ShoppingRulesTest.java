/*
 * Three Robolectric tests drive the shop screens and check them against the tables of
 * StandInServer. StandInServer is started once for the class, then each test starts from
 * Me.freshStart and Me.signIn with "1", so the data the tests seed (cart lines, the user's
 * pay_points, an address) is keyed to user "1". Each test seeds the server before it opens a
 * screen.
 */
package ideal.pet.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;
import com.welvaNex.parser.ShopConstants;

import ideal.pet.R;
import ideal.pet.personal.Me;
import ideal.pet.shopping.ui.ShoppingCartActivity;
import ideal.pet.shopping.ui.ShoppingCommitOrderActivity;
import ideal.pet.shopping.ui.ShoppingGoodDetailActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The rules the shop's jobs rest on: stock, the free-shipping reminder, beans spent at checkout. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingRulesTest {

	private Context context;

	@BeforeClass
	public static void server() {
		// JUnit runs this once, before any setUp of this class.
		StandInServer.start();
	}

	@Before
	public void setUp() throws Exception {
		context = Me.freshStart();
		Me.signIn("1");
	}

	@Test
	public void stockLimitsWhatCanBeAddedAndCounted() throws Exception {
		// nothing left: the goods page offers no adding
		ShoppingGoodDetailActivity rope = GoodDetailTest.open("4");
		assertEquals(rope.getString(R.string.oos), Me.text(rope, R.id.add2cart));
		assertFalse(rope.findViewById(R.id.add2cart).isClickable());

		CartTest.inCart("3", 100);
		CartTest.inCart("5", 1);
		// Goods "5" is emptied after it went into the cart but before the cart opens, so the cart
		// meets a line whose stock is now zero; goods "3" keeps its line of 100.
		StandInServer.state().find("goods", "goods_id", "5").put("goods_number", 0);
		ShoppingCartActivity cart = CartTest.openCart(2);
		ListView lines = Me.list(cart, R.id.shoppingCartLV);
		// a line whose goods ran out shows it and can no longer be counted up or down
		assertEquals(cart.getString(R.string.oos), Me.text(Me.row(lines, 1), R.id.sale_out_tips));
		assertEquals(View.GONE, Me.row(lines, 1).findViewById(R.id.cart_single_product_num_edit).getVisibility());

		// One more of goods "3" is refused: the toast matches the ShopConstants message under key
		// 409, and both CartTest.line on the server and the row's count stay at 100.
		Me.row(lines, 0).findViewById(R.id.cart_single_product_num_add).performClick();
		Fresh.waitFor(() -> ShopConstants.errorMessages.get(409).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(100, CartTest.line("3").optInt("goods_number"));
		assertEquals("100", Me.text(Me.row(lines, 0), R.id.cart_single_product_et_num));
	}

	@Test
	public void belowTheFreeShippingTotalTheCartRemindsUntilToldNotTo() {
		CartTest.inCart("3", 1);
		ShoppingCartActivity cart = CartTest.openCart(1);
		// One goods "3" totals 19.90, below the free-shipping total, so settling opens the
		// reminder instead of going on.
		Fresh.waitFor(() -> "19.90".equals(Me.text(cart, R.id.totalPriceSCart)));
		cart.findViewById(R.id.settlieAccountsSCart).performClick();
		Dialog reminder = Me.dialog();
		((CheckBox) reminder.findViewById(R.id.never_ask_again)).setChecked(true);
		// Checking never_ask_again before OK both goes on to the order screen and stops the
		// reminder for later clicks.
		Me.press(Me.OK);
		assertEquals(ShoppingCommitOrderActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

		cart.findViewById(R.id.settlieAccountsSCart).performClick();
		assertEquals(ShoppingCommitOrderActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		// The second click goes straight to checkout: the latest dialog is still the first
		// reminder, now closed, so no new one was made.
		assertEquals(reminder, ShadowDialog.getLatestDialog());
		assertFalse(reminder.isShowing());
	}

	@Test
	public void beansTypedAtCheckoutAreCappedByTheAccountAndLowerTheAmountToPay() throws Exception {
		Me.user("1").put("pay_points", 500);
		SessionManager.getInstance(context).addAddress("1", "Wang Wei", null, 1, 2, 3, "1 Lake Road", "13800000001", null, null);
		CartTest.inCart("2", 1);
		ShoppingCommitOrderActivity checkout = Me.open(ShoppingCommitOrderActivity.class, new Intent());
		// ¥199.00 is the price of one goods "2" before any beans.
		Fresh.waitFor(() -> "¥199.00".equals(Me.text(checkout, R.id.topayprice)));

		((CompoundButton) checkout.findViewById(R.id.bean_switch)).setChecked(true);
		// Turning bean_switch on is what shows the bean entry; beans_num is tapped only once it is
		// visible.
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.edit_bean_layout).getVisibility());
		checkout.findViewById(R.id.beans_num).performClick();
		EditText beans = (EditText) Me.dialog().findViewById(R.id.edittext);
		beans.setText("900");
		// Typing 900 shows 500, the pay_points given to user "1" above, so the entry is capped by
		// the account.
		assertEquals("500", beans.getText().toString());
		beans.setText("300");
		Me.press(Me.OK);
		// 100 beans are worth one yuan
		Fresh.waitFor(() -> "¥196.00".equals(Me.text(checkout, R.id.topayprice)));
		// Worked: 199.00 less 300 beans at 100 a yuan is 199.00 − 3.00 = 196.00, and beans_num
		// keeps the 300 entered.
		assertEquals("300", Me.text(checkout, R.id.beans_num));
	}
}
