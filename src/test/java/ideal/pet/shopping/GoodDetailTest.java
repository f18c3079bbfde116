package ideal.pet.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.R;
import ideal.pet.personal.Me;
import ideal.pet.shopping.ui.ShoppingGoodDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** A goods item's page: what it shows, its comments page by page, and marking it a favourite. */
@RunWith(RobolectricTestRunner.class)
public class GoodDetailTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void setUp() throws Exception {
		Me.freshStart();
	}

	static ShoppingGoodDetailActivity open(String goodsId) {
		ShoppingGoodDetailActivity screen = Me.open(ShoppingGoodDetailActivity.class, new Intent().putExtra("GOOD_ID", goodsId));
		Me.until(() -> screen.findViewById(R.id.detail_title) != null && Me.text(screen, R.id.detail_title).length() > 0);
		return screen;
	}

	@Test
	public void theGoodShowsItsPriceAndItsCommentsPageByPage() throws Exception {
		for (int i = 1; i <= 12; i++) {
			StandInServer.state().insert("goods_comments", new JSONObject().put("id", "" + i).put("goods_id", "1").put("email", "")
					.put("username", "Alice").put("content", "Nice " + i).put("rank", "5").put("add_time", "1700000000"));
		}
		ShoppingGoodDetailActivity screen = open("1");
		assertEquals("Puppy food 2kg", Me.text(screen, R.id.detail_title));
		assertEquals("¥89.00", Me.text(screen, R.id.detail_price));
		LinearLayout firstPage = (LinearLayout) screen.findViewById(R.id.comment_list);
		Me.until(() -> firstPage.getChildCount() == 10);
		// the commenter's name is half hidden
		assertEquals("Al****", Me.text(firstPage.getChildAt(0), R.id.shopping_commnet_item_name));
		assertEquals("Nice 1", Me.text(firstPage.getChildAt(0), R.id.shopping_commnet_item_content));

		screen.findViewById(R.id.comment_more).performClick();
		Me.until(() -> screen.findViewById(R.id.comment_listview) != null);
		PullToRefreshListView all = (PullToRefreshListView) screen.findViewById(R.id.comment_listview);
		ListView rows = all.getRefreshableView();
		Me.until(() -> Me.count(rows) == 10);
		all.setmCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		all.setRefreshing(true);
		Me.until(() -> Me.count(rows) == 12);
		assertEquals("Nice 12", Me.text(Me.row(rows, 11), R.id.shopping_commnet_item_content));
		all.setRefreshing(true);
		Me.until(() -> screen.getString(R.string.last_page).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSignedInUserMarksTheGoodAsAFavouriteAndTakesItBack() throws Exception {
		Me.signIn("1");
		ShoppingGoodDetailActivity screen = open("2");
		CheckBox favourite = (CheckBox) screen.findViewById(R.id.collect);
		favourite.performClick();
		Me.until(() -> screen.getString(R.string.collect_succ).equals(ShadowToast.getTextOfLatestToast()));
		JSONObject kept = StandInServer.state().table("collects").get(0);
		assertEquals("2", kept.optString("goods_id"));
		assertEquals("1", kept.optString("user_id"));

		favourite.performClick();
		Me.until(() -> StandInServer.state().table("collects").isEmpty());
		Me.until(() -> screen.getString(R.string.cancelcollcet_succ).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!favourite.isChecked());
	}

	@Test
	public void aGuestWhoTapsFavouriteIsSentToSignIn() {
		ShoppingGoodDetailActivity screen = open("2");
		screen.findViewById(R.id.collect).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(StandInServer.state().table("collects").isEmpty());
	}
}
