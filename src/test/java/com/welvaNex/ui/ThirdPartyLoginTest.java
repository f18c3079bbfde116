package com.welvaNex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.wxapi.WXEntryActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * Log in with WeChat and with QQ: the sign-in stand-ins answer as a user who confirms, the shop
 * logs the user in by the id they give (a new account the first time), and the chain goes on as for
 * a password login.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

	@After
	public void forget() {
		Account.forget();
	}

	@Before
	public void startLoggedOut() throws Exception {
		Account.loggedOut();
	}

	@Test
	public void weChatLogsIn() throws Exception {
		ActivityController<UserLoginActivity> controller = Robolectric.buildActivity(UserLoginActivity.class).setup();
		UserLoginActivity login = controller.get();
		Account.click(login, R.id.wechatLogin);
		// WeChat answers the app's WXEntryActivity, which keeps the code for the login screen
		final Intent[] answer = new Intent[1];
		Fresh.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				answer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return answer[0] != null;
			}
		});
		Robolectric.buildActivity(WXEntryActivity.class, answer[0]).setup();
		controller.pause().resume();
		Account.waitForFinish(login);

		assertLoggedIn(login, "wx_openid");
	}

	@Test
	public void qqLogsInToTheSameAccountEachTime() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		Account.click(login, R.id.qqLogin);
		Account.waitForFinish(login);
		assertLoggedIn(login, "qq_openid");
		String first = BaseApplication.userId;

		UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		Account.click(again, R.id.qqLogin);
		Account.waitForFinish(again);
		assertEquals(first, BaseApplication.userId);
	}

	private static void assertLoggedIn(Activity login, String idKey) {
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(SessionManager.getInstance(login).isLoggedIn());
		JSONObject user = StandInServer.state().find("users", "userid", BaseApplication.userId);
		assertNotNull(user.optString(idKey, null));
		assertNotNull(StandInServer.state().find("chat_users", "username", BaseApplication.userId));
	}
}
