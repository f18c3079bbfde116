package com.welvaNex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;
import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;
import com.welvaNex.TokenStore;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.activity.GuideActivity;
import ideal.pet.activity.SettingsActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The session: the API token the app takes at start, and logout from the settings, which tells the
 * session's listeners, ends the chat session and unbinds the push alias.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@After
	public void forget() {
		Account.forget();
	}

	@Before
	public void startLoggedOut() throws Exception {
		Account.loggedOut();
	}

	@Test
	public void startTakesOneApiToken() {
		Application app = RuntimeEnvironment.getApplication();
		// as BaseApplication.onCreate calls it
		TokenStore.getInstance(app).refreshTokenIfMissing();
		// Reads the token from the preferences where it is kept; the server must hold a tokens row
		// with that same value.
		String token = app.getSharedPreferences("WelvaNexInfo", 0).getString("WelvaNexToken", "");
		assertNotNull(StandInServer.state().find("tokens", "token", token));
		// The count before the second refresh; an equal count after it shows that no new token was
		// issued while one was already kept.
		int issued = StandInServer.state().table("tokens").size();
		TokenStore.getInstance(app).refreshTokenIfMissing();
		assertEquals(issued, StandInServer.state().table("tokens").size());
	}

	@Test
	public void logoutTellsTheListenersAndEndsChatAndPush() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		Account.type(login, R.id.username, "13800000002");
		Account.type(login, R.id.password, "doctor02");
		Account.click(login, R.id.confirm);
		Account.waitForFinish(login);
		// Delivery to this alias works only while the push alias is bound to user 2; the same call
		// is expected to fail after logout.
		assertTrue(PushManager.getInstance().deliverForTest("examplepet_user_2", new byte[0]));

		// A one-element array, so the anonymous listener can set a flag that the wait below reads.
		final boolean[] told = new boolean[1];
		// Added after the login, so the only onLogout it can see is the one from the settings
		// screen.
		SessionManager.getInstance(login).addListener(new SessionManager.Listener() {
			@Override
			public void onLogout() {
				told[0] = true;
			}

			@Override
			public void onBundleChanged(Bundle bundle) {
			}
		});
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Account.click(settings, R.id.btn_logout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout completes after the dialog's button, so the test waits for the listener instead
		// of asserting at once.
		Fresh.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return told[0];
			}
		});

		assertFalse(SessionManager.getInstance(settings).isLoggedIn());
		// Logout leaves the application user id null, not empty, unlike Account.loggedOut, which
		// sets it to "".
		assertNull(BaseApplication.userId);
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertFalse(PushManager.getInstance().deliverForTest("examplepet_user_2", new byte[0]));
		// the app starts over from its launcher
		assertEquals(GuideActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
