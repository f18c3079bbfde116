package com.welvaNex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;
import com.welvaNex.TokenStore;
import com.welvaNex.parser.ResponseParser;

import ideal.pet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Find password, from the login screen: a code for the phone, then the new password, after which
 * the new password logs in and the old one does not.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	@After
	public void forget() {
		Account.forget();
	}

	@Before
	public void startLoggedOut() throws Exception {
		Account.loggedOut();
	}

	@Test
	public void newPasswordReplacesTheOldOne() throws Exception {
		ActivityController<UserLoginActivity> opened = Robolectric.buildActivity(UserLoginActivity.class).setup();
		UserLoginActivity login = opened.get();
		Account.click(login, R.id.forgetpassword);
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		Account.type(find, R.id.user_phone_edt, "13800000001");
		Account.click(find, R.id.user_getCode_btn);
		String code = Account.smsCode("13800000001");
		Account.type(find, R.id.user_code_edt, code);
		Account.type(find, R.id.user_password_edt, "renewed7");
		Account.click(find, R.id.user_confirm_btn);
		Account.waitForFinish(find);
		assertEquals("Password reset", Fresh.toast());
		// the test logs in itself below: an open login screen would take those answers as its own
		// login and go on with it in the background, into the next test
		opened.pause().stop().destroy();

		SessionManager session = SessionManager.getInstance(find);
		Fresh.Replies replies = new Fresh.Replies();
		session.addListener(replies);
		String token = TokenStore.getInstance(find).getToken();
		session.login(token, "13800000001", "renewed7");
		assertEquals(0, ResponseParser.getErrorCode(replies.body(3102)));
		session.login(token, "13800000001", "doctor01");
		assertEquals(505, ResponseParser.getErrorCode(replies.body(3102)));
	}
}
