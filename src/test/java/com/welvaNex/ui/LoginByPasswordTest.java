package com.welvaNex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.easemob.chat.EMChatManager;
import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;

import ideal.pet.BaseApplication;
import ideal.pet.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Log in with phone and password on the login screen: API token, shop login, community profile,
 * chat login, then the result to the screen that asked.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginByPasswordTest {

	@After
	public void forget() {
		// Runs after each test, when waitForFinish or waitFor has already let the login's
		// background work end.
		Account.forget();
	}

	@Before
	public void startLoggedOut() throws Exception {
		// A new process with an empty user id, so the "2" asserted below can only come from this
		// test's login.
		Account.loggedOut();
	}

	@Test
	public void phoneAndPasswordLogIn() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		Account.type(login, R.id.username, "13800000002");
		Account.type(login, R.id.password, "doctor02");
		Account.click(login, R.id.confirm);
		// Blocks until the screen finishes, which comes only at the end of the login chain, so
		// every assertion below sees its completed state.
		Account.waitForFinish(login);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("Logged in", Fresh.toast());
		SessionManager session = SessionManager.getInstance(login);
		assertTrue(session.isLoggedIn());
		// The session keeps two values that differ here: the token is "2", while getUserId returns
		// the phone, not the server's user id.
		assertEquals("2", session.getToken());
		assertEquals("13800000002", session.getUserId());
		assertEquals("2", BaseApplication.userId);
		assertEquals("2", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		final UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		Account.type(login, R.id.username, "13800000002");
		Account.type(login, R.id.password, "doctor03");
		Account.click(login, R.id.confirm);
		// Polls instead of asserting at once, because the error toast appears only after the
		// server's answer returns from background work.
		Fresh.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "密码错误".equals(Fresh.toast());
			}
		});
		// The refusal keeps the screen open, unlike the success path, which finishes it.
		assertFalse(login.isFinishing());
		assertFalse(SessionManager.getInstance(login).isLoggedIn());
	}
}
