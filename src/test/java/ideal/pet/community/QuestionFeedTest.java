/*
 * Checks the community feed against two questions asked before each test, first one by u1 with
 * type "yiliao", then one by u2 with type "yanghu". Question rows sit below two list headers, the
 * refresh header and the doctors-and-tabs header, so title(activity, 0) reads list position 2. The
 * tests cover the feed's order, the doctors grid, opening a question, filtering by tab and
 * deleting by long press.
 */
package ideal.pet.community;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.community.CommunityTesting.addUser;
import static ideal.pet.community.CommunityTesting.ask;
import static ideal.pet.community.CommunityTesting.signIn;
import static ideal.pet.community.CommunityTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.pet.community.ui.CommunityActivity;
import ideal.pet.community.ui.QuestionDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The questions feed: its tabs, the doctors above them, opening and deleting a question. */
@RunWith(RobolectricTestRunner.class)
public class QuestionFeedTest {
    private String catQuestion;
    private String dogQuestion;

    @Before
    public void twoQuestions() throws Exception {
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        catQuestion = ask("u1", "yiliao", "My cat sneezes", "Since Monday");
        // Asked second, so the newest-first feed shows it at index 0.
        dogQuestion = ask("u2", "yanghu", "Bathing a puppy", "How often?");
    }

    private static ListView list(CommunityActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.community_page_pull_listview)).getRefreshableView();
    }

    /** Question rows come after the refresh header and the doctors-and-tabs header. */
    private static String title(CommunityActivity activity, int index) {
        View row = row(list(activity), index + 2);
        TextView title = row == null ? null : (TextView) row.findViewById(R.id.ask_item_top_title_tv);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void theFeedShowsTheNewestQuestionFirstUnderTheDoctors() throws Exception {
        final CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().visible().get();
        waitFor(() -> "Bathing a puppy".equals(title(activity, 0)));
        assertEquals("My cat sneezes", title(activity, 1));
        final GridView doctors = (GridView) activity.findViewById(R.id.community_page_doctors_gv);
        // The grid must show every doctor the server holds, however many its reset state seeds.
        waitFor(() -> doctors.getAdapter().getCount() == StandInServer.state().table("doctors").size());

        // Position 3 is the second question, the cat one, since two headers come first.
        row(list(activity), 3).findViewById(R.id.ask_item_whole_layout).performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(catQuestion, opened.getStringExtra("community_id"));
    }

    @Test
    public void theTreatmentTabListsTreatmentQuestionsOnly() throws Exception {
        final CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().visible().get();
        waitFor(() -> "Bathing a puppy".equals(title(activity, 0)));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.community_page_type_tabLayout);
        // The tab at index 3 reads "Care"; the one at index 2 is the one that lists only the
        // "yiliao" question.
        assertEquals("Care", tabs.getTabAt(3).getText().toString());
        tabs.getTabAt(2).select();
        waitFor(() -> "My cat sneezes".equals(title(activity, 0)));
        // No second row means the dog question is filtered out.
        assertNull(title(activity, 1));
    }

    @Test
    public void theAskerDeletesTheirQuestionByLongPress() throws Exception {
        // u1 asked the cat question, so the long press on it offers deletion.
        signIn("u1", "Alice");
        final CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().visible().get();
        waitFor(() -> "My cat sneezes".equals(title(activity, 1)));
        row(list(activity), 3).findViewById(R.id.ask_item_whole_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_layout_sure_tv).performClick();
        // Waits on both the server and the screen, since the delete and the reload finish in the
        // background.
        waitFor(() -> StandInServer.state().find("topics", "id", catQuestion) == null && title(activity, 1) == null);
        assertEquals("Bathing a puppy", title(activity, 0));
        // The other user's question is still stored under its own id.
        assertEquals(dogQuestion, StandInServer.state().find("topics", "id", dogQuestion).optString("id"));
    }
}
