/*
 * Tests ShoppingCartActivity against StandInServer's cart table. Lines seeded through CartApi show
 * with their totals, a count change or a removal reaches the server, and the clear-cart menu
 * empties both the list and the table. openCart waits for an expected number of lines, and line
 * reads a stored line back by goods_id, giving null once it is gone.
 */
package ideal.pet.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welvaNex.CartApi;
import com.welvaNex.Fresh;
import com.welvaNex.TokenStore;

import ideal.pet.R;
import ideal.pet.personal.Me;
import ideal.pet.shopping.ui.ShoppingCartActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import standin.server.StandInServer;

/** The cart: its lines and totals, changing a count, removing a line, emptying it. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void setUp() throws Exception {
		Me.freshStart();
		Me.signIn("1");
	}

	/** Puts goods in the signed-in user's cart, as the add-to-cart screen does. */
	static void inCart(String goodsId, int number) {
		// Calls CartApi with user "1" and the stored token, the same user setUp signs in, so the
		// lines land in that user's cart; the last two arguments are left null.
		CartApi.getInstance(RuntimeEnvironment.getApplication()).addToCart("1",
				TokenStore.getInstance(RuntimeEnvironment.getApplication()).getToken(), goodsId, number, null, null);
	}

	static ShoppingCartActivity openCart(int lines) {
		ShoppingCartActivity cart = Me.open(ShoppingCartActivity.class, new Intent());
		// the cached lines show at once; the shop's own come with the load that the screen starts
		Fresh.waitFor(() -> Me.count(Me.list(cart, R.id.shoppingCartLV)) == lines);
		Fresh.quiet();
		return cart;
	}

	static JSONObject line(String goodsId) {
		return StandInServer.state().find("cart", "goods_id", goodsId);
	}

	@Test
	public void theCartShowsItsLinesAndACountChangeOrARemovalReachesTheShop() {
		inCart("3", 1);
		inCart("5", 2);
		// Goods 3 once and goods 5 twice, so the pay button counts 3 pieces. The totals below fix
		// the prices at 19.90 for goods 3 and 59.00 for goods 5, since 19.90 + 2 × 59.00 = 137.90.
		ShoppingCartActivity cart = openCart(2);
		ListView lines = Me.list(cart, R.id.shoppingCartLV);
		assertEquals("Chew ball", Me.text(Me.row(lines, 0), R.id.cart_product_name));
		Fresh.waitFor(() -> "137.90".equals(Me.text(cart, R.id.totalPriceSCart)));
		assertEquals(cart.getString(R.string.cart_pay, "3"), Me.text(cart, R.id.settlieAccountsSCart));

		Me.row(lines, 0).findViewById(R.id.cart_single_product_num_add).performClick();
		// Plus on row 0 raises goods 3 to 2 on the server; the total then becomes 137.90 + 19.90 =
		// 157.80.
		Fresh.waitFor(() -> line("3").optInt("goods_number") == 2);
		Fresh.waitFor(() -> "157.80".equals(Me.text(cart, R.id.totalPriceSCart)));
		assertEquals("2", Me.text(Me.row(lines, 0), R.id.cart_single_product_et_num));

		Me.row(lines, 1).findViewById(R.id.cart_single_product_delete).performClick();
		// Deleting asks for confirmation. After OK the goods 5 line leaves both the list and the
		// table, and the total becomes 2 × 19.90 = 39.80.
		Me.press(Me.OK);
		Fresh.waitFor(() -> Me.count(lines) == 1);
		assertEquals(null, line("5"));
		Fresh.waitFor(() -> "39.80".equals(Me.text(cart, R.id.totalPriceSCart)));
	}

	@Test
	public void emptyingTheCartClearsItAtTheShop() {
		inCart("3", 1);
		ShoppingCartActivity cart = openCart(1);
		// The clear item is fired through onOptionsItemSelected and confirmed; the empty-cart view
		// must then be visible.
		cart.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear_cart));
		Me.press(Me.OK);
		Fresh.waitFor(() -> Me.count(Me.list(cart, R.id.shoppingCartLV)) == 0);
		assertTrue(StandInServer.state().table("cart").isEmpty());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_nodata).getVisibility());
	}
}
