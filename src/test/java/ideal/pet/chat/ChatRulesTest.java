/*
 * Checks the rules of the chat screens under Robolectric against StandInServer. Covered are
 * long-click menus, resending after a failure, clearing history, camera photos and voice, goods
 * cards, forwarding, groups and the old menu activity. Small helpers open a ChatActivity for a
 * user id, type and send a text, and find the message list. inbox reads what the server queued, so
 * a test can tell whether a send reached the server or only the local list. ChatTesting.sent waits
 * until every message of a conversation has the SUCCESS status.
 */
package ideal.pet.chat;

import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.chat.ChatTesting.choose;
import static ideal.pet.chat.ChatTesting.sent;
import static ideal.pet.chat.ChatTesting.signIn;
import static ideal.pet.chat.ChatTesting.texts;
import static ideal.pet.chat.ChatTesting.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.welvaNex.model2.GoodDetail;

import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.api.MediaPathManager;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.chat.ui.ChatAllHistoryActivity;
import ideal.pet.chat.ui.ContextMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The rules of the chat screens: menus, resend, history, the kinds of message, groups. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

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

	/**
	 * Builds and shows a one-to-one chat with this user id; the nick extra is always the same.
	 */
	private static ChatActivity chatWith(String userId) {
		return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", userId).putExtra("nick", "Dr. Li"))
				.setup().visible().get();
	}

	/**
	 * Sets the input text and clicks send. With an empty text, the caller checks that no row is
	 * added.
	 */
	private static void type(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/**
	 * Both the chat screen and the conversation list keep their rows in R.id.list.
	 */
	private static ListView messages(Activity screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	/** What the chat server queued for this user. */
	private static List<JSONObject> inbox(String user) {
		return StandInServer.state().where("chat_inbox", "to", user);
	}

	@Test
	public void aConversationIsDeletedFromItsMenu() throws Exception {
		signIn("1", "Dr. Wang");
		type(chatWith("2"), "Hello Li");
		sent("2");
		signIn("2", "Dr. Li");
		ChatAllHistoryActivity list = Robolectric.buildActivity(ChatAllHistoryActivity.class).setup().visible().get();
		ListView rows = messages(list);
		// Calls the long-click listener directly with a null view for row 0, which opens the
		// dialog menu that choose then reads.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		// The item is picked by its shown text. Deleting must empty the list, show the no-messages
		// view and drop the conversation from EMChatManager.
		choose("删除");
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.chat_recently_nomsg).getVisibility());
		assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
	}

	@Test
	public void aTextMessageIsCopiedAndDeletedFromItsMenuAndAnEmptyOneIsNotSent() throws Exception {
		signIn("1", "Dr. Wang");
		ChatActivity chat = chatWith("2");
		type(chat, "");
		// An empty text adds no row, so a count of 0 means nothing was sent.
		assertEquals(0, messages(chat).getAdapter().getCount());
		type(chat, "Hello Li");
		type(chat, "Are you there?");
		ListView list = messages(chat);

		// Each getView call here builds a new row view, so the row is found again before the
		// second long click.
		withText(list.getAdapter().getView(0, null, list), "Hello Li").performLongClick();
		choose("复制消息");
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hello Li", clipboard.getText().toString());

		withText(list.getAdapter().getView(0, null, list), "Hello Li").performLongClick();
		choose("删除消息");
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Are you there?"));
	}

	@Test
	public void aMessageThatFailedIsSentAgainOnConfirm() throws Exception {
		signIn("1", "Dr. Wang");
		final ChatActivity chat = chatWith("2");
		// Logging out of chat makes the next send fail; the row then shows a "!" marker and the
		// server inbox stays empty.
		EMChatManager.getInstance().logout(null);
		type(chat, "Hello Li");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = messages(chat);
				return withText(list.getAdapter().getView(0, null, list), "!") != null;
			}
		});
		assertTrue(inbox("2").isEmpty());

		// Signs in again before the resend. Otherwise the confirmed resend would fail the same
		// way.
		signIn("1", "Dr. Wang");
		ListView list = messages(chat);
		withText(list.getAdapter().getView(0, null, list), "!").performClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_confirm).performClick();
		sent("2");
		// Exactly one queued row, so confirming sends the message once.
		assertEquals(1, inbox("2").size());
	}

	@Test
	public void clearingTheHistoryAsksFirst() throws Exception {
		signIn("1", "Dr. Wang");
		ChatActivity chat = chatWith("2");
		type(chat, "Hello Li");
		chat.findViewById(R.id.container_remove).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button keeps the history. idle runs the work the click posted before the
		// count is read.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, messages(chat).getAdapter().getCount());

		chat.findViewById(R.id.container_remove).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, messages(chat).getAdapter().getCount());
	}

	@Test
	public void aPhotoFromTheCameraIsSent() throws Exception {
		Fresh.fileFolders();
		signIn("1", "Dr. Wang");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ChatActivity chat = chatWith("2");
		chat.findViewById(R.id.btn_take_picture).performClick();
		// The capture intent carries an EXTRA_OUTPUT uri; its last path segment is the file name
		// the app expects in its storage dir.
		ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		String name = ((android.net.Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
		File photo = new File(MediaPathManager.getInstance(chat).getStorageDir(), name);
		photo.getParentFile().mkdirs();
		// Writes the picture where the app named it, because the result below carries no data and
		// the app must find the photo by that name.
		Files.copy(ChatTesting.picture("photo.png").toPath(), photo.toPath());
		shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null);
		sent("2");
		// The queued message is stored as JSON text, and its type must be IMAGE.
		assertEquals("IMAGE", new JSONObject(inbox("2").get(0).optString("message")).optString("type"));
	}

	@Test
	public void aVoiceMessageIsSentAndATooShortOneIsNot() throws Exception {
		signIn("1", "Dr. Wang");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ChatActivity chat = chatWith("2");
		chat.findViewById(R.id.btn_set_mode_voice).performClick();
		View speak = chat.findViewById(R.id.btn_press_to_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());

		// A 300 ms press is too short: a toast is shown and no row is added.
		press(speak, 300);
		assertEquals(chat.getString(R.string.The_recording_time_is_too_short), ShadowToast.getTextOfLatestToast());
		assertEquals(0, messages(chat).getAdapter().getCount());

		// A 3200 ms press is recorded as a voice message whose length is 3.
		press(speak, 3200);
		sent("2");
		EMMessage voice = EMChatManager.getInstance().getConversation("2").getLastMessage();
		assertEquals(3, ((VoiceMessageBody) voice.getBody()).getLength());
	}

	private static void press(View button, long millis) {
		// Down, then the main looper clock moves on by millis, then up. uptimeMillis is read again
		// after idling, so the two event times differ by millis.
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void aGoodsCardOpensTheChatWithTheGoodsAsAnOrderMessage() throws Exception {
		signIn("1", "Dr. Wang");
		GoodDetail goods = new GoodDetail();
		goods.goodsId = "7";
		goods.shopPrice = "19.90";
		goods.goodsBrief = "Dog food";
		goods.goodsThumb = "http://shop.example/7.jpg";
		// Opening the chat with a goodDetail extra sends the goods as a message with no typing.
		// sent waits for it in the official_0 conversation.
		Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "official_0").putExtra("nick", "Service")
				.putExtra("goodDetail", goods)).setup().visible().get();
		sent("official_0");
		JSONObject message = new JSONObject(inbox("official_0").get(0).optString("message"));
		// The order sits under attributes.msgtype.order; its item_url is built from goods id 7 and
		// its price is copied as the string 19.90.
		JSONObject order = message.getJSONObject("attributes").getJSONObject("msgtype").getJSONObject("order");
		assertEquals("19.90", order.getString("price"));
		assertEquals("http://shop.example/goods.php?id=7", order.getString("item_url"));
		assertEquals("custom", message.getJSONObject("attributes").getString("type"));
	}

	@Test
	public void aForwardedTextIsSentToTheChatThatOpens() throws Exception {
		signIn("1", "Dr. Wang");
		type(chatWith("2"), "Hello Li");
		// Takes the id of the message just sent to account 2, so the next screen can forward it.
		String id = EMChatManager.getInstance().getConversation("2").getLastMessage().getMsgId();
		// Opening a chat with 3 and forward_msg_id sends the same text there, checked through
		// conversation 3's last message.
		Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "3").putExtra("forward_msg_id", id))
				.setup().visible().get();
		sent("3");
		EMMessage forwarded = EMChatManager.getInstance().getConversation("3").getLastMessage();
		assertEquals("Hello Li", ((TextMessageBody) forwarded.getBody()).getMessage());
	}

	@Test
	public void aGroupChatIsOpenedByItsGroupIdAndClosesWhenTheGroupIsGone() throws Exception {
		StandInServer.state().insert("chat_groups", new JSONObject().put("groupId", "g1").put("groupName", "Vets")
				.put("members", new JSONArray(Arrays.asList("1", "2"))));
		signIn("1", "Dr. Wang");
		// chatType 2 with a groupId opens a group chat whose title comes from the server's group
		// name.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatType", 2).putExtra("groupId", "g1"))
				.setup().visible().get();
		assertEquals("Vets", ((TextView) chat.findViewById(R.id.name)).getText().toString());
		type(chat, "Hello all");
		sent("g1");

		signIn("2", "Dr. Li");
		ChatAllHistoryActivity list = Robolectric.buildActivity(ChatAllHistoryActivity.class).setup().visible().get();
		ListView rows = messages(list);
		// Account 2, a member, sees one row holding the group name and the last text.
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).containsAll(Arrays.asList("Vets", "Hello all")));
		shadowOf(rows).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivity();
		// The list opens the group chat again as chatType 2.
		assertEquals(2, open.getIntExtra("chatType", 0));
		final ChatActivity group = Robolectric.buildActivity(ChatActivity.class, open).setup().visible().get();
		assertEquals(1, messages(group).getAdapter().getCount());

		// Removing the group on the server makes the open group screen finish and show
		// the_current_group toast.
		StandInServer.state().delete("chat_groups", "groupId", "g1");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return group.isFinishing();
			}
		});
		assertEquals(group.getString(R.string.the_current_group), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theOldMessageMenuHandsBackTheChosenActionAndRow() {
		ShadowActivity menu = shadowOf(Robolectric.buildActivity(ContextMenu.class,
				new Intent().putExtra("type", EMMessage.Type.TXT.ordinal()).putExtra("position", 4)).setup().get());
		View copy = withText(menu.getContentView(), "Copy");
		copy.performClick();
		// Clicking Copy sets the result code TEXT_MENU_COPY and hands row 4 back in the result
		// intent.
		assertEquals(ChatActivity.TEXT_MENU_COPY, menu.getResultCode());
		assertEquals(4, menu.getResultIntent().getIntExtra("position", -1));
	}
}
