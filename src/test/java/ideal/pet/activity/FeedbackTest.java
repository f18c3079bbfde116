package ideal.pet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.welvaNex.Fresh;

import ideal.pet.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Feedback: the text (required) and a contact (optional) reach the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@BeforeClass
	public static void startServer() {
		// Started once for the class; resetServer below clears its state before each test.
		StandInServer.start();
	}

	@Before
	public void resetServer() throws Exception {
		// The sent test reads row 0 of the feedback table as its own row, which relies on this
		// reset before each test.
		Fresh.resetServer();
		ShellTesting.fresh();
	}

	@Test
	public void sentFeedbackReachesTheServer() throws Exception {
		// Signed in as 1001, so the row sent must carry user_id "1001".
		ShellTesting.signIn("1001");
		final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.et_content)).setText("The shop tab is slow");
		((EditText) feedback.findViewById(R.id.et_contact)).setText("13800000000");
		feedback.findViewById(R.id.btn_sub).performClick();

		// The screen clears the content field after the server's success, so an empty field marks
		// the point at which the row and the toast can be checked.
		Fresh.waitFor(() -> ((EditText) feedback.findViewById(R.id.et_content)).length() == 0);
		assertEquals(feedback.getString(R.string.feedback_succ), ShadowToast.getTextOfLatestToast());
		JSONObject sent = StandInServer.state().table("feedback").get(0);
		assertEquals("The shop tab is slow", sent.getString("message"));
		assertEquals("13800000000", sent.getString("phone"));
		assertEquals("1001", sent.getString("user_id"));
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		feedback.findViewById(R.id.btn_sub).performClick();
		// Lets any background work finish first, so an empty table means nothing was sent rather
		// than not sent yet.
		Fresh.quiet();
		assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.state().table("feedback").isEmpty());
	}
}
