/*
 * Robolectric tests drive NotificationActivity and the Getui push path against StandInServer,
 * whose rows the tests seed and read back. Each test starts from a reset server and a fresh app
 * session signed in as user 1001, which is also the user_id every seeded notice carries. Each
 * inbox test seeds one notice, opens the activity through open(), acts on list position 1, and
 * then checks the server row or the dialog that appears. The push tests instead hand a payload to
 * the push side and inspect what the NotificationManager shadow holds.
 */
package ideal.pet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.thirdparty.getui.GetuiNotifier;
import ideal.pet.thirdparty.getui.GetuiPushReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** The notification inbox (read, delete) and the push that feeds it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationInboxTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/**
	 * The order matters: the server data is reset first, then the app singletons, and the sign-in
	 * comes last because fresh() empties the user id and session that signIn fills.
	 */
	@Before
	public void resetServer() throws Exception {
		Fresh.resetServer();
		ShellTesting.fresh();
		ShellTesting.signIn("1001");
	}

	/**
	 * Builds a notice row in the server's column names; is_read starts at 0 so the tap test can
	 * watch it turn to 1. The type picks how a tap is handled: these tests use 0 for a plain
	 * notice and 7 for a bonus whose data carries the amount under "bouns".
	 */
	private static JSONObject notification(String id, String title, int type, String data) throws Exception {
		return new JSONObject().put("Id", id).put("user_id", "1001").put("notification_title", title)
				.put("notification_img", "").put("notification_content", "content of " + title).put("notification_type", type)
				.put("notification_time", "2016-03-01 10:00").put("notification_data", data).put("is_read", 0);
	}

	/**
	 * Returns the list and hands the activity back through the one-element array. The condition
	 * given to Fresh.waitFor asks for more than one adapter entry: the single seeded notice is
	 * found at position 1, so position 0 is no notice, and a count above 1 means the notices have
	 * arrived.
	 */
	private static ListView open(final NotificationActivity[] inbox) throws Exception {
		inbox[0] = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) inbox[0].findViewById(R.id.user_notifications_list)).getRefreshableView();
		Fresh.waitFor(() -> list.getAdapter().getCount() > 1);
		return list;
	}

	@Test
	public void readingAnUnreadNoticeMarksItReadOnTheServer() throws Exception {
		StandInServer.state().insert("notifications", notification("7", "Welcome", 0, ""));
		NotificationActivity[] inbox = new NotificationActivity[1];
		ListView list = open(inbox);
		// Gives the list a size before an item view is built from its adapter.
		list.layout(0, 0, 720, 1280);
		TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.notification_title);
		assertEquals("Welcome", title.getText().toString());

		// Position 1 is the first notice row; the view argument can be null because the click is
		// dispatched through the list's item listener.
		list.performItemClick(null, 1, 1);
		// The read is reported to the server in the background, so the row is checked only after
		// is_read has reached 1.
		Fresh.waitFor(() -> StandInServer.state().find("notifications", "Id", "7").optInt("is_read") == 1);
		assertEquals(1, StandInServer.state().find("notifications", "Id", "7").optInt("is_read"));
	}

	@Test
	public void anUnreadBonusOpensToItsAmountWhenTapped() throws Exception {
		StandInServer.state().insert("notifications", notification("9", "A gift", 7, "{\"bouns\":\"10\"}"));
		ListView list = open(new NotificationActivity[1]);
		list.performItemClick(null, 1, 1);
		// The dialog appears some time after the tap; the condition needs both a dialog and its
		// bound_num view before the cast below can run.
		Fresh.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bound_num) != null);
		TextView amount = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bound_num);
		// The amount stays hidden until the dialog's image is tapped; then it shows the "bouns"
		// value from the notice data, here 10.
		assertEquals(View.GONE, amount.getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.imageView).performClick();
		assertEquals(View.VISIBLE, amount.getVisibility());
		assertEquals("10", amount.getText().toString());
	}

	@Test
	public void longPressDeletesOwnNotice() throws Exception {
		StandInServer.state().insert("notifications", notification("8", "Old news", 0, ""));
		NotificationActivity[] inbox = new NotificationActivity[1];
		final ListView list = open(inbox);
		// The long-press listener is called directly with position 1, and then the confirm
		// dialog's positive button is pressed; the deletion shows as the row with Id 8 being gone
		// from the server.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Fresh.waitFor(() -> StandInServer.state().find("notifications", "Id", "8") == null);
		assertNull(StandInServer.state().find("notifications", "Id", "8"));
	}

	@Test
	public void pushShowsANotificationThatOpensTheInbox() throws Exception {
		// Empties the notifier's record so that the size check at the end counts only this
		// delivery.
		GetuiNotifier.getInstance().clearReceivedMessages();
		Context app = RuntimeEnvironment.getApplication();
		String payload = notification("9", "Coupon time", 0, "").toString();
		// The payload is the same JSON as a notice row, sent as UTF-8 bytes; deliverForTest must
		// accept it.
		assertTrue(PushManager.getInstance().deliverForTest("examplepet_system", payload.getBytes("UTF-8")));
		// Runs the work posted to the main looper, so that the system notification is posted
		// before the shadow is read.
		ShadowLooper.idleMainLooper();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted; it is titled with the notice's notification_title,
		// and its tap intent names NotificationActivity.
		assertEquals(1, Shadows.shadowOf(manager).size());
		android.app.Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Coupon time", Shadows.shadowOf(shown).getContentTitle().toString());
		Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, GetuiNotifier.getInstance().getReceivedMessages().size());
		assertNotNull(GetuiNotifier.getInstance().getReceivedMessages().get(0));
	}

	@Test
	public void badPayloadBecomesASystemNotice() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The receiver is called directly with a payload that is not JSON; its text still reaches
		// the user, as the content of a notice titled with the system_notification string.
		new GetuiPushReceiver().onReceive(app, new Intent().putExtra("action", 10001).putExtra("payload", "plain text".getBytes("UTF-8")));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.system_notification), Shadows.shadowOf(shown).getContentTitle().toString());
		assertTrue(Shadows.shadowOf(shown).getContentText().toString().contains("plain text"));
	}
}
