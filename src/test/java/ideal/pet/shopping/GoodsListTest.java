/*
 * Exercises ShoppingGoodShow, the goods list, against StandInServer's goods table. The list is
 * reached with a category, keywords or, from ShopHomeTest, a filter_type extra. The tests cover
 * sorting by price with repeated clicks, page-by-page loading by pull-up, brand filtering through
 * a panel and keyword search from ShoppingSearchActivity. Each test opens its screen, waits for
 * the row count it expects and then acts. title reads a row's goods name, and suggestions queries
 * the search-history provider directly.
 */
package ideal.pet.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.personal.Me;
import ideal.pet.shopping.ui.ShoppingGoodDetailActivity;
import ideal.pet.shopping.ui.ShoppingGoodShow;
import ideal.pet.shopping.ui.ShoppingSearchActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The goods list: a category's goods, sorted by price, filtered by brand; a keyword search. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void setUp() throws Exception {
		Me.freshStart();
	}

	/**
	 * Reads the titleGoods text of the row at index. It is package-visible so that ShopHomeTest
	 * can reuse it.
	 */
	static String title(ListView list, int index) {
		return Me.text(Me.row(list, index), R.id.titleGoods);
	}

	@Test
	public void aCategoryListsItsGoodsSortedByPriceAndOpensOne() {
		ShoppingGoodShow screen = Me.open(ShoppingGoodShow.class, new Intent().putExtra("category", "1"));
		ListView list = Me.list(screen, R.id.searchMSResult);
		// the dog category holds its two sub-categories' four goods
		Fresh.waitFor(() -> Me.count(list) == 4);

		// The first price click puts the 199.00 goods on top. The second click reverses the order
		// and puts Chew ball on top.
		screen.findViewById(R.id.show_price).performClick();
		Fresh.waitFor(() -> "Adult dog food 5kg".equals(title(list, 0)));
		assertEquals("199.00", Me.text(Me.row(list, 0), R.id.priceGoods));
		screen.findViewById(R.id.show_price).performClick();
		Fresh.waitFor(() -> "Chew ball".equals(title(list, 0)));

		// After the second sort, row 0 is Chew ball, so the detail intent carries goods id 3 as a
		// string.
		Me.tap(list, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShoppingGoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("GOOD_ID"));
	}

	@Test
	public void pullingUpLoadsTheNextPageUntilTheLast() throws Exception {
		// Seven copies of goods 3, ids 10 to 16, raise category 1 from 4 to 11 goods: a first page
		// of 10 and a second page of 1. Each copy is a new JSONObject parsed from goods 3's text,
		// so setting its id and name leaves goods 3's own row unchanged.
		for (int i = 10; i < 17; i++) {
			StandInServer.state().insert("goods", new JSONObject(StandInServer.state().find("goods", "goods_id", "3").toString())
					.put("goods_id", "" + i).put("goods_name", "Ball " + i));
		}
		ShoppingGoodShow screen = Me.open(ShoppingGoodShow.class, new Intent().putExtra("category", "1"));
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.searchMSResult);
		ListView list = pull.getRefreshableView();
		Fresh.waitFor(() -> Me.count(list) == 10);
		// PULL_FROM_END makes setRefreshing fetch the next page. Its one row is expected at index
		// 10 as Ball 16.
		pull.setmCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing(true);
		Fresh.waitFor(() -> Me.count(list) == 11);
		assertEquals("Ball 16", title(list, 10));
		// A pull past the last page shows the last_page toast and adds nothing, so the count stays
		// 11.
		pull.setRefreshing(true);
		Fresh.waitFor(() -> screen.getString(R.string.last_page).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, Me.count(list));
		// a brand chosen then lists the brand's goods from their first page
		screen.findViewById(R.id.show_default).performClick();
		((GridView) screen.findViewById(R.id.brands_list)).performItemClick(null, 1, 1);
		// Nine rows, rather than 11 plus more, show that the brand filter replaces the list
		// instead of appending to it.
		screen.findViewById(R.id.comfirm_btn).performClick();
		Fresh.waitFor(() -> Me.count(list) == 9);
	}

	@Test
	public void theBrandPanelKeepsOnlyTheChosenBrand() {
		ShoppingGoodShow screen = Me.open(ShoppingGoodShow.class, new Intent().putExtra("category", "1"));
		ListView list = Me.list(screen, R.id.searchMSResult);
		Fresh.waitFor(() -> Me.count(list) == 4);

		// show_default opens the brand panel instead of re-sorting, and the panel's grid holds
		// this category's two brands.
		screen.findViewById(R.id.show_default).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.brands_filter).getVisibility());
		GridView brands = (GridView) screen.findViewById(R.id.brands_list);
		assertEquals(2, brands.getAdapter().getCount());
		assertEquals("BallFun", Me.text(brands.getAdapter().getView(1, null, brands), R.id.brand_name));
		// The click at position 1 only marks the second brand; comfirm_btn applies it, leaving
		// that brand's two goods.
		brands.performItemClick(null, 1, 1);
		screen.findViewById(R.id.comfirm_btn).performClick();
		Fresh.waitFor(() -> Me.count(list) == 2);
		assertEquals("Chew ball", title(list, 0));
		assertEquals("Rope toy", title(list, 1));
	}

	@Test
	public void aKeywordFromTheSearchScreenListsWhatMatchesAndSaysWhenNothingDoes() {
		// IME_ACTION_SEARCH on the input records an intent for the goods list with the typed text
		// as keywords. Robolectric does not launch it, so the test opens ShoppingGoodShow with
		// that intent itself.
		ShoppingSearchActivity search = Me.open(ShoppingSearchActivity.class, new Intent());
		EditText input = (EditText) search.findViewById(R.id.inputSMSearch);
		input.setText("cat");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent found = shadowOf(search).getNextStartedActivity();
		assertEquals("cat", found.getStringExtra("keywords"));

		ShoppingGoodShow screen = Me.open(ShoppingGoodShow.class, found);
		ListView list = Me.list(screen, R.id.searchMSResult);
		Fresh.waitFor(() -> Me.count(list) == 2);
		assertEquals("Kitten food 1kg", title(list, 0));

		// The search box on the list screen searches again in place. A keyword with no match
		// empties the list and shows the search_empty tip.
		EditText again = (EditText) screen.findViewById(R.id.searchSMSResult);
		again.setText("parrot");
		again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Fresh.waitFor(() -> Me.count(list) == 0);
		assertEquals(screen.getString(R.string.search_empty), Me.text(screen, R.id.tips_iv));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tips_iv).getVisibility());
	}

	@Test
	public void pastSearchesAreSuggestedByTheSearchHistory() {
		// The save uses the provider's authority and the QUERIES|2LINES mode, which must match the
		// provider's setup to reach the same database. "2 goods" is the second line.
		Context context = RuntimeEnvironment.getApplication();
		new SearchRecentSuggestions(context, "com.pet.shopping.SearchHishtoryContentProvider",
				SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES | SearchRecentSuggestionsProvider.DATABASE_MODE_2LINES)
				.saveRecentQuery("cat", "2 goods");
		// saveRecentQuery writes on a background thread, so the count is awaited rather than read
		// once.
		Fresh.waitFor(() -> suggestions(context, "ca") == 1);
		assertEquals(0, suggestions(context, "dog"));
	}

	/**
	 * Queries the provider's suggestion URI with typed as the single selection argument and
	 * returns the matching row count. For example, "ca" matches the saved "cat" and "dog" matches
	 * nothing. try-with-resources closes the cursor.
	 */
	static int suggestions(Context context, String typed) {
		Uri uri = Uri.parse("content://com.pet.shopping.SearchHishtoryContentProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		try (Cursor found = context.getContentResolver().query(uri, null, null, new String[] { typed }, null)) {
			return found.getCount();
		}
	}
}
