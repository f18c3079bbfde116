package ideal.pet.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.personal.Me;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Json;
import standin.server.StandInServer;

/**
 * Fans and following: each tab lists its own people (fans follow the user, following are the ones
 * the user follows), and a row opens that person's page.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	@Before
	public void setUp() throws Exception {
		Me.freshStart();
		// The fan starts from user 2's record and is parsed again from its string form, so the
		// changes to ids and names below go into a new JSONObject and not into user 2's stored
		// record.
		JSONObject mia = new JSONObject(Me.user("2").toString());
		mia.put("user_id", 3).put("userid", "3").put("user_name", "mia").put("name", "Mia");
		StandInServer.state().insert("users", mia);
		// Mia follows the user; the user follows Dr. Li
		StandInServer.state().insert("follows", Json.of("userid", "3", "concernid", "1", "time", "2024-01-01 10:00:00"));
		StandInServer.state().insert("follows", Json.of("userid", "1", "concernid", "2", "time", "2024-01-01 10:00:00"));
		Me.signIn("1");
	}

	/**
	 * Reads the user_nick text of the row at the given adapter position.
	 */
	private static String nick(ListView rows, int index) {
		return Me.text(Me.row(rows, index), R.id.user_nick);
	}

	@Test
	public void fansAndFollowingEachListTheirOwn() {
		FriendsActivity screen = Me.open(FriendsActivity.class, new Intent());
		ListView fans = Me.list(screen, R.id.user_fan_list);
		Fresh.waitFor(() -> Me.count(fans) == 1);
		assertEquals("Mia", nick(fans, 0));

		TabLayout tabs = (TabLayout) screen.findViewById(R.id.tablayout_friends);
		// Tab index 1 switches the screen to the following list, which is only looked up after the
		// switch.
		tabs.getTabAt(1).select();
		ListView following = Me.list(screen, R.id.user_concern_list);
		Fresh.waitFor(() -> Me.count(following) == 1);
		assertEquals("Dr. Li", nick(following, 0));

		Me.tap(following, 0);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(BlogPersonalActivity.class.getName(), page.getComponent().getClassName());
		// The blog page gets a serialized BlogItem whose userId is the followed user, 2, and not
		// the signed-in user.
		assertEquals("2", ((BlogItem) page.getSerializableExtra("blog_item")).userId);
	}

	@Test
	public void aPullDownLetsTheNextPageLoadAgain() throws Exception {
		// 21 fans in all: a full page of 20, then one more
		for (int i = 10; i < 30; i++) {
			JSONObject fan = new JSONObject(Me.user("2").toString());
			fan.put("user_id", i).put("userid", String.valueOf(i)).put("user_name", "fan" + i).put("name", "Fan " + i);
			StandInServer.state().insert("users", fan);
			StandInServer.state().insert("follows", Json.of("userid", String.valueOf(i), "concernid", "1", "time", "2024-01-01 10:00:00"));
		}
		FriendsActivity screen = Me.open(FriendsActivity.class, new Intent());
		ListView fans = Me.list(screen, R.id.user_fan_list);
		Fresh.waitFor(() -> Me.count(fans) == 20);
		// A pull-up asks for the next page, which holds only the 21st fan, so the count reaches
		// 21.
		screen.onPullUpToRefresh(null);
		Fresh.waitFor(() -> Me.count(fans) == 21);

		// A pull-down reloads from the first page, so the count drops back to 20. The next pull-up
		// must fetch page two again, which shows the reload resets the paging position.
		screen.onPullDownToRefresh(null);
		Fresh.waitFor(() -> Me.count(fans) == 20);
		screen.onPullUpToRefresh(null);
		Fresh.waitFor(() -> Me.count(fans) == 21);
	}
}
