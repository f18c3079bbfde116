package ideal.pet.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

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

	static ShoppingFragment shopTab(MainActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ShoppingFragment) {
				return (ShoppingFragment) fragment;
			}
		}
		return null;
	}

	@Test
	public void theShopTabShowsCategoriesAndBrandsThatOpenTheirGoods() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.main_shop_layout).performClick();
		Me.until(() -> shopTab(main) != null && shopTab(main).getView() != null);
		View tab = shopTab(main).getView();
		GridView categories = (GridView) tab.findViewById(R.id.grid_category);
		GridView brands = (GridView) tab.findViewById(R.id.grid_branchs);
		// the two top categories and the cell that opens all of them; the three brands
		Me.until(() -> categories.getAdapter().getCount() == 3 && brands.getAdapter().getCount() == 3);
		assertEquals("Dogs", Me.text(categories.getAdapter().getView(0, null, categories), R.id.shopping_category_item_name));
		assertEquals("HappyPaw", Me.text(brands.getAdapter().getView(0, null, brands), R.id.shopping_category_item_name));

		categories.performItemClick(null, 1, 1);
		Intent cats = shadowOf(main).getNextStartedActivity();
		assertEquals(ShoppingGoodShow.class.getName(), cats.getComponent().getClassName());
		assertEquals("2", cats.getStringExtra("category"));
		brands.performItemClick(null, 2, 2);
		assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("brand"));
		categories.performItemClick(null, 2, 2);
		assertEquals(ShoppingSubCategoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.search_layout).performClick();
		assertEquals(ShoppingSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
