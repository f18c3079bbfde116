/*
 * Tests the daily sign-in screen under Robolectric with user 1 signed in. The screen's list holds
 * a header at position 0, with points, status and streak, followed by the ranking rows. Helpers
 * rebuild that header on every read and treat any signins row on the server as today's sign-in.
 * The tests cover a normal sign-in that gives 5 points, a newbie who is asked twice before giving
 * up the offer, a failed load that shows the server's message, and a second sign-in that awards
 * nothing.
 */
package ideal.pet.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.personal.Me;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * Daily sign-in: the points and streak, signing in, the newbie offer on the way (412) and signing
 * in twice (411).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private UserSiginActivity screen;

	@Before
	public void setUp() throws Exception {
		Me.freshStart();
		Me.signIn("1");
	}

	/**
	 * Builds the list's position 0 view again from the adapter with no view to reuse, so each read
	 * shows the adapter's current data.
	 */
	private View header() {
		ListView list = (ListView) screen.findViewById(R.id.activity_list);
		return list.getAdapter().getView(0, null, list);
	}

	private String headerText(int id) {
		return ((TextView) header().findViewById(id)).getText().toString();
	}

	/**
	 * The list becomes visible only after the load succeeds, so the wait also guards against
	 * reading an empty header.
	 */
	private void open() {
		screen = Me.open(UserSiginActivity.class, new Intent());
		Fresh.waitFor(() -> screen.findViewById(R.id.activity_list).getVisibility() == View.VISIBLE);
	}

	private String dialogMessage() {
		return ((TextView) Me.dialog().findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Counts any signins row for user 1, whatever its date.
	 */
	private boolean signedToday() {
		return !StandInServer.state().where("signins", "user_id", "1").isEmpty();
	}

	@Test
	public void signingInEarnsBeansAndCountsTheDay() {
		open();
		assertEquals("0", headerText(R.id.userintegral));
		assertEquals(screen.getString(R.string.none_signin), headerText(R.id.signin_status));

		header().findViewById(R.id.signin_info).performClick();
		Fresh.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The second line of the success dialog reports day 1 and 5 points.
		assertEquals(screen.getString(R.string.SIGN_SUCC_MESSAGE, 1, 5), dialogMessage().split("\n")[1]);
		Fresh.waitFor(() -> "5".equals(headerText(R.id.userintegral)));
		assertEquals(screen.getString(R.string.had_signin), headerText(R.id.signin_status));
		assertEquals(screen.getString(R.string.signin_days, 1), headerText(R.id.signin_days));
		assertEquals(5, Me.user("1").optInt("pay_points"));
		header().findViewById(R.id.signin_rule).performClick();
		assertEquals("http://api.petapp.example/pethouse/help/evaluation_standard.html",
				shadowOf(screen).getNextStartedActivity().getStringExtra("web_url"));
		// the ranking below lists the user with the day
		ListView list = (ListView) screen.findViewById(R.id.activity_list);
		// The ranking below the header holds only user 1, with one day.
		assertEquals(1, Me.count(list));
		assertEquals(screen.getString(R.string.rank_days, "1"), Me.text(Me.row(list, 0), R.id.user_points));
	}

	@Test
	public void aNewbieGivesUpTheOfferAndIsSignedIn() throws Exception {
		JSONObject user = Me.user("1");
		// The same record object is read again after the sign-in to check that the flag was
		// cleared.
		user.put("newbie", 1);
		open();

		header().findViewById(R.id.signin_info).performClick();
		assertEquals(screen.getString(R.string.newbie_signin_tips), dialogMessage());
		// The tips dialog appears before any sign-in request is made.
		assertTrue(!signedToday());
		// Pressing NO on the tips leads to a second dialog that shows the offer's text.
		Me.press(Me.NO);
		// asked once more whether to give it up, with the offer's text
		assertEquals("Pick one gift for your first order.", dialogMessage());
		// Confirming there gives up the offer and signs in, which resets newbie to 0.
		Me.press(Me.OK);

		Fresh.waitFor(() -> signedToday());
		assertEquals(0, user.optInt("newbie"));
		Fresh.waitFor(() -> screen.getString(R.string.had_signin).equals(headerText(R.id.signin_status)));
	}

	@Test
	public void aFailedLoadShowsTheServersMessage() throws Exception {
		Me.signIn("2");
		// User 2 is removed from the server after signing in, so loading the screen fails with the
		// server's "no such user" message.
		StandInServer.state().table("users").remove(Me.user("2"));
		screen = Me.open(UserSiginActivity.class, new Intent());
		Fresh.waitFor(() -> "no such user".equals(Me.toast()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.fail_tv).getVisibility());
		// On failure the fail text is shown and the list stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.activity_list).getVisibility());
	}

	@Test
	public void signingInTwiceIsToldOnce() {
		open();
		header().findViewById(R.id.signin_info).performClick();
		Fresh.waitFor(() -> "5".equals(headerText(R.id.userintegral)));
		// Dismisses the success dialog so the latest dialog after the next tap is the repeat
		// notice.
		Me.press(Me.OK);

		header().findViewById(R.id.signin_info).performClick();
		Fresh.waitFor(() -> screen.getString(R.string.SIGN_repeat).equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().split("\n")[1]));
		assertEquals(5, Me.user("1").optInt("pay_points"));
		// The repeat tap keeps the points at 5 and leaves a single signins row.
		assertEquals(1, StandInServer.state().where("signins", "user_id", "1").size());
	}
}
