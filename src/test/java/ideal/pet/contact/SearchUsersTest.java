/*
 * Drives the user search screen under Robolectric against a local server. Each test types a name,
 * clicks the search layout, then polls the list adapter until the expected row count appears. The
 * server starts once for the class. Chat state is refreshed and user "1" is signed in before each
 * test, and the server is reset after it, so rows a test inserts never reach the next one. Paging
 * is checked by adding sixteen matching users and pulling up until the screen reports the last
 * page.
 */
package ideal.pet.contact;

import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.chat.ChatTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvaNex.Fresh;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.chat.ChatTesting;
import ideal.pet.contact.ui.SearchUserActivity;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.model2.BlogItem;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Searching users by name, fifteen a page, and opening a found user's profile. */
@RunWith(RobolectricTestRunner.class)
public class SearchUsersTest {

	@BeforeClass
	public static void server() {
		// Started once for the whole class; isolation between tests comes from the reset in the
		// after hook.
		StandInServer.start();
	}

	@Before
	public void fresh() throws Exception {
		ChatTesting.fresh();
		// The searching user is "1"; the profile found in the first test belongs to user "2".
		BaseApplication.setUserId("1");
	}

	@After
	public void forget() {
		Fresh.resetServer();
	}

	/**
	 * Builds the screen through its full lifecycle, then sets the text before the click because
	 * the click reads the edit field; it returns at once, before results arrive, so callers wait
	 * with loaded.
	 */
	private static SearchUserActivity search(String name) {
		SearchUserActivity screen = Robolectric.buildActivity(SearchUserActivity.class).setup().visible().get();
		((EditText) screen.findViewById(R.id.user_search_edit)).setText(name);
		screen.findViewById(R.id.user_search_layout).performClick();
		return screen;
	}

	@Test
	public void aUserFoundByNameOpensTheirProfile() throws Exception {
		SearchUserActivity screen = search("Li");
		final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.user_search_list)).getRefreshableView();
		// The adapter holds one row ahead of the results, so 1 + 1 means a single match sitting at
		// position 1.
		loaded(list, 1 + 1);
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("Dr. Li"));

		// Clicking the match starts the profile screen with a serialized blog item whose user id
		// names the found user.
		shadowOf(list).performItemClick(1);
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(BlogPersonalActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("2", ((BlogItem) profile.getSerializableExtra("blog_item")).userId);
	}

	@Test
	public void aNameNobodyHasShowsThatNoUserWasFound() throws Exception {
		SearchUserActivity screen = search("Nobody");
		final TextView tip = (TextView) screen.findViewById(R.id.user_search_tip_tv);
		final String none = screen.getString(R.string.user_searching_no);
		// The tip text is set when the search answers, so it is polled rather than read once.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return none.equals(tip.getText().toString());
			}
		});
	}

	@Test
	public void pagesAreFifteenAndTheLastOneSaysSo() throws Exception {
		// Sixteen matching users make one full page of fifteen plus a second page of one.
		for (int i = 0; i < 16; i++) {
			StandInServer.state().insert("users", new JSONObject().put("userid", "10" + i).put("name", "Pet lover " + i));
		}
		// a short search first: its last page does not end the next search's pages
		SearchUserActivity screen = search("Li");
		final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.user_search_list)).getRefreshableView();
		// Waiting here lets the first search finish before the second one starts.
		loaded(list, 1 + 1);
		((EditText) screen.findViewById(R.id.user_search_edit)).setText("Pet lover");
		screen.findViewById(R.id.user_search_layout).performClick();
		// The first page of the new search replaces the old result: fifteen users after the
		// leading row.
		loaded(list, 1 + 15);
		screen.onPullUpToRefresh(null);
		// The second page is appended, so the sixteenth user joins the fifteen already shown.
		loaded(list, 1 + 16);
		// A third pull has nothing left to fetch, which the screen reports with the last-page
		// toast.
		screen.onPullUpToRefresh(null);
		assertEquals(screen.getString(R.string.pagelasterr), Fresh.toast());
	}

	/** Waits until the search's page is in the list. */
	private static void loaded(ListView list, int count) {
		// The count includes the leading row, so callers pass 1 plus the number of results
		// expected.
		waitFor(() -> list.getAdapter().getCount() == count);
	}
}
