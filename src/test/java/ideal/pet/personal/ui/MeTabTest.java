/*
 * Opens the personal tab of MainActivity under Robolectric and checks what it shows and where its
 * rows lead, using intents that Robolectric records but does not launch. Signed in, the tab shows
 * the user's nick and level and links to the profile, beans, address list and level page. The
 * messages test first fills the chat, push and blog inboxes of user 2 through ChatTesting and the
 * push manager, then signs in as user 2. It feeds each recorded intent into a newly built screen
 * to follow the path from the hub to a chat. Signed out, the nick shows the login prompt and a tap
 * leads to the login screen.
 */
package ideal.pet.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.igexin.sdk.PushManager;
import com.welvaNex.Fresh;
import com.welvaNex.model2.UserInfo;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.R;
import ideal.pet.activity.MainActivity;
import ideal.pet.activity.NewsActivity;
import ideal.pet.activity.NotificationActivity;
import ideal.pet.api.ConsultManager;
import ideal.pet.api.PetInfoStore;
import ideal.pet.chat.ChatTesting;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.chat.ui.ChatAllHistoryActivity;
import ideal.pet.community.ui.CommunityMessageActivity;
import ideal.pet.discovery.ui.NotiBlogHistoryActivity;
import ideal.pet.personal.Me;
import ideal.pet.thirdparty.getui.GetuiNotifier;
import ideal.pet.userInfo.AddressListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The me tab of the main screen: the signed-in user's name and level (user/info) and the links to
 * the profile, the beans and the messages hub; signed out, it asks to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@Before
	public void setUp() throws Exception {
		Me.freshStart();
	}

	/**
	 * Builds MainActivity through its full lifecycle, taps the personal tab and waits until the
	 * user_nick view can be found, because callers read views of that tab right after.
	 */
	private MainActivity openMeTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_personal_layout).performClick();
		Fresh.waitFor(() -> main.findViewById(R.id.user_nick) != null);
		return main;
	}

	@Test
	public void showsTheUserAndOpensTheProfileAndBeans() throws Exception {
		// The sign-in has to happen before the tab is opened, so the tab loads user 1.
		Me.signIn("1");
		MainActivity main = openMeTab();
		assertEquals("Dr. Wang", Me.text(main, R.id.user_nick));
		// The level name arrives after the nick, so it is waited for rather than asserted at once.
		Fresh.waitFor(() -> "Lv4".equals(Me.text(main, R.id.user_level_name)));

		main.findViewById(R.id.user_avatar).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The profile gets the fetched UserInfo under "CorUserInfo". Its phone shows that it
		// belongs to user 1.
		assertEquals("13800000001", ((UserInfo) profile.getSerializableExtra("CorUserInfo")).phone);

		main.findViewById(R.id.user_bean).performClick();
		Intent beans = shadowOf(main).getNextStartedActivity();
		assertEquals(BeanActivity.class.getName(), beans.getComponent().getClassName());
		// The bean count is passed as a string, and it is "0" for the freshly started user.
		assertEquals("0", beans.getStringExtra("beancount"));

		main.findViewById(R.id.btn_address).performClick();
		assertEquals(AddressListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.userinfo_ownlevel_lilayout).performClick();
		// The level row opens a web page whose URL ends with uid=1, the id of the signed-in user.
		assertEquals("http://pethome.example/web/userlevel/level.php?uid=1", shadowOf(main).getNextStartedActivity().getStringExtra("web_url"));
	}

	/** Dr. Wang comments on Dr. Li's post, answers Li's question and sends Li a chat; a push notice comes in. */
	@Test
	public void theMessagesRowOpensTheHubWhichCountsAndOpensEachInbox() throws Exception {
		// Resets chat state so the session and inbox counts below start from zero.
		ChatTesting.fresh();
		Context app = RuntimeEnvironment.getApplication();
		ChatTesting.signIn("1", "Dr. Wang");
		ChatTesting.commentAndAnswer(app);
		// The comment and the answer each leave one chat_inbox row addressed to user 2. Waiting
		// for both keeps the later counts from racing these writes.
		Fresh.waitFor(() -> StandInServer.state().where("chat_inbox", "to", "2").size() == 2);
		ChatTesting.sendText(ChatTesting.otherDevice("1"), "2", "Hello Li", "Dr. Wang");
		// Received messages are cleared before the single delivery, so the push store ends up
		// holding exactly one notice.
		GetuiNotifier.getInstance().clearReceivedMessages();
		PushManager.getInstance().deliverForTest("examplepet_system", "Welcome".getBytes("UTF-8"));
		// Both the chat layer and the Me helper are switched to user 2, so the hub counts user 2's
		// inboxes.
		ChatTesting.signIn("2", "Dr. Li");
		Me.signIn("2");
		Fresh.waitFor(() -> PetInfoStore.getInstance(app).getCount() == 1 && ConsultManager.getInstance(app).getSessionCount() == 1);

		MainActivity main = openMeTab();
		main.findViewById(R.id.personal_layout_notification_layout).performClick();
		// The recorded intent is fed into a NewsActivity built by hand, because Robolectric does
		// not launch started activities.
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(news.getString(R.string.news_push, 1), Me.text(news, R.id.news_push));
		assertEquals(news.getString(R.string.news_blog, 1), Me.text(news, R.id.news_blog));
		assertEquals(news.getString(R.string.news_chat, 1), Me.text(news, R.id.news_chat));
		assertEquals(news.getString(R.string.news_community, 1), Me.text(news, R.id.news_community));
		// Rows and inbox screens are matched by index. The chat row is left out here because its
		// screen is built below so that a conversation can be clicked.
		int[] rows = {R.id.news_push, R.id.news_blog, R.id.news_community};
		Class<?>[] inboxes = {NotificationActivity.class, NotiBlogHistoryActivity.class, CommunityMessageActivity.class};
		for (int i = 0; i < rows.length; i++) {
			news.findViewById(rows[i]).performClick();
			assertEquals(inboxes[i].getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		}

		news.findViewById(R.id.news_chat).performClick();
		ChatAllHistoryActivity chats = Robolectric.buildActivity(ChatAllHistoryActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
		shadowOf((ListView) chats.findViewById(R.id.list)).performItemClick(0);
		Intent chat = shadowOf(chats).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The conversation opened from user 2's chat list is with the sender, user 1, together
		// with that sender's nick.
		assertEquals("1", chat.getStringExtra("userId"));
		assertEquals("Dr. Wang", chat.getStringExtra("nick"));
	}

	@Test
	public void signedOutItAsksToLogIn() {
		// setUp only resets state, so no one is signed in here.
		MainActivity main = openMeTab();
		assertEquals(main.getString(R.string.click_login), Me.text(main, R.id.user_nick));
		// Tapping the orders row while signed out leads to the login screen.
		main.findViewById(R.id.user_order).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
