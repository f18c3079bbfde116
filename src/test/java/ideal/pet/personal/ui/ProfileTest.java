package ideal.pet.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;
import com.welvaNex.parser.ResponseParser;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.activity.PicDetailActivity;
import ideal.pet.api.PetInfoStore;
import ideal.pet.personal.Me;
import ideal.pet.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The profile: what it shows, the nickname, the password, the inviter code, the avatar (picked,
 * cropped, uploaded, viewed large) and binding WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private Context context;
	/**
	 * Kept so bindsWeChat can pause and resume the profile after the WX entry screen has run.
	 */
	private ActivityController<PersonalInfoActivity> controller;
	private PersonalInfoActivity screen;

	@Before
	public void setUp() throws Exception {
		context = Me.freshStart();
		Me.signIn("1");
		// the me tab hands the profile it fetched (user/info)
		Fresh.Replies replies = new Fresh.Replies();
		SessionManager.getInstance(context).addListener(replies);
		SessionManager.getInstance(context).getUserInfo("1");
		// Parses the recorded body for the given code into the UserInfo extra the screen expects.
		Intent intent = new Intent().putExtra("CorUserInfo", ResponseParser.parseUserInfo(replies.body(3108)));
		controller = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup();
		screen = controller.get();
	}

	/**
	 * Fills an EditText inside the currently shown dialog.
	 */
	private void type(int id, String text) {
		((EditText) Me.dialog().findViewById(id)).setText(text);
	}

	@Test
	public void showsTheAccountAndRenamesIt() {
		assertEquals("13800000001", Me.text(screen, R.id.personal_info_phone));
		assertEquals("300", Me.text(screen, R.id.personal_info_rankpoints));
		assertEquals("Dr. Wang", Me.text(screen, R.id.personal_info_name));

		screen.findViewById(R.id.personal_info_name_layout).performClick();
		Me.dialog();
		// The new name is typed into the screen's nameEdit field. The dialog only has to be
		// showing for the OK press to take it.
		screen.nameEdit.setText("Wang Wei");
		Me.press(Me.OK);
		Fresh.waitFor(() -> "Wang Wei".equals(Me.text(screen, R.id.personal_info_name)));
		assertEquals("Wang Wei", Me.user("1").optString("name"));
		// After the rename, the stored user info holds the new name under getAddress2.
		assertEquals("Wang Wei", PetInfoStore.getInstance(context).getUserInfo().getAddress2());
	}

	@Test
	public void opensBeforeTheProfileHasComeAndTakesTaps() {
		// the me tab had no profile yet, so none is handed on
		PersonalInfoActivity bare = Robolectric.buildActivity(PersonalInfoActivity.class, new Intent()).setup().get();
		bare.findViewById(R.id.personal_info_paypoints_layout).performClick();
		bare.findViewById(R.id.personal_info_change_password_layout).performClick();
		assertFalse(bare.isFinishing());
	}

	@Test
	public void changesThePasswordOnlyWithTheOldOne() {
		screen.findViewById(R.id.personal_info_change_password_layout).performClick();
		type(R.id.old_password_edit, "wrong-one");
		type(R.id.new_password_edit, "secret77");
		Me.press(Me.OK);
		// A wrong old password gives an error toast, and the server's password stays unchanged.
		Fresh.waitFor(() -> screen.getString(R.string.update_pwd_old_error).equals(Me.toast()));
		assertEquals("doctor01", Me.user("1").optString("password"));

		screen.findViewById(R.id.personal_info_change_password_layout).performClick();
		type(R.id.old_password_edit, "doctor01");
		type(R.id.new_password_edit, "secret77");
		Me.press(Me.OK);
		// With the right old password the change goes through, and the server stores the new
		// password.
		Fresh.waitFor(() -> screen.getString(R.string.update_pwd_succ).equals(Me.toast()));
		assertEquals("secret77", Me.user("1").optString("password"));
	}

	@Test
	public void setsTheInviterCode() {
		screen.findViewById(R.id.personal_info_inviter_layout).performClick();
		type(R.id.edittext, "IV2");
		Me.press(Me.OK);
		Fresh.waitFor(() -> "IV2".equals(Me.text(screen, R.id.personal_info_inviter)));
		assertEquals("IV2", Me.user("1").optString("inviter"));
		// Setting the inviter code adds no wx_openid to the record, and the inviter row is
		// disabled afterwards.
		assertFalse(Me.user("1").has("wx_openid"));
		assertFalse(screen.findViewById(R.id.personal_info_inviter_layout).isEnabled());
	}

	@Test
	public void uploadsAPickedAvatarAndShowsItLarge() throws Exception {
		screen.findViewById(R.id.personal_info_avatar_layout).performClick();
		LinearLayout items = (LinearLayout) Me.dialog().findViewById(R.id.pop_container);
		// The second item of the avatar popup starts the image picker, which is checked for
		// ImageMode 1003.
		items.getChildAt(1).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(1003, pick.getIntExtra("ImageMode", 0));

		File picked = new File(context.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		}
		// Returns the picked file's path to the screen with result code 1004. The screen answers
		// by starting a crop intent.
		shadowOf(screen).receiveResult(pick, 1004, new Intent().putExtra("avatarPath", picked.getPath()));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// the crop writes its square picture where it was asked to
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The parent directories are created so the file can be written at the crop's output path.
		new File(output.getPath()).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 4, 5, 6 });
		}
		// Recorded before the crop result so the wait below can tell when the uploaded avatar has
		// replaced it.
		String before = Me.user("1").optString("avatarsmall");
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The current user's website field carries the small avatar URL. It changes only once the
		// upload is done.
		Fresh.waitFor(() -> !before.equals(BaseApplication.getCurrentUser().getWebsite()));
		assertEquals(Me.user("1").optString("avatarsmall"), PetInfoStore.getInstance(context).getUserInfo().getWebsite());
		assertNotEquals(before, Me.user("1").optString("avatarsmall"));

		screen.findViewById(R.id.personal_info_avatar).performClick();
		Intent large = shadowOf(screen).getNextStartedActivity();
		assertEquals(PicDetailActivity.class.getName(), large.getComponent().getClassName());
		// The large view is given the full avatar URL, not the small one.
		assertEquals(Me.user("1").optString("avatar"), large.getStringExtra("picurl"));
	}

	@Test
	public void bindsWeChat() {
		screen.findViewById(R.id.personal_info_wx_layout).performClick();
		// Binding starts its activity asynchronously, so the wait only peeks and leaves the intent
		// to be taken on the next line.
		Fresh.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent answer = shadowOf(screen).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		// Pausing and resuming makes the profile read the binding left by the WX entry screen.
		controller.pause().resume();

		Fresh.waitFor(() -> screen.getString(R.string.binded).equals(Me.text(screen, R.id.personal_info_wx)));
		assertEquals(screen.getString(R.string.bindsucc), Me.toast());
		// A non-empty wx_unionid shows the binding was saved on the server.
		assertFalse(Me.user("1").optString("wx_unionid").isEmpty());
	}
}
