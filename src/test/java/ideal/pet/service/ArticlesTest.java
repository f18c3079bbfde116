/*
 * Exercises the article screens under Robolectric with u1 signed in, reading article data served
 * by StandInServer. The home screen shows recommended articles and opens section lists, a menu
 * search and the treatment levels. A list row opens the article page, whose collect button adds
 * and then removes an article_collects row, and the list built with articletype 5 shows the
 * collected article in between. Some screens are only created before the test waits for their
 * data, then resumed, so replies that arrive early must still be displayed.
 */
package ideal.pet.service;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.service.ServiceTesting.addUser;
import static ideal.pet.service.ServiceTesting.signIn;
import static ideal.pet.service.ServiceTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.view.MyListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/** The article library of the service tab: recommended, by section, search, reading and collecting. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void reader() throws Exception {
        startServer();
        addUser("u1", "Alice");
        signIn("u1", "Alice");
    }

    /**
     * Reads the title text of the row at the given position, which the row helper fetches from the
     * list.
     */
    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.article_item_article_tv)).getText().toString();
    }

    @Test
    public void theRecommendedArticlesShowAndASectionOpensItsList() throws Exception {
        // the first reply may come before the screen is resumed: it is shown all the same
        ActivityController<ArticleFragmentActivity> opening = Robolectric.buildActivity(ArticleFragmentActivity.class).create();
        final MyListView recommended = (MyListView) opening.get().findViewById(R.id.article_ui_show_listview);
        // The recommended list is a MyListView with no extra row, so its three articles sit at
        // positions 0 to 2.
        waitFor(() -> recommended.getAdapter().getCount() == 3);
        // The remaining lifecycle steps run on the same controller, after the data is already in.
        ArticleFragmentActivity home = opening.start().postCreate(null).resume().visible().get();
        assertEquals("How much to feed a puppy", title(recommended, 0));

        // The training section item starts ArticleListActivity, and the test builds that list from
        // the started intent.
        home.findViewById(R.id.article_layout1_train_layout).performClick();
        Intent section = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), section.getComponent().getClassName());
        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, section).setup().visible().get();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.discover_top_show_lv)).getRefreshableView();
        // Pull-to-refresh lists count one extra row at position 0, so a count of 2 means one
        // article, at position 1.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Teaching sit", title(rows, 1));
    }

    @Test
    public void anArticleIsReadCollectedListedAsCollectedAndUncollected() throws Exception {
        // The list is built directly from an articletype extra of 0, without going through the
        // home screen.
        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class,
                new Intent().putExtra("articletype", 0)).setup().visible().get();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.discover_top_show_lv)).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(row(rows, 1), 1, 0);
        Intent open = Shadows.shadowOf(list).getNextStartedActivity();

        // the article's reply may come before the screen is resumed: it is shown all the same
        ActivityController<WebArticleActivity> reading = Robolectric.buildActivity(WebArticleActivity.class, open).create();
        final TextView title = (TextView) reading.get().findViewById(R.id.articel_title);
        waitFor(() -> title.getText().toString().equals("How much to feed a puppy"));
        final WebArticleActivity article = reading.start().postCreate(null).resume().visible().get();
        // The first click collects the article. The page shows it as collected only once the
        // answer has arrived.
        article.findViewById(R.id.article_iscollect).performClick();
        // the page shows the article as collected once the shop's answer is in
        waitFor(() -> Shadows.shadowOf(article.findViewById(R.id.article_iscollect).getBackground()).getCreatedFromResId()
                == R.drawable.collect_article);
        // The stored collect row records article id "1".
        assertEquals("1", StandInServer.state().table("article_collects").get(0).optString("articleid"));

        ArticleListActivity collected = Robolectric.buildActivity(ArticleListActivity.class,
                new Intent().putExtra("articletype", 5)).setup().visible().get();
        final ListView mine = ((PullToRefreshListView) collected.findViewById(R.id.discover_top_show_lv)).getRefreshableView();
        // One collected article plus the extra row gives 2.
        waitFor(() -> mine.getAdapter().getCount() == 2);
        assertEquals("How much to feed a puppy", title(mine, 1));

        // A second click on the still-open article page uncollects the article, which shows as the
        // server's table emptying.
        article.findViewById(R.id.article_iscollect).performClick();
        waitFor(() -> StandInServer.state().table("article_collects").isEmpty());
    }

    @Test
    public void aSearchFromTheMenuListsTheMatchingArticles() throws Exception {
        ArticleFragmentActivity home = Robolectric.buildActivity(ArticleFragmentActivity.class).setup().visible().get();
        SearchView search = (SearchView) Shadows.shadowOf(home).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // setQuery with submit true runs the search as if the user had submitted it, and the home
        // screen then starts ArticleActivity with the keyword extra.
        search.setQuery("cat", true);
        Intent results = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("cat", results.getStringExtra("keyword"));
        // Like the reading page, this screen is only created before the wait, so results that
        // arrive before resume must still be shown.
        ActivityController<ArticleActivity> found = Robolectric.buildActivity(ArticleActivity.class, results).create();
        final ListView rows = ((PullToRefreshListView) found.get().findViewById(R.id.search_article_show_listview)).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() == 2);
        found.start().postCreate(null).resume().visible();
        assertEquals("Brushing a long-haired cat", title(rows, 1));
    }

    @Test
    public void theTreatmentSectionGroupsArticlesByLevel() throws Exception {
        ArticleFragmentActivity home = Robolectric.buildActivity(ArticleFragmentActivity.class).setup().visible().get();
        home.findViewById(R.id.article_layout1_treat_layout).performClick();
        Intent levels = Shadows.shadowOf(home).getNextStartedActivity();
        TreatArticleActivity treat = Robolectric.buildActivity(TreatArticleActivity.class, levels).setup().visible().get();
        final ExpandableListView groups = (ExpandableListView) treat.findViewById(R.id.treat_article_expandableListView);
        // The treatment screen groups its articles into four groups.
        waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 4);
        // With a null convertView, getGroupView builds a fresh group view, so the group title can
        // be read without the list laying itself out.
        View first = groups.getExpandableListAdapter().getGroupView(0, false, null, groups);
        assertEquals("Feeding", ((TextView) first.findViewById(R.id.group_layout_tv)).getText().toString());
        assertTrue(groups.getExpandableListAdapter().getChildrenCount(0) > 0);
    }
}
