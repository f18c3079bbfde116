/*
 * Two Robolectric tests open UserCollectActivity for user "1" over collects seeded in setUp: two
 * goods collects and one article collect on StandInServer. The first checks the goods list and
 * giving one up; the second opens on the articles tab.
 */
package ideal.pet.userInfo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.personal.Me;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Json;
import standin.server.StandInServer;

/**
 * Collections: the collected goods (a long press gives one up) and the collected articles, opened
 * on the articles tab from an article.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

	@Before
	public void setUp() throws Exception {
		Me.freshStart();
		Me.signIn("1");
		StandInServer.state().insert("collects", Json.of("rec_id", "1", "user_id", "1", "goods_id", "1", "add_time", "1700000000"));
		// This collect is one second newer, so newest first puts goods "3" in row 0 and goods "1"
		// in row 1.
		StandInServer.state().insert("collects", Json.of("rec_id", "2", "user_id", "1", "goods_id", "3", "add_time", "1700000001"));
		StandInServer.state().insert("article_collects", Json.of("collect_id", 1, "user_id", "1", "articleid", "1", "flevel", "weiyang"));
	}

	@Test
	public void listsCollectedGoodsAndGivesOneUp() {
		UserCollectActivity screen = Me.open(UserCollectActivity.class, new Intent());
		ListView goods = Me.list(screen, R.id.searchMSResult);
		Fresh.waitFor(() -> Me.count(goods) == 2);
		// newest first, the regular price when there is no promotion
		assertEquals("Puppy food 2kg", Me.text(Me.row(goods, 1), R.id.titleGoods));
		assertEquals("89.00", Me.text(Me.row(goods, 1), R.id.priceGoods));
		// Joining the brief and the sold count gives "" only when both are empty.
		assertEquals("", Me.text(Me.row(goods, 1), R.id.goods_brief) + Me.text(Me.row(goods, 1), R.id.sellNumberGoods));

		// A long press on row 1 and then OK removes the goods "1" collect, leaving only the goods
		// "3" collect on the server.
		goods.getOnItemLongClickListener().onItemLongClick(goods, Me.row(goods, 1), 2, 2);
		Me.press(Me.OK);
		Fresh.waitFor(() -> Me.count(goods) == 1);
		assertEquals(1, StandInServer.state().table("collects").size());
		assertEquals("3", StandInServer.state().table("collects").get(0).optString("goods_id"));
	}

	@Test
	public void anArticleOpensTheArticlesTab() {
		UserCollectActivity screen = Me.open(UserCollectActivity.class, new Intent().putExtra("articletype", 5));
		// The articletype extra 5 opens the pager on page 1, the articles tab, and its list then
		// shows the single article collect.
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.collects_viewpager)).getCurrentItem());
		ListView articles = Me.list(screen, R.id.discover_top_show_lv);
		Fresh.waitFor(() -> Me.count(articles) == 1);
		assertEquals("How much to feed a puppy", Me.text(Me.row(articles, 0), R.id.article_item_article_tv));
	}
}
