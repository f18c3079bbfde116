/*
 * Exercises the nearby-users screen under Robolectric, feeding positions to the location client
 * through a system property. A test first stores one user's position by opening the screen as that
 * user, then opens it again as another user and checks the listed row, the end-of-list pull and
 * the chat button. Fine location permission is granted before each test, and the property and the
 * server are cleared after it, so positions never carry over. A position of "none" must end in the
 * locate-error tip with nothing written to the location table.
 */
package ideal.pet.contact;

import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.chat.ChatTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;

import com.welvaNex.Fresh;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.chat.ChatTesting;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.contact.ui.LocationUserActivity;
import ideal.pet.model2.UserInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Users near me: found from this device's position, nearest first, each with a chat button. */
@RunWith(RobolectricTestRunner.class)
public class UsersNearbyTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void fresh() throws Exception {
		ChatTesting.fresh();
		// Granted before any screen is built, so the location lookup made during setup is allowed
		// to run.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void forget() {
		// Cleared here as well, so a test that failed while the property was set does not move the
		// next test's device.
		System.clearProperty(LocationClient.LOCATION_PROPERTY);
		Fresh.resetServer();
	}

	/** Opens "users near me" and waits for its list. */
	private static ListView nearMe(LocationUserActivity[] screen) throws Exception {
		screen[0] = Robolectric.buildActivity(LocationUserActivity.class).setup().visible().get();
		final PullToRefreshListView users = (PullToRefreshListView) screen[0].findViewById(R.id.location_user_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Visibility of the list is taken as the sign that the nearby search has answered.
				return users.getVisibility() == View.VISIBLE;
			}
		});
		return users.getRefreshableView();
	}

	/** Dr. Li looked for users near a place 0.8 km from the default position. */
	private static void liWasNearby() throws Exception {
		ChatTesting.session("2", "Dr. Li");
		// Opening the screen as this user at this position leaves that position on the server,
		// where the next user's search finds it.
		System.setProperty(LocationClient.LOCATION_PROPERTY, "30.2800,120.1600,浙江省,杭州市,西湖区");
		nearMe(new LocationUserActivity[1]);
		// Cleared so the next opening uses the default position, which is 0.8 km away.
		System.clearProperty(LocationClient.LOCATION_PROPERTY);
	}

	@Test
	public void aUserNearbyIsListedWithTheDistanceAndTheChatButtonOpensTheChat() throws Exception {
		liWasNearby();
		// This second session is the viewer; the user stored before is the one expected in the
		// list.
		ChatTesting.session("1", "Dr. Wang");
		LocationUserActivity[] screen = new LocationUserActivity[1];
		ListView users = nearMe(screen);
		// One leading row plus the single nearby user.
		assertEquals(1 + 1, users.getAdapter().getCount());
		List<String> row = texts(users.getAdapter().getView(1, null, users));
		assertTrue(row.contains("Dr. Li"));
		// The distance is shown with two decimals and a km suffix, so 0.8 becomes "0.80km".
		assertTrue(row.contains("0.80km"));
		// a pull-up past the last user says so and keeps the list
		PullToRefreshListView pull = (PullToRefreshListView) screen[0].findViewById(R.id.location_user_list);
		// Pull-from-end mode turns the refresh into a next-page request; with only one user there
		// is no next page, so the last-page toast appears.
		pull.setmCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing(true);
		assertEquals(screen[0].getString(R.string.pagelasterr), Fresh.toast());
		// Draining the main looper lets any pending list update run before the count is checked
		// again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1 + 1, users.getAdapter().getCount());

		// Each row's chat button starts the chat with that row's user id and nickname as extras.
		users.getAdapter().getView(1, null, users).findViewById(R.id.btn_user_chat).performClick();
		Intent chat = shadowOf(screen[0]).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("userId"));
		assertEquals("Dr. Li", chat.getStringExtra("nick"));
	}

	@Test
	public void theChatButtonAsksToLogInFirst() throws Exception {
		liWasNearby();
		// An empty token and a fresh user info describe a visitor, for whom the chat button starts
		// login instead of the chat.
		SessionManager.getInstance(RuntimeEnvironment.getApplication()).setToken("");
		UserInfo visitor = new UserInfo();
		visitor.setPlaceName("9");
		BaseApplication.setCurrentUser(visitor);
		LocationUserActivity[] screen = new LocationUserActivity[1];
		ListView users = nearMe(screen);
		users.getAdapter().getView(1, null, users).findViewById(R.id.btn_user_chat).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(screen[0]).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAPositionNoUsersAreSought() throws Exception {
		// A value that is not a position makes the client fail to locate the device.
		System.setProperty(LocationClient.LOCATION_PROPERTY, "none");
		LocationUserActivity screen = Robolectric.buildActivity(LocationUserActivity.class).setup().visible().get();
		// Advances the main looper thirty seconds, so delayed work posted while locating has run
		// before the tip is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(screen.getString(R.string.locate_error), ((TextView) screen.findViewById(R.id.tips_tv)).getText().toString());
		// Without a position no nearby query is made, so no row reaches the location table.
		assertTrue(StandInServer.state().table("user_locations").isEmpty());
	}
}
