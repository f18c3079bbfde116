package ideal.pet.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welvaNex.Fresh;
import com.welvaNex.model2.UserInfo;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.R;
import ideal.pet.activity.MainActivity;
import ideal.pet.personal.Me;
import ideal.pet.userInfo.AddressListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The me tab of the main screen: the signed-in user's name and level (user/info) and the links to
 * the profile and the beans; signed out, it asks to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@Before
	public void setUp() throws Exception {
		Me.freshStart();
	}

	private MainActivity openMeTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_personal_layout).performClick();
		Fresh.waitFor(() -> main.findViewById(R.id.user_nick) != null);
		return main;
	}

	@Test
	public void showsTheUserAndOpensTheProfileAndBeans() throws Exception {
		Me.signIn("1");
		MainActivity main = openMeTab();
		assertEquals("Dr. Wang", Me.text(main, R.id.user_nick));
		Fresh.waitFor(() -> "Lv4".equals(Me.text(main, R.id.user_level_name)));

		main.findViewById(R.id.user_avatar).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("13800000001", ((UserInfo) profile.getSerializableExtra("CorUserInfo")).phone);

		main.findViewById(R.id.user_bean).performClick();
		Intent beans = shadowOf(main).getNextStartedActivity();
		assertEquals(BeanActivity.class.getName(), beans.getComponent().getClassName());
		assertEquals("0", beans.getStringExtra("beancount"));

		main.findViewById(R.id.btn_address).performClick();
		assertEquals(AddressListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.userinfo_ownlevel_lilayout).performClick();
		assertEquals("http://pethome.example/web/userlevel/level.php?uid=1", shadowOf(main).getNextStartedActivity().getStringExtra("web_url"));
	}

	@Test
	public void signedOutItAsksToLogIn() {
		MainActivity main = openMeTab();
		assertEquals(main.getString(R.string.click_login), Me.text(main, R.id.user_nick));
		main.findViewById(R.id.user_order).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
