/*
 * Tests Add2ShoppingCartActivity as the goods page opens it. Choosing a size changes the price and
 * the stock, and the quantity field keeps the count at one or more. The bottom button adds the
 * line to user 1's cart in StandInServer, or asks for a size if none is chosen. Each test starts
 * from Me.freshStart, signed in as user 1.
 */
package ideal.pet.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.personal.Me;
import ideal.pet.shopping.ui.Add2ShoppingCartActivity;
import ideal.pet.shopping.ui.ShoppingGoodDetailActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Picking a size and a quantity for a goods item and putting it in the cart. */
@RunWith(RobolectricTestRunner.class)
public class AddToCartTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void setUp() throws Exception {
		// Runs before each test so every cart line the tests read was made by a fresh session of
		// user 1.
		Me.freshStart();
		Me.signIn("1");
	}

	/** The add-to-cart screen as the goods page opens it. */
	static Add2ShoppingCartActivity fromTheGoodsPage(String goodsId) {
		// Goes through the goods page instead of building the screen directly, so the intent
		// extras are the ones ShoppingGoodDetailActivity sends.
		ShoppingGoodDetailActivity detail = GoodDetailTest.open(goodsId);
		detail.findViewById(R.id.add2cart).performClick();
		return Me.open(Add2ShoppingCartActivity.class, shadowOf(detail).getNextStartedActivity());
	}

	/**
	 * Depth-first search for the CheckBox whose text is exactly label, returning null if none
	 * matches. The ViewGroup check sits in the loop condition, so a leaf ends the loop before any
	 * cast.
	 */
	static CheckBox choice(View root, String label) {
		if (root instanceof CheckBox && label.equals(((TextView) root).getText().toString())) {
			return (CheckBox) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			CheckBox found = choice(((ViewGroup) root).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void twoLargeBagsGoIntoTheCartAtTheLargePrice() {
		Add2ShoppingCartActivity screen = fromTheGoodsPage("1");
		View sizes = screen.findViewById(R.id.good_attr_layout);
		// The size boxes come after loading, so the test waits for the Large box before clicking
		// it.
		Fresh.waitFor(() -> choice(sizes, "Large") != null);
		choice(sizes, "Large").performClick();
		assertEquals("119.00", Me.text(screen, R.id.price));
		// the goods' own stock shows from the start; the size's stock has come once the progress dialog is gone
		Fresh.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(screen.getString(R.string.good_stoke, "50"), Me.text(screen, R.id.stock));
		// One tap on plus raises the count from 1 to 2, the number the cart line must carry.
		screen.findViewById(R.id.cart_single_product_num_add).performClick();
		assertEquals("2", Me.text(screen, R.id.cart_single_product_et_num));

		screen.findViewById(R.id.bottombtn).performClick();
		// A successful add finishes the screen, so finishing is the sign that the server call has
		// returned.
		Fresh.waitFor(() -> screen.isFinishing());
		assertEquals(screen.getString(R.string.add_cart_succ), ShadowToast.getTextOfLatestToast());
		List<JSONObject> cart = StandInServer.state().table("cart");
		assertEquals(1, cart.size());
		assertEquals("1", cart.get(0).optString("owner"));
		assertEquals(2, cart.get(0).optInt("goods_number"));
		// The chosen size shows on the cart screen as "Size:Large"; trim drops the spacing around
		// the attribute text.
		assertEquals("Size:Large", Me.text(Me.row(Me.list(CartTest.openCart(1), R.id.shoppingCartLV), 0), R.id.good_attr_tv).trim());
		assertEquals("119.00", cart.get(0).optString("goods_price"));
	}

	@Test
	public void aQuantityOfZerosBecomesOne() {
		Add2ShoppingCartActivity screen = fromTheGoodsPage("1");
		EditText quantity = (EditText) screen.findViewById(R.id.cart_single_product_et_num);
		quantity.setText("00");
		// A count of zero is raised to 1 as soon as the text is set, with no click needed.
		assertEquals("1", quantity.getText().toString());
	}

	@Test
	public void addingWithoutChoosingASizeAsksForOne() {
		Add2ShoppingCartActivity screen = fromTheGoodsPage("1");
		// No size was chosen, so the bottom button shows an alert naming the missing spec and
		// sends nothing.
		screen.findViewById(R.id.bottombtn).performClick();
		AlertDialog alert = (AlertDialog) Me.dialog();
		assertEquals(screen.getString(R.string.good_spec_empty, "Size"), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		assertTrue(StandInServer.state().table("cart").isEmpty());
	}
}
