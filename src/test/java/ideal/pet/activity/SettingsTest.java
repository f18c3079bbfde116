/*
 * Tests SettingsActivity against its private SharedPreferences. Each change is made by clicking a
 * row, and a second activity built afterwards must show it, which proves the value was stored
 * rather than only held in the view. Each test starts with fresh app singletons and with nobody
 * signed in.
 */
package ideal.pet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import ideal.pet.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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
		// The sound switch starts checked when nothing is stored.
		assertTrue(sound.isChecked());
		// The click goes to the row rather than to the SwitchCompat; the row's handler flips the
		// switch and writes the "sound" key.
		settings.findViewById(R.id.btn_receive_news_sound).performClick();
		// The file name ends with a space and has to match exactly; any other name would open
		// another file and return the default true.
		assertFalse(settings.getSharedPreferences("setting_info ", Context.MODE_PRIVATE).getBoolean("sound", true));

		// A new activity has to read the stored false back into its switch.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(((SwitchCompat) again.findViewById(R.id.settings_switch_receive_news_sound)).isChecked());
	}

	@Test
	public void picturesOnWifiOnlyIsKept() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// One click on the row turns picture display on Wi-Fi only on, and the new activity shows
		// the switch checked.
		settings.findViewById(R.id.btn_displaypic_only_wifi).performClick();

		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((SwitchCompat) again.findViewById(R.id.settings_switch_displaypic)).isChecked());
	}

	@Test
	public void theServicePhoneRowDialsTheNumberItShows() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.btn_customphone).performClick();
		// getNextStartedActivity returns the intent the click started. ACTION_DIAL opens the
		// dialer with the number filled in rather than placing the call, and the number must be
		// the one the row shows.
		Intent dial = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void logoutIsOfferedOnlyWhenSignedIn() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// fresh() left the user id empty, so no user is signed in and the logout row stays gone.
		assertEquals(View.GONE, settings.findViewById(R.id.btn_logout).getVisibility());
	}
}
