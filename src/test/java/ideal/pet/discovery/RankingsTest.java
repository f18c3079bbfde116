/*
 * Checks the ranking screens against one day of likes built in the setup: Alice's post is liked by
 * Bob and Carol, and Carol's post is liked by Bob. That gives two ranked posts, Alice's first with
 * two likes and Carol's second with one, which the daily star tests rely on. Each test signs in as
 * the user whose own rank or row it checks, opens one screen directly and waits for its list or
 * text to fill before asserting.
 */
package ideal.pet.discovery;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.discovery.DiscoveryTesting.addPost;
import static ideal.pet.discovery.DiscoveryTesting.addUser;
import static ideal.pet.discovery.DiscoveryTesting.signIn;
import static ideal.pet.discovery.DiscoveryTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.pet.api.PetHouseApi;
import ideal.pet.discovery.ui.rank.DailyStarActivity;
import ideal.pet.discovery.ui.rank.DailyStarHistoryActivity;
import ideal.pet.discovery.ui.rank.DarenActivity;
import ideal.pet.discovery.ui.rank.PointsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/**
 * The rankings: today's most liked posts (daily star) and past days, the users who earned the most
 * points today (daren), and the points ranking (tuhao).
 */
@RunWith(RobolectricTestRunner.class)
public class RankingsTest {

    @Before
    public void likesToday() throws Exception {
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        addUser("u3", "Carol");
        // The post ids are kept because the likes below are sent against them.
        String alices = addPost("u1", "Alice's cat", "");
        String carols = addPost("u3", "Carol's dog", "");
        PetHouseApi api = PetHouseApi.createOssService(RuntimeEnvironment.getApplication());
        // sendPraise takes the post, the liker and the post's author, so after these three calls
        // Alice's post has two likes and Carol's has one.
        api.sendPraise(alices, "u2", "u1");
        api.sendPraise(alices, "u3", "u1");
        api.sendPraise(carols, "u2", "u3");
    }

    @Test
    public void theDailyStarIsTheMostLikedPostAndTheUserSeesTheirOwnRank() throws Exception {
        // a like of another day counts neither in the ranking nor in the row's likes
        StandInServer.state().insert("blog_likes", new JSONObject().put("id", "old").put("fromid", "u1").put("time", "2020-01-01 10:00:00")
                .put("blogid", StandInServer.state().find("blogs", "userid", "u1").optString("blogid")));
        // Carol is signed in because her post ranks second, one like behind Alice's two. If the
        // older like from Alice were counted, the praise text would read three instead of two.
        signIn("u3", "Carol");
        DailyStarActivity star = Robolectric.buildActivity(DailyStarActivity.class).setup().visible().get();
        final TextView first = (TextView) star.findViewById(R.id.first_name_tv);
        waitFor(() -> first.getText().toString().contains("Alice"));
        assertEquals(star.getString(R.string.rank, "2"), ((TextView) star.findViewById(R.id.user_ranking)).getText().toString());
        assertEquals(star.getString(R.string.praise_num, "2"), ((TextView) star.findViewById(R.id.first_praisenum_tv)).getText().toString());
    }

    @Test
    public void aPastDayOpensFromTheHistory() throws Exception {
        signIn("u2", "Bob");
        DailyStarHistoryActivity history = Robolectric.buildActivity(DailyStarHistoryActivity.class).setup().visible().get();
        final ListView list = ((PullToRefreshListView) history.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        // Bob has no post that day: his row says so, beside the link to the day's ranking
        assertEquals(history.getString(R.string.more), ((TextView) row(list, 1).findViewById(R.id.date_more_tv)).getText().toString());
        assertEquals(history.getString(R.string.daily_star_own_rank_null), ((TextView) row(list, 1).findViewById(R.id.ownrank_user_rank_null)).getText().toString());
        // A tap on the day's row opens the daily star screen for that day; is_today is read with a
        // default of true, so only an explicit false passes.
        list.performItemClick(row(list, 1), 1, 1);
        Intent day = Shadows.shadowOf(history).getNextStartedActivity();
        assertEquals(DailyStarActivity.class.getName(), day.getComponent().getClassName());
        assertFalse(day.getBooleanExtra("is_today", true));
        assertEquals(10, day.getStringExtra("date").length());
    }

    @Test
    public void pullingDownReloadsTheDailyStarWithoutRepeatingIt() throws Exception {
        signIn("u3", "Carol");
        DailyStarActivity star = Robolectric.buildActivity(DailyStarActivity.class).setup().visible().get();
        final PullToRefreshListView refresh = (PullToRefreshListView) star.findViewById(R.id.pull_refresh_listview);
        final ListView list = refresh.getRefreshableView();
        // Two posts ranked from the setup's likes.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        // A third post, Bob's, liked by Alice, joins the ranking before the pull.
        PetHouseApi.createOssService(star).sendPraise(addPost("u2", "Bob's parrot", ""), "u1", "u2");
        refresh.setRefreshing(true);
        // After the first pull the new post is listed, making three rows.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 3);
        refresh.setRefreshing(true);
        // Reads the widget's private refreshing field so the second pull has ended before
        // counting; three rows rather than six show that a reload replaces the list.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(refresh, "refreshing"));
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void tappingTheDailyStarHeaderOpensNoPost() throws Exception {
        DailyStarActivity star = Robolectric.buildActivity(DailyStarActivity.class).setup().visible().get();
        final ListView list = ((PullToRefreshListView) star.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        // No one is signed in here, and the tap at position 1 must start no activity, so the
        // shadow holds no started intent.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(null, Shadows.shadowOf(star).getNextStartedActivity());
    }

    @Test
    public void theDarenRankingIsTodaysPointEarnersWithTheUsersOwnRank() throws Exception {
        signIn("u2", "Bob");
        DarenActivity daren = Robolectric.buildActivity(DarenActivity.class).setup().visible().get();
        final TextView rank = (TextView) daren.findViewById(R.id.daren_rank);
        // The wait is on Bob's own rank text showing first place; once it does, the list already
        // holds two ranked users.
        waitFor(() -> rank.getText().toString().equals(daren.getString(R.string.rank, 1)));
        ListView list = ((PullToRefreshListView) daren.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void thePointsRankingShowsThePodiumAndWhetherTheUserIsInIt() throws Exception {
        signIn("u2", "Bob");
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class, new Intent().putExtra("points_type", 1))
                .setup().visible().get();
        // the podium's layout starts visible inside the hidden list, which the ranking's answer shows
        waitFor(() -> points.findViewById(R.id.pull_refresh_listview).getVisibility() == View.VISIBLE);
        // Once the list is shown the podium layout is visible, with Bob in first place and the
        // own-points line saying he is on the podium.
        assertEquals(View.VISIBLE, points.findViewById(R.id.first_points_layout).getVisibility());
        assertEquals("Bob", ((TextView) points.findViewById(R.id.name_tv1)).getText().toString());
        assertEquals(points.getString(R.string.pet_own_paypoints_yes), ((TextView) points.findViewById(R.id.own_points_tv)).getText().toString());
        assertTrue(((TextView) points.findViewById(R.id.points_tv1)).getText().length() > 0);
    }
}
