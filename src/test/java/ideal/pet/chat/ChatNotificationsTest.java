/*
 * Drives the app's chat handling under Robolectric against StandInServer. Texts come from another
 * device over the relay, and command messages go between accounts. The tests then poll with
 * waitFor until background work shows up in a notice, stored posts, preferences, server rows or a
 * dialog. The server starts once per class, ChatTesting.fresh runs before each test, and the
 * server is reset after each one.
 */
package ideal.pet.chat;

import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.chat.ChatTesting.signIn;
import static ideal.pet.chat.ChatTesting.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.app.Dialog;

import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.activity.MainActivity;
import ideal.pet.api.CmdMessageSender;
import ideal.pet.api.PetInfoStore;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.discovery.ui.BlogHistoryFragment;
import ideal.pet.discovery.ui.NotiBlogHistoryActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The chat glue: notices of new messages, the command messages of follows and community replies,
 * the end of a consult, and signing in elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationsTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void fresh() throws Exception {
		// Clears singletons and the chat helper's preferences, and leaves nobody signed in, before
		// each test signs in on its own.
		ChatTesting.fresh();
	}

	@After
	public void forget() {
		Fresh.resetServer();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Account 2 is signed in but has no chat screen open, so the text from account 1 becomes a
	 * system notice. Its ticker is the nick from the message attributes, a colon, then the text.
	 */
	@Test
	public void aMessageWhileTheAppIsAwayIsNotifiedAndItsNoticeOpensTheChat() throws Exception {
		signIn("2", "Dr. Li");
		ChatTesting.sendText(ChatTesting.otherDevice("1"), "2", "Hello Li", "Dr. Wang");
		// The notice is posted from background work, so the test polls until one exists.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !shadowOf(notifications()).getAllNotifications().isEmpty();
			}
		});
		Notification notice = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Dr. Wang: Hello Li", notice.tickerText.toString());
		// getSavedIntent gives the Intent wrapped in the notice's PendingIntent, which must name
		// ChatActivity with the sender's id and nick.
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("userId"));
		assertEquals("Dr. Wang", open.getStringExtra("nick"));
	}

	@Test
	public void aFollowAndACommentAreKeptForTheNotificationHistoryAndAnAnswerForTheCommunityMessages() throws Exception {
		signIn("1", "Dr. Wang");
		CmdMessageSender.getInstance(app()).sendFollowCmd("1", "Dr. Wang", "/avatar/1s.jpg", "2", 1);
		ChatTesting.commentAndAnswer(app());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three queued rows: one each for the follow, the comment and the answer.
				return StandInServer.state().where("chat_inbox", "to", "2").size() == 3;
			}
		});

		// The receiver signs in only after all three commands are queued on the server.
		signIn("2", "Dr. Li");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !PetInfoStore.getInstance(app()).getPosts(false).isEmpty();
			}
		});
		assertEquals("Keep her warm", PetInfoStore.getInstance(app()).getPosts(false).get(0).fromInfo);
		// Two notification blogs, the follow and the comment, while the answer is kept as a post
		// instead.
		assertEquals(2, PetInfoStore.getInstance(app()).getBlogs("noti_blog", 0, 10).size());

		final NotiBlogHistoryActivity history = Robolectric.buildActivity(NotiBlogHistoryActivity.class).setup().visible().get();
		history.findViewById(R.id.blog_news_all).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Fragments appear only after the click is handled, and a fragment's view may
				// still be null. Each one is therefore checked until a history fragment shows the
				// sender's nick.
				for (Fragment fragment : history.getSupportFragmentManager().getFragments()) {
					if (fragment instanceof BlogHistoryFragment && fragment.getView() != null
							&& withText(fragment.getView(), "Dr. Wang") != null) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void theEndOfAConsultUploadsTheDoctorsAnswer() throws Exception {
		// The consult exists with status 1 before the end message arrives. Afterwards the server
		// row must show status 2 and the answer.
		StandInServer.state().insert("consults", new JSONObject().put("questionid", "42").put("userid", "2").put("status", 1));
		signIn("2", "Dr. Li");
		// Sent from official_1. The assertions below take the text between ID= and #### as
		// question id 42, and what follows as the answer.
		ChatTesting.sendText(ChatTesting.otherDevice("official_1"), "2", "##END##ID=42####Keep him warm", "Doctor");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The preference file name is matched exactly, trailing space included.
				return "42".equals(app().getSharedPreferences("mTreat_share_status ", Context.MODE_PRIVATE).getString("mQuestionid", null));
			}
		});
		assertEquals(2, app().getSharedPreferences("mTreat_share_status ", Context.MODE_PRIVATE).getInt("mStatus", 0));
		JSONObject consult = StandInServer.state().find("consults", "questionid", "42");
		assertEquals(2, consult.optInt("status"));
		assertEquals("Keep him warm", consult.optString("answer"));
	}

	@Test
	public void signingInElsewhereShowsTheConflictTip() throws Exception {
		signIn("2", "Dr. Li");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logs account 2 in on a second device through the relay; the returned token is not needed
		// here.
		ChatTesting.otherDevice("2");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls the latest dialog until it is showing and contains the conflict text from
				// the app's resources.
				Dialog tip = ShadowDialog.getLatestDialog();
				return tip != null && tip.isShowing()
						&& withText(tip.getWindow().getDecorView(), main.getString(R.string.account_conflict_tips)) != null;
			}
		});
	}
}
