/*
 * Drives ShoppingGoodDetailActivity under Robolectric against StandInServer, which is started once
 * for the class; tests insert rows into it and read rows back. Each test opens the screen through
 * open with a GOOD_ID extra. It then clicks views and checks the intents recorded by the
 * activity's shadow, the server tables or the latest toast. grid does a depth-first search to
 * reach GridViews nested inside the related-goods pager and the share dialog. The tests rely on
 * goods 1 and 2, and on goods 2 sharing goods 1's category.
 */
package ideal.pet.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvaNex.Fresh;
import com.welvaNex.model2.GoodDetail;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.R;
import ideal.pet.activity.PicDetailActivity;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.personal.Me;
import ideal.pet.shopping.ui.ShoppingGoodDetailActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** A goods item's page: what it shows, its comments page by page, and marking it a favourite. */
@RunWith(RobolectricTestRunner.class)
public class GoodDetailTest {

	/**
	 * Runs once before any test in the class, so the server already answers when the first screen
	 * opens.
	 */
	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void setUp() throws Exception {
		Me.freshStart();
	}

	/**
	 * Returns only after the title view exists and holds non-empty text. Callers can then assert
	 * on title and price without a wait of their own.
	 */
	static ShoppingGoodDetailActivity open(String goodsId) {
		ShoppingGoodDetailActivity screen = Me.open(ShoppingGoodDetailActivity.class, new Intent().putExtra("GOOD_ID", goodsId));
		Fresh.waitFor(() -> screen.findViewById(R.id.detail_title) != null && Me.text(screen, R.id.detail_title).length() > 0);
		return screen;
	}

	/**
	 * Searches root's descendants depth-first, in child order, for the first GridView. A child
	 * that is itself a GridView is returned without looking inside it. null comes back when root
	 * is not a ViewGroup or holds none. For example, pager, then page layout, then GridView is
	 * found at depth two.
	 */
	static GridView grid(View root) {
		// The instanceof test sits in the loop condition, so a leaf view ends the loop before the
		// cast is reached.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View child = ((ViewGroup) root).getChildAt(i);
			GridView found = child instanceof GridView ? (GridView) child : grid(child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theGoodShowsItsPriceAndItsCommentsPageByPage() throws Exception {
		// Twelve comments fill more than one page of ten. Ten show inline, and the full list needs
		// one pull for the other two and a further pull to reach the last-page toast.
		for (int i = 1; i <= 12; i++) {
			StandInServer.state().insert("goods_comments", new JSONObject().put("id", "" + i).put("goods_id", "1").put("email", "")
					.put("username", "Alice").put("content", "Nice " + i).put("rank", "5").put("add_time", "1700000000"));
		}
		ShoppingGoodDetailActivity screen = open("1");
		assertEquals("Puppy food 2kg", Me.text(screen, R.id.detail_title));
		assertEquals("¥89.00", Me.text(screen, R.id.detail_price));
		// the other goods of its category are offered beside it
		ViewPager related = (ViewPager) screen.findViewById(R.id.related_goods_viewpaper);
		// The related pager should hold exactly one page, so grid finds that page's GridView.
		Fresh.waitFor(() -> related.getChildCount() == 1);
		GridView others = grid(related);
		assertEquals("Adult dog food 5kg", Me.text(others.getAdapter().getView(0, null, others), R.id.related_good_name));
		// The first related cell opens goods 2, the other goods of goods 1's category.
		others.performItemClick(null, 0, 0);
		assertEquals("2", shadowOf(screen).getNextStartedActivity().getStringExtra("GOOD_ID"));
		LinearLayout firstPage = (LinearLayout) screen.findViewById(R.id.comment_list);
		// The inline list stops at ten rows although twelve comments exist.
		Fresh.waitFor(() -> firstPage.getChildCount() == 10);
		// the commenter's name is half hidden
		assertEquals("Al****", Me.text(firstPage.getChildAt(0), R.id.shopping_commnet_item_name));
		assertEquals("Nice 1", Me.text(firstPage.getChildAt(0), R.id.shopping_commnet_item_content));
		// the date as the backend writes times (1700000000 in the machine's zone), under a header with no sample text
		assertTrue(Me.text(firstPage.getChildAt(0), R.id.shopping_commnet_item_time).matches("2023-11-1[45] \\d\\d:\\d\\d:20"));
		assertEquals("", Me.text(screen, R.id.comment_title));

		// comment_more brings in the paged PullToRefreshListView, so the test waits for that id
		// before it looks the view up.
		screen.findViewById(R.id.comment_more).performClick();
		Fresh.waitFor(() -> screen.findViewById(R.id.comment_listview) != null);
		PullToRefreshListView all = (PullToRefreshListView) screen.findViewById(R.id.comment_listview);
		ListView rows = all.getRefreshableView();
		Fresh.waitFor(() -> Me.count(rows) == 10);
		// PULL_FROM_END makes setRefreshing a pull-up for the next page, which adds rows 11 and
		// 12.
		all.setmCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		all.setRefreshing(true);
		Fresh.waitFor(() -> Me.count(rows) == 12);
		assertEquals("Nice 12", Me.text(Me.row(rows, 11), R.id.shopping_commnet_item_content));
		// A third fetch finds nothing after row 12, which the screen reports with the last_page
		// toast.
		all.setRefreshing(true);
		Fresh.waitFor(() -> screen.getString(R.string.last_page).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSignedInUserMarksTheGoodAsAFavouriteAndTakesItBack() throws Exception {
		// Signs in as user 1, which the collects row below is expected to carry.
		Me.signIn("1");
		ShoppingGoodDetailActivity screen = open("2");
		CheckBox favourite = (CheckBox) screen.findViewById(R.id.collect);
		// The first click adds a collects row; the second click on the same box removes it.
		favourite.performClick();
		Fresh.waitFor(() -> screen.getString(R.string.collect_succ).equals(ShadowToast.getTextOfLatestToast()));
		// get(0) is the new row only because the collects table holds nothing else at this point.
		JSONObject kept = StandInServer.state().table("collects").get(0);
		assertEquals("2", kept.optString("goods_id"));
		assertEquals("1", kept.optString("user_id"));

		favourite.performClick();
		// The row disappearing on the server and the cancel toast are awaited separately, and then
		// the box must read unchecked.
		Fresh.waitFor(() -> StandInServer.state().table("collects").isEmpty());
		Fresh.waitFor(() -> screen.getString(R.string.cancelcollcet_succ).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!favourite.isChecked());
	}

	@Test
	public void aGuestWhoTapsFavouriteIsSentToSignIn() {
		// With no signIn, the click leads to UserLoginActivity instead of a server call, so
		// collects stays empty.
		ShoppingGoodDetailActivity screen = open("2");
		screen.findViewById(R.id.collect).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(StandInServer.state().table("collects").isEmpty());
	}

	@Test
	public void aPictureOpensFullScreenAndTheDescriptionTabLoadsTheShopsPage() {
		ShoppingGoodDetailActivity screen = open("1");
		ViewPager photos = (ViewPager) screen.findViewById(R.id.shopping_good_detail_photo);
		// The test waits for both the gallery count of two and a laid-out page, since performClick
		// needs a page view to exist.
		Fresh.waitFor(() -> photos.getAdapter().getCount() == 2 && photos.getChildCount() > 0);
		photos.getChildAt(0).performClick();
		Intent full = shadowOf(screen).getNextStartedActivity();
		assertEquals(PicDetailActivity.class.getName(), full.getComponent().getClassName());
		// The extra carries the whole gallery, both pictures, not only the tapped one.
		assertEquals(2, ((ArrayList<?>) full.getSerializableExtra("GoodGalleryList")).size());

		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
		// Selecting the second tab creates the description page. Its WebView is the last child of
		// webview_container.
		Fresh.waitFor(() -> screen.findViewById(R.id.webview_container) != null);
		ViewGroup container = (ViewGroup) screen.findViewById(R.id.webview_container);
		WebView page = (WebView) container.getChildAt(container.getChildCount() - 1);
		// The description tab loads the shop's goods_desc page with the goods' id as the query.
		assertEquals("http://shop.example/mobile/goods_desc.php?id=1", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void customerServiceIsCalledOrChattedWithAndTheGoodIsShared() throws Exception {
		Me.signIn("1");
		ShoppingGoodDetailActivity screen = open("1");
		// The phone row only opens the dialer: ACTION_DIAL with a tel: URI built from the
		// custom_phome string.
		screen.findViewById(R.id.menwoo_phone_layout).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:" + screen.getString(R.string.custom_phome), call.getDataString());

		// Chat targets the user official_0 and carries the GoodDetail as a Serializable extra
		// whose goodsId is this goods.
		screen.findViewById(R.id.online_chat_layout).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("official_0", chat.getStringExtra("userId"));
		assertEquals("1", ((GoodDetail) chat.getSerializableExtra("goodDetail")).goodsId);

		// Selecting the share item shows a dialog, and grid finds its target grid in the window's
		// decor view.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		GridView targets = grid(Me.dialog().getWindow().getDecorView());
		targets.performItemClick(null, 0, 0);
		// The first target starts its activity through the application rather than the screen, so
		// the application's shadow is polled.
		Fresh.waitFor(() -> shadowOf(screen.getApplication()).peekNextStartedActivity() != null);
		assertTrue(shadowOf(screen.getApplication()).getNextStartedActivity().getComponent().getClassName().endsWith("WXEntryActivity"));
	}
}
