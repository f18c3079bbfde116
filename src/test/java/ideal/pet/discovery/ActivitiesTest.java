/*
 * Opens the activity list, an activity's detail page and a photo-contest page under Robolectric
 * against a local server that is reset for each test, with two accounts added and the first signed
 * in. Loading, browsing, commenting and liking all run in the background, so the tests poll server
 * tables and view text with waitFor. The comment test follows one activity from the list to its
 * page and checks three things: the browse is counted, the comment is stored from the signed-in
 * user to the official account, and the page's comment count follows. The contest test checks that
 * only posts under the contest's label are listed and that a like is recorded.
 */
package ideal.pet.discovery;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.discovery.DiscoveryTesting.addPost;
import static ideal.pet.discovery.DiscoveryTesting.addUser;
import static ideal.pet.discovery.DiscoveryTesting.signIn;
import static ideal.pet.discovery.DiscoveryTesting.startServer;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.pet.discovery.ui.ActiDetailNormalActivity;
import ideal.pet.discovery.ui.ActiDetailSendPicActivity;
import ideal.pet.discovery.ui.ActivityListsActivity;
import ideal.pet.model2.ActivityItem;
import ideal.pet.model2.BlogItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.server.StandInServer;

/** The circle's activities: the list, an activity's page with its comments, and a photo contest. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Before
    public void signedIn() throws Exception {
        // Starting also lets earlier background work finish and empties the tables, so each test
        // sees only the rows it adds.
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        signIn("u1", "Alice");
    }

    @Test
    public void theListOpensAnActivityWhereAUserComments() throws Exception {
        ActivityListsActivity lists = Robolectric.buildActivity(ActivityListsActivity.class,
                new Intent().putExtra("activity_type", "activity")).setup().visible().get();
        final ListView list = (ListView) lists.findViewById(R.id.activity_list);
        // One leading row plus the one activity, so position 1 is the activity.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Clicking passes the whole item as a serialized extra, which the detail screen then
        // shows.
        list.performItemClick(row(list, 1), 1, 1);
        Intent open = Shadows.shadowOf(lists).getNextStartedActivity();
        assertEquals(ActiDetailNormalActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Dog walking day", ((ActivityItem) open.getSerializableExtra("activity_item")).title);

        // Built from the very intent the list started, so the detail screen receives the same
        // extras.
        final ActiDetailNormalActivity detail = Robolectric.buildActivity(ActiDetailNormalActivity.class, open).setup().visible().get();
        assertEquals("Dog walking day", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // the author's nick, other info and end time, which this screen never fills, show nothing
        assertEquals("", "" + ((TextView) detail.findViewById(R.id.user_nick)).getText()
                + ((TextView) detail.findViewById(R.id.other_info)).getText() + ((TextView) detail.findViewById(R.id.end_time)).getText());
        // Opening the page raises the activity's browse count on the server; the test waits for it
        // to reach 1.
        waitFor(() -> StandInServer.state().find("activities", "activity_id", "2").optInt("browse_num") == 1);
        // the counts and the comment list have come in before the user comments
        waitFor(() -> ((TextView) detail.findViewById(R.id.like)).getText().toString().equals("1")
                && detail.findViewById(R.id.loading).getVisibility() == View.GONE);
        ((EditText) detail.findViewById(R.id.et_sendcomment)).setText("By the river");
        // Sending posts the text as a blog comment keyed by the activity's id, "2".
        detail.findViewById(R.id.btn_send).performClick();
        // The send runs in the background, so the row is polled before it is read.
        waitFor(() -> !StandInServer.state().where("blog_comments", "blogid", "2").isEmpty());
        JSONObject comment = StandInServer.state().where("blog_comments", "blogid", "2").get(0);
        assertEquals("u1", comment.optString("fromid"));
        // The comment is addressed to the activity's official account rather than to another user.
        assertEquals("official_0", comment.optString("toid"));
        final TextView count = (TextView) detail.findViewById(R.id.comment);

        // The page's comment count reaches 1 only after the server has taken the comment.
        waitFor(() -> count.getText().toString().equals("1"));
    }

    @Test
    public void anAdActivityOpenedByItsIdAloneLoadsItsPage() throws Exception {
        // Only a type and an id are given, with no serialized item, so the page has to fetch the
        // activity itself.
        final ActiDetailNormalActivity detail = Robolectric.buildActivity(ActiDetailNormalActivity.class,
                new Intent().putExtra("activity_type", "ad_activity").putExtra("activity_id", "2")).setup().visible().get();
        // The title appearing shows that the fetch for id "2" came back.
        waitFor(() -> ((TextView) detail.findViewById(R.id.title)).getText().toString().equals("Dog walking day"));
    }

    @Test
    public void aPhotoContestShowsThePostsUnderItsLabelAndTakesLikes() throws Exception {
        // Only the post labelled "showcat" should belong to contest "1"; the unlabelled post must
        // stay out of the list.
        addPost("u2", "My cat Tom", "showcat");
        addPost("u2", "Not in the contest", "");
        ActiDetailSendPicActivity contest = Robolectric.buildActivity(ActiDetailSendPicActivity.class,
                new Intent().putExtra("activity_id", "1")).setup().visible().get();
        final ListView list = ((PullToRefreshListView) contest.findViewById(R.id.RefleshLinearLayout)).getRefreshableView();
        // The adapter is set only once loading is done, hence the null check; exactly one post is
        // expected after the header rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        assertEquals("Show your cat", ((TextView) contest.findViewById(R.id.title)).getText().toString());
        // Posts start after the header rows, so the first post sits at the header count.
        BlogItem post = (BlogItem) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("My cat Tom", post.content);

        row(list, list.getHeaderViewsCount()).findViewById(R.id.like).performClick();
        // The adapter's own item is updated in place, so its like count is polled directly.
        waitFor(() -> post.likeCount == 1);
        assertEquals("u1", StandInServer.state().table("blog_likes").get(0).optString("fromid"));
        // The summary line is rebuilt from the counts format with 1 and 1 once the like is in.
        waitFor(() -> ((TextView) contest.findViewById(R.id.other_info)).getText().toString()
                .equals(contest.getString(R.string.sendpic_counts, 1, 1)));
    }
}
