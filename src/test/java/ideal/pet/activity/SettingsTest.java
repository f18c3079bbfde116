package ideal.pet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.welvaNex.SessionManager;

import ideal.pet.BaseApplication;
import ideal.pet.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** Settings: the chat notice switches and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void freshProcess() throws Exception {
		ShellTesting.fresh();
	}

	@Test
	public void turningSoundOffIsKept() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SwitchCompat sound = (SwitchCompat) settings.findViewById(R.id.settings_switch_receive_news_sound);
		assertTrue(sound.isChecked());
		settings.findViewById(R.id.btn_receive_news_sound).performClick();
		assertFalse(settings.getSharedPreferences("setting_info ", Context.MODE_PRIVATE).getBoolean("sound", true));

		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(((SwitchCompat) again.findViewById(R.id.settings_switch_receive_news_sound)).isChecked());
	}

	@Test
	public void logoutEndsTheSessionAndStartsOver() {
		ShellTesting.signIn("1001");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View logout = settings.findViewById(R.id.btn_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			if (dialog.isShowing() && message != null && settings.getString(R.string.setting_logout).equals(message.getText().toString())) {
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
		}
		ShadowLooper.idleMainLooper();

		assertFalse(SessionManager.getInstance(settings).isLoggedIn());
		assertNull(BaseApplication.userId);
		Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void logoutIsOfferedOnlyWhenSignedIn() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.GONE, settings.findViewById(R.id.btn_logout).getVisibility());
	}
}
