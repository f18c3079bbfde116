/*
 * Checks UrlRouter.route by running it on a bare Activity and reading the intent it starts. Known
 * paths open the matching screen with the id from the query string. Any other URL opens
 * WebViewActivity with the URL unchanged. The type=menwoobrowser page is posted with a signed body
 * only on the app's own host.
 */
package ideal.pet.link.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import ideal.pet.activity.WebViewActivity;
import ideal.pet.discovery.ui.ActiDetailSendPicActivity;
import ideal.pet.shopping.ui.ShoppingGoodDetailActivity;
import ideal.pet.shopping.ui.ShoppingGoodShow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Links from banners and notices open the app's own screens, and anything else the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

	/**
	 * A new host per call means getNextStartedActivity sees only this route's intent, or null if
	 * nothing was started.
	 */
	private static Intent route(String url) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new UrlRouter().route(host, url);
		return Shadows.shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void linksOpenTheirScreens() throws Exception {
		Intent goods = route("http://shop.example/goods.php?id=12");
		assertEquals(ShoppingGoodDetailActivity.class.getName(), goods.getComponent().getClassName());
		// The id is passed on as the string "12".
		assertEquals("12", goods.getStringExtra("GOOD_ID"));

		Intent promotions = route("http://shop.example/goods_list.php?type=promote");
		assertEquals(ShoppingGoodShow.class.getName(), promotions.getComponent().getClassName());
		// type=promote is turned into the filter_type value is_promote.
		assertEquals("is_promote", promotions.getStringExtra("filter_type"));

		Intent contest = route("http://petapp.example/activity.php?type=sendpic&id=5");
		assertEquals(ActiDetailSendPicActivity.class.getName(), contest.getComponent().getClassName());
		// type=sendpic picks the contest screen, and id 5 becomes activity_id "5".
		assertEquals("5", contest.getStringExtra("activity_id"));

		Intent page = route("http://petapp.example/news/1.html");
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://petapp.example/news/1.html", page.getStringExtra("web_url"));
	}

	@Test
	public void appBrowserPagesArePostedSigned() throws Exception {
		Intent page = route("http://petapp.example/daily.html?type=menwoobrowser");
		// On petapp.example the page is posted: requestType is REQUEST_TYPE_POST, and data holds a
		// JSON body with the action and a sign field.
		assertEquals(WebViewActivity.REQUEST_TYPE_POST, page.getIntExtra("requestType", 0));
		JSONObject body = new JSONObject(page.getStringExtra("data"));
		assertEquals("dairy_activity", body.getString("action"));
		assertTrue(body.has("sign"));

		// another host gets the plain page, with no user id or signature
		Intent outside = route("http://pages.example/daily.html?type=menwoobrowser");
		// The URL is passed through with its query, and no data extra is set.
		assertEquals("http://pages.example/daily.html?type=menwoobrowser", outside.getStringExtra("web_url"));
		assertNull(outside.getStringExtra("data"));
	}
}
