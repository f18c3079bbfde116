/*
 * Opens MainActivity under Robolectric, switches to the shop tab and checks the ShoppingFragment
 * it shows against StandInServer's categories, brands, banners and promotions. shopTab finds that
 * fragment in the support FragmentManager. openShopTab clicks the tab, waits until the fragment
 * has a view and returns it. Tests then click cells and read the intents MainActivity records.
 * Where the next screen matters, such as the promotion's goods list or the sub-category browser,
 * they open it themselves with that intent.
 */
package ideal.pet.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.GridView;

import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.activity.MainActivity;
import ideal.pet.personal.Me;
import ideal.pet.shopping.ui.ShoppingFragment;
import ideal.pet.shopping.ui.ShoppingGoodShow;
import ideal.pet.shopping.ui.ShoppingSearchActivity;
import ideal.pet.shopping.ui.ShoppingSubCategoryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The shop tab: its categories and brands from the server, and where each of them leads. */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void setUp() throws Exception {
		Me.freshStart();
	}

	/**
	 * Returns the first ShoppingFragment among the manager's fragments, or null while the shop tab
	 * has not been created.
	 */
	static ShoppingFragment shopTab(MainActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ShoppingFragment) {
				return (ShoppingFragment) fragment;
			}
		}
		return null;
	}

	static View openShopTab(MainActivity main) {
		main.findViewById(R.id.main_shop_layout).performClick();
		// shopTab is looked up again on every check, because the fragment and its view exist only
		// after the click is handled.
		Fresh.waitFor(() -> shopTab(main) != null && shopTab(main).getView() != null);
		return shopTab(main).getView();
	}

	@Test
	public void theShopTabShowsBannersCategoriesAndBrandsThatOpenTheirGoods() {
		// setup() takes the activity through creation and resume, and visible() attaches its
		// window so that clicks and layout work.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		View tab = openShopTab(main);
		GridView categories = (GridView) tab.findViewById(R.id.grid_category);
		GridView brands = (GridView) tab.findViewById(R.id.grid_branchs);
		// the two top categories and the cell that opens all of them; the three brands
		Fresh.waitFor(() -> categories.getAdapter().getCount() == 3 && brands.getAdapter().getCount() == 3);
		assertEquals("Dogs", Me.text(categories.getAdapter().getView(0, null, categories), R.id.shopping_category_item_name));
		assertEquals("HappyPaw", Me.text(brands.getAdapter().getView(0, null, brands), R.id.shopping_category_item_name));
		Fresh.waitFor(() -> ((ViewPager) tab.findViewById(R.id.adpager)).getAdapter().getCount() == 1);
		// no promotion is running: the shop's answer hides its area
		Fresh.waitFor(() -> tab.findViewById(R.id.promoteArea).getVisibility() == View.GONE);

		// Cell 1 is the second top category, id 2, and opens its goods list. Cell 2 is the extra
		// cell and opens the sub-category browser instead.
		categories.performItemClick(null, 1, 1);
		Intent cats = shadowOf(main).getNextStartedActivity();
		assertEquals(ShoppingGoodShow.class.getName(), cats.getComponent().getClassName());
		assertEquals("2", cats.getStringExtra("category"));
		// Brand cell 2 sends brand id 3 as a string extra.
		brands.performItemClick(null, 2, 2);
		assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("brand"));
		categories.performItemClick(null, 2, 2);
		assertEquals(ShoppingSubCategoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.search_layout).performClick();
		assertEquals(ShoppingSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRunningPromotionCountsDownToItsEndAndListsItsGoods() throws Exception {
		// the shop's promotion times are seconds of its own clock, eight hours behind the device's
		long now = System.currentTimeMillis() / 1000 - 8 * 3600;
		// The change goes to goods 3's row as found on the server, before MainActivity loads the
		// shop tab.
		StandInServer.state().find("goods", "goods_id", "3").put("promote_price", "9.90")
				.put("promote_start_date", "" + (now - 3600)).put("promote_end_date", "" + (now + 2 * 3600));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		View tab = openShopTab(main);
		// The promoted price 9.90 appearing is the point at which the promotion has loaded.
		Fresh.waitFor(() -> Me.text(tab, R.id.shopping_area1_price).equals("9.90"));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.promoteArea).getVisibility());
		assertTrue(Me.text(tab, R.id.promote_time).matches("0[12] : [0-5]\\d : [0-5]\\d"));

		tab.findViewById(R.id.shopping_type1_area1).performClick();
		assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("GOOD_ID"));
		// The countdown area opens the goods list with filter_type is_promote. Only goods 3 is on
		// promotion, so that list shows Chew ball alone.
		tab.findViewById(R.id.promote_time_layout).performClick();
		Intent promoted = shadowOf(main).getNextStartedActivity();
		assertEquals("is_promote", promoted.getStringExtra("filter_type"));
		ShoppingGoodShow list = Me.open(ShoppingGoodShow.class, promoted);
		Fresh.waitFor(() -> Me.count(Me.list(list, R.id.searchMSResult)) == 1);
		assertEquals("Chew ball", GoodsListTest.title(Me.list(list, R.id.searchMSResult), 0));
	}

	@Test
	public void theCategoryBrowserWalksFromATopCategoryToOneOfItsOwn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		GridView categories = (GridView) openShopTab(main).findViewById(R.id.grid_category);
		Fresh.waitFor(() -> categories.getAdapter().getCount() == 3);
		// The third cell leads to the browser, which is opened by hand with the recorded intent.
		categories.performItemClick(null, 2, 2);
		ShoppingSubCategoryActivity browser = Me.open(ShoppingSubCategoryActivity.class, shadowOf(main).getNextStartedActivity());
		ListView tops = (ListView) browser.findViewById(R.id.firstCategoryNameLV);
		// The left list holds the two top categories. The right list starts with the first top
		// category's open-all row and its two sub-categories.
		assertEquals(2, tops.getAdapter().getCount());
		RecyclerView own = (RecyclerView) browser.findViewById(R.id.SubCategoryNameLV);
		// the first row opens all of the chosen category, then one row for each of its own
		assertEquals(3, own.getAdapter().getItemCount());

		// Choosing the second top category reloads the right list to two rows. The wait also
		// requires row 1 to be bound so that its view can be clicked.
		tops.performItemClick(null, 1, 1);
		Fresh.waitFor(() -> own.getAdapter().getItemCount() == 2 && own.findViewHolderForAdapterPosition(1) != null);
		View catFood = own.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.subCategoryName);
		assertEquals("Cat food", ((TextView) catFood).getText().toString());
		catFood.performClick();
		// The Cat food row sends its own id, 5, as the category extra.
		assertEquals("5", shadowOf(browser).getNextStartedActivity().getStringExtra("category"));
	}
}
