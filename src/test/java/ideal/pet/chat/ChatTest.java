/*
 * Tests a chat between accounts 1 and 2 under Robolectric against StandInServer. The shared
 * scenario signs account 1 in, sends a text and a gallery picture to account 2, and waits until
 * both are sent. The tests then sign in as 2 to check the conversation list, its unread count, the
 * chat rows and the full-size image screen. row and find build a row view and pick the n-th view
 * of a type in it, depth first.
 */
package ideal.pet.chat;

import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.chat.ChatTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.chat.ui.ChatAllHistoryActivity;
import ideal.pet.chat.ui.ShowBigImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

/**
 * Chat between two accounts: the conversation list with its unread counts, the chat screen, and
 * the big picture of an image message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void fresh() throws Exception {
		ChatTesting.fresh();
	}

	@After
	public void forget() {
		Fresh.resetServer();
	}

	/** Signed in as Dr. Wang, sends Dr. Li a text and a picture from the gallery. */
	static ChatActivity wangSendsLiATextAndAPicture() throws Exception {
		// Account 1 opens a chat with 2, sends a text, then picks a 40 by 30 PNG from the gallery.
		// The conversation ends up with two messages, text first.
		ChatTesting.signIn("1", "Dr. Wang");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", "2").putExtra("nick", "Dr. Li")).setup().visible().get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("Hello Li");
		chat.findViewById(R.id.btn_send).performClick();
		chat.findViewById(R.id.btn_picture).performClick();
		// The picker intent is fed back as the result, with the file's uri as the returned data.
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(ChatTesting.picture("cat.png"))));
		// Waits until both messages in conversation 2 reach SUCCESS before account 2 signs in.
		ChatTesting.sent("2");
		return chat;
	}

	@Test
	public void aTextAndAPictureReachTheOtherAccountWhoseListCountsThemUntilTheChatIsOpened() throws Exception {
		wangSendsLiATextAndAPicture();

		ChatTesting.signIn("2", "Dr. Li");
		ActivityController<ChatAllHistoryActivity> controller = Robolectric.buildActivity(ChatAllHistoryActivity.class).setup().visible();
		ChatAllHistoryActivity list = controller.get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(1, rows.getAdapter().getCount());
		// One row holding the sender's nick, the picture preview text and an unread count of 2,
		// for the text and the picture.
		assertTrue(texts(row(rows, 0)).containsAll(Arrays.asList("Dr. Wang", "[图片]", "2")));

		shadowOf(rows).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("userId"));
		assertEquals("Dr. Wang", open.getStringExtra("nick"));
		// The list is paused and stopped while the chat is open, the way leaving the screen would
		// do.
		controller.pause().stop();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().visible().get();
		ListView messages = (ListView) chat.findViewById(R.id.list);
		// Both messages show, with the text in row 0.
		assertEquals(2, messages.getAdapter().getCount());
		assertTrue(texts(row(messages, 0)).contains("Hello Li"));

		// After restart and resume, the row built again no longer shows the count, since opening
		// the chat read both messages.
		controller.restart().resume();
		assertFalse(texts(row(rows, 0)).contains("2"));
	}

	@Test
	public void aPictureOpensBigFromItsFileOrAfterItsDownload() throws Exception {
		ChatActivity sender = wangSendsLiATextAndAPicture();
		ListView sent = (ListView) sender.findViewById(R.id.list);
		// On the sender's side, the first ImageView in row 1, the picture message, opens the
		// full-size screen from the local file.
		find(row(sent, 1), ImageView.class, 0).performClick();
		ShowBigImage own = Robolectric.buildActivity(ShowBigImage.class, shadowOf(sender).getNextStartedActivity()).setup().get();
		// Width 40 is the width ChatTesting.picture draws, so the same file was loaded.
		assertEquals(40, ((BitmapDrawable) ((ImageView) own.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());

		ChatTesting.signIn("2", "Dr. Li");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", "1").putExtra("nick", "Dr. Wang")).setup().visible().get();
		ListView messages = (ListView) chat.findViewById(R.id.list);
		// On the receiver's row, the picture is the second ImageView found depth first.
		ImageView picture = (ImageView) find(row(messages, 1), ImageView.class, 1);
		picture.performClick();
		Intent big = shadowOf(chat).getNextStartedActivity();

		final ShowBigImage screen = Robolectric.buildActivity(ShowBigImage.class, big).setup().visible().get();
		final ImageView image = (ImageView) screen.findViewById(R.id.image);
		// The receiver's image is downloaded first, so the test polls until a bitmap is set.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return image.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// A click on the full-size image closes the screen.
		image.performClick();
		assertTrue(screen.isFinishing());
	}

	static View row(ListView list, int position) {
		// Builds a new row view on each call, with no view to recycle.
		return list.getAdapter().getView(position, null, list);
	}

	/** The n-th view of this type in the row (depth first, 0-based). */
	static View find(View view, Class<?> type, int n) {
		List<View> found = new ArrayList<View>();
		collect(view, type, found);
		return found.get(n);
	}

	/**
	 * Visits a view before its children and the children in index order, which gives find its
	 * depth-first count.
	 */
	private static void collect(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
