/*
 * Builds a received order in @Before, then tests commenting on its single goods in
 * FlowGoodListActivity. aReceivedOrder signs in user 1, adds an address and puts goods 5 in the
 * cart. It then calls checkout and orderPost in that order and edits the new order row's pay,
 * order and shipping status fields. It opens the screen with TYPE 2 and that order's id. Each test
 * opens the comment dialog from the row's button and reads the outcome from the goods_comments
 * table and the latest toast.
 */
package ideal.pet.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.welvaNex.Fresh;
import com.welvaNex.OrderApi;
import com.welvaNex.SessionManager;

import ideal.pet.R;
import ideal.pet.personal.Me;
import ideal.pet.shopping.ui.FlowGoodListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The goods of a received order, and the buyer's comment on one of them. */
@RunWith(RobolectricTestRunner.class)
public class OrderGoodsCommentTest {

	/**
	 * Both fields are set anew by aReceivedOrder before every test; goods is the list inside
	 * screen.
	 */
	private FlowGoodListActivity screen;
	private ListView goods;

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void aReceivedOrder() throws Exception {
		Context context = Me.freshStart();
		Me.signIn("1");
		// The address and the cart line must exist before checkout runs, and checkout runs before
		// orderPost.
		SessionManager.getInstance(context).addAddress("1", "Wang Wei", null, 1, 2, 3, "1 Lake Road", "13800000001", null, null);
		CartTest.inCart("5", 1);
		OrderApi.getInstance(context).checkout("1", 0, 1, 4, 0, 0, 0, 0, null, null, null);
		OrderApi.getInstance(context).orderPost("1", 0, 1, 4, 0, "0", 0, 0, null, null, null, null);
		// get(0) is this order because the test creates just one. The status fields are changed on
		// that row before the screen opens and reads them.
		JSONObject order = StandInServer.state().table("orders").get(0);
		order.put("pay_status", 2).put("order_status", 1).put("shipping_status", 2);

		screen = Me.open(FlowGoodListActivity.class, new Intent().putExtra("TYPE", 2).putExtra("order_id", order.optString("order_id")));
		goods = (ListView) screen.findViewById(R.id.goods_list);
		// The adapter check comes first, so the count is read only once an adapter is set.
		Fresh.waitFor(() -> goods.getAdapter() != null && Me.count(goods) == 1);
	}

	@Test
	public void aCommentWithStarsIsPostedAndTheGoodsShowsItAsReviewed() {
		assertEquals("Kitten food 1kg", Me.text(Me.row(goods, 0), R.id.title));
		assertEquals(screen.getString(R.string.good_comment), Me.text(Me.row(goods, 0), R.id.btn_good_comment));
		Me.row(goods, 0).findViewById(R.id.btn_good_comment).performClick();
		Dialog dialog = Me.dialog();
		assertEquals("", Me.text(dialog.getWindow().getDecorView(), R.id.goodsSpec)); // a goods with no size
		((EditText) dialog.findViewById(R.id.comment_content)).setText("My kitten loves it");
		((RatingBar) dialog.findViewById(R.id.comment_rank)).setRating(4);
		// OK posts the comment. The new server row then holds goods 5, the typed text and the
		// rating 4 as a string.
		Me.press(Me.OK);

		Fresh.waitFor(() -> screen.getString(R.string.commit_comment_succ).equals(ShadowToast.getTextOfLatestToast()));
		JSONObject comment = StandInServer.state().table("goods_comments").get(0);
		assertEquals("5", comment.optString("goods_id"));
		assertEquals("My kitten loves it", comment.optString("content"));
		assertEquals("4", comment.optString("rank"));
		// After posting, the same row's button text switches to had_good_comment.
		assertEquals(screen.getString(R.string.had_good_comment), Me.text(Me.row(goods, 0), R.id.btn_good_comment));
	}

	@Test
	public void anEmptyCommentIsNotSent() {
		Me.row(goods, 0).findViewById(R.id.btn_good_comment).performClick();
		Me.dialog();
		// With no text typed, OK shows the emptyerror toast at once, with no wait, and no comment
		// row is written.
		Me.press(Me.OK);
		assertEquals(screen.getString(R.string.emptyerror), ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.state().table("goods_comments").isEmpty());
	}
}
