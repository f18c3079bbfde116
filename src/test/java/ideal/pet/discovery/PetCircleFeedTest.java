/*
 * Checks the home tab's post feeds under Robolectric. The main activity hosts a container fragment
 * whose view pager holds the near, best and focus lists, and the feed helper switches the pager
 * and waits for the chosen page's view before returning its list. Each test resets the server with
 * two accounts, adds posts and follows as needed, and signs in only where the case calls for it.
 * Posts are read through the adapter past its header rows, and likes and paging are checked
 * against both the list and the server's tables.
 */
package ideal.pet.discovery;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.toast;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.discovery.DiscoveryTesting.addPost;
import static ideal.pet.discovery.DiscoveryTesting.addUser;
import static ideal.pet.discovery.DiscoveryTesting.signIn;
import static ideal.pet.discovery.DiscoveryTesting.startServer;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvaNex.Fresh;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.R;
import ideal.pet.activity.MainActivity;
import ideal.pet.discovery.ui.BlogContainerFragment;
import ideal.pet.discovery.ui.BlogDetailActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.personal.ui.UserSiginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import standin.server.StandInServer;

/** The pet circle on the home tab: the near, best and focus lists, liking, paging. */
@RunWith(RobolectricTestRunner.class)
public class PetCircleFeedTest {

    @Before
    public void twoAccounts() throws Exception {
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
    }

    /** The home tab's list of the given page (0 near, 1 best, 2 focus), once the app shows it. */
    private static PullToRefreshListView feed(MainActivity main, int page) throws Exception {
        // The container is taken as the first fragment held by the main activity's fragment
        // manager.
        BlogContainerFragment container = (BlogContainerFragment) main.getSupportFragmentManager().getFragments().get(0);
        ViewPager pager = (ViewPager) container.getView().findViewById(R.id.viewpager);
        // Switching without smooth scrolling makes the page current at once.
        pager.setCurrentItem(page, false);
        // instantiateItem gives the page's fragment for that position, so its view can then be
        // awaited.
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        waitFor(() -> tab.getView() != null);
        return (PullToRefreshListView) tab.getView().findViewById(R.id.blog_list);
    }

    private static BlogItem post(PullToRefreshListView list, int index) {
        // Header rows come before the posts, so their count is added to the post index.
        return (BlogItem) list.getRefreshableView().getAdapter().getItem(index + list.getRefreshableView().getHeaderViewsCount());
    }

    private static int posts(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // Zero while no adapter is set, so polling can start before the first load; otherwise
        // header rows are left out of the count.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getHeaderViewsCount();
    }

    @Test
    public void theNearTabShowsOtherUsersPostsNewestFirstAndALikeCountsOnce() throws Exception {
        addPost("u2", "My dog at the lake", "");
        addPost("u2", "New collar", "");
        signIn("u1", "Alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final PullToRefreshListView near = feed(main, 0);
        // Only the other account's two posts are shown; the signed-in account has none.
        waitFor(() -> posts(near) == 2);
        // The help button stays hidden while this feed is shown.
        assertEquals(android.view.View.GONE, main.findViewById(R.id.help_btn).getVisibility());
        // The post added last comes first, since the feed is newest first.
        assertEquals("New collar", post(near, 0).content);
        assertEquals("Bob", post(near, 0).nickname);

        // The first post's row sits right after the header rows.
        int position = near.getRefreshableView().getHeaderViewsCount();
        row(near.getRefreshableView(), position).findViewById(R.id.like).performClick();
        // The adapter's item is updated in place once the server has taken the like.
        waitFor(() -> post(near, 0).likeCount == 1);
        JSONObject like = StandInServer.state().table("blog_likes").get(0);
        assertEquals("u1", like.optString("fromid"));
        assertEquals(post(near, 0).blogId, like.optString("blogid"));

        // A second tap on the same post is refused: no second like row is stored, and the
        // already-liked toast appears.
        row(near.getRefreshableView(), position).findViewById(R.id.like).performClick();
        // Waits for background work to settle, so the missing second like is final rather than
        // merely late.
        Fresh.quiet();
        assertEquals(1, StandInServer.state().table("blog_likes").size());
        assertEquals(main.getString(R.string.liked), toast());
    }

    @Test
    public void theFourthCategoryCellOpensTheDailySignIn() throws Exception {
        signIn("u1", "Alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Row 1 of the near list holds the category grid.
        final GridView grid = (GridView) row(feed(main, 0).getRefreshableView(), 1).findViewById(R.id.grid_category);
        // Four cells in four columns fill exactly one grid row.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals(4, grid.getNumColumns());
        android.view.View cell = grid.getAdapter().getView(3, null, grid);
        assertEquals("Daily sign-in", ((TextView) cell.findViewById(R.id.shopping_category_item_name)).getText().toString());
        // The click is carried by the cell's container view, not by the cell itself.
        cell.findViewById(R.id.container).performClick();
        assertEquals(UserSiginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullingUpPastTheLastPageKeepsTheListAsItIs() throws Exception {
        // Sixteen posts make a first page of fifteen and a second page of one.
        for (int i = 1; i <= 16; i++) {
            addPost("u2", "Post " + i, "");
        }
        signIn("u1", "Alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final PullToRefreshListView near = feed(main, 0);
        waitFor(() -> posts(near) == 15);

        // Pull-from-end mode makes the refresh load the next page instead of reloading the first.
        near.setmCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
        near.setRefreshing(true);
        waitFor(() -> posts(near) == 16);
        // Since the feed is newest first, the oldest post, "Post 1", ends the list at index 15 of
        // 16.
        assertEquals("Post 1", post(near, 15).content);
        // The mode is still pull-from-end, so this asks for a third page, which is empty.
        near.setRefreshing(true);
        Fresh.quiet();
        assertEquals(16, posts(near));
        // The empty page leaves all sixteen posts in place and shows the no-more toast.
        assertEquals(main.getString(R.string.blog_no_more), toast());
    }

    @Test
    public void theFocusTabListsTheFollowedUsersPostsOnly() throws Exception {
        addPost("u2", "Followed post", "");
        addUser("u3", "Carol");
        addPost("u3", "Not followed", "");
        // A follow from u1 to u2 only; u3 is not followed, so its post must stay out of the focus
        // list.
        StandInServer.state().insert("follows", new JSONObject().put("userid", "u1").put("concernid", "u2"));
        signIn("u1", "Alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final PullToRefreshListView focus = feed(main, 2);
        waitFor(() -> posts(focus) == 1);
        assertEquals("Followed post", post(focus, 0).content);
    }

    @Test
    public void aSignedOutUserIsSentToLoginToOpenAPost() throws Exception {
        addPost("u2", "Hello", "");
        // No sign-in here, so the app keeps a new install's empty session.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Page 1, the best list, shows posts to signed-out users as well.
        final PullToRefreshListView best = feed(main, 1);
        waitFor(() -> posts(best) == 1);
        int position = best.getRefreshableView().getHeaderViewsCount();
        // Tapping the comment count opens the post only for a signed-in user, so here it starts
        // login.
        row(best.getRefreshableView(), position).findViewById(R.id.comments_count).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());

        // Signing in changes only the session; the same row then opens the post, with its item as
        // an extra.
        signIn("u1", "Alice");
        row(best.getRefreshableView(), position).findViewById(R.id.comments_count).performClick();
        next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(BlogDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Hello", ((BlogItem) next.getSerializableExtra("blog_item")).content);
    }
}
