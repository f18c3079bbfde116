/*
 * Runs keyword searches over two questions asked before each test and checks the results and the
 * saved keyword history. search builds the search page, types the keyword and taps search; results
 * sit below only the refresh header, so result index 0 is list position 1, while the history list
 * is a plain list read from position 0. A second search page built later shows whether a keyword
 * outlives the page that searched it.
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

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.pet.community.ui.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Searching questions by a keyword, with the keywords kept as a history. */
@RunWith(RobolectricTestRunner.class)
public class SearchQuestionsTest {
    private String catQuestion;

    @Before
    public void twoQuestions() throws Exception {
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        catQuestion = ask("u1", "yiliao", "My cat sneezes", "Since Monday");
        // The dog question's id is not kept; the question is only there to be left out by the
        // "cat" search.
        ask("u2", "yanghu", "Bathing a puppy", "How often?");
    }

    private static SearchActivity search(String keyword) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        ((TextView) activity.findViewById(R.id.community_page_edt)).setText(keyword);
        activity.findViewById(R.id.search_tv).performClick();
        return activity;
    }

    private static String result(SearchActivity activity, int index) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.community_search_pull_listview)).getRefreshableView();
        View row = row(list, index + 1);
        TextView title = row == null ? null : (TextView) row.findViewById(R.id.ask_item_top_title_tv);
        return title == null ? null : title.getText().toString();
    }

    private static String history(SearchActivity activity, int index) {
        View row = row((ListView) activity.findViewById(R.id.history_search_listview), index);
        return row == null ? null : ((TextView) row.findViewById(R.id.search_item_tv)).getText().toString();
    }

    @Test
    public void aKeywordFindsItsQuestionsAndStaysInTheHistory() throws Exception {
        final SearchActivity activity = search("cat");
        waitFor(() -> "My cat sneezes".equals(result(activity, 0)));
        // Only the cat question contains "cat", so there is no second result.
        assertNull(result(activity, 1));

        final SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        // A new page reads the history, so "cat" must have been stored by the first search rather
        // than held in that page.
        waitFor(() -> "cat".equals(history(again, 0)));
        // Tapping a history entry runs that keyword's search again.
        row((ListView) again.findViewById(R.id.history_search_listview), 0).findViewById(R.id.search_item_tv).performClick();
        waitFor(() -> "My cat sneezes".equals(result(again, 0)));
    }

    @Test
    public void deletingYourQuestionFromTheResultsKeepsTheHistory() throws Exception {
        // u1 asked the cat question, so the long press below offers deletion.
        signIn("u1", "Alice");
        final SearchActivity activity = search("cat");
        waitFor(() -> "My cat sneezes".equals(result(activity, 0)));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.community_search_pull_listview)).getRefreshableView();
        row(list, 1).findViewById(R.id.ask_item_whole_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_layout_sure_tv).performClick();
        waitFor(() -> StandInServer.state().find("topics", "id", catQuestion) == null && result(activity, 0) == null);

        final SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        waitFor(() -> "cat".equals(history(again, 0)));
        // Deleting the question neither removes "cat" nor adds an entry, so the history holds
        // exactly one keyword.
        assertEquals(null, history(again, 1));
    }
}
