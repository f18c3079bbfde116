package com.welvaNex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welvaNex.SessionManager;
import com.welvaNex.model2.UserInfo;

import ideal.pet.BaseApplication;
import ideal.pet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bind phone, as the profile starts it for result 1011: a code for the new phone, then the phone is
 * the account's and the updated user goes back under "welvaNexUserInfo".
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

	@After
	public void forget() {
		Account.forget();
	}

	@Before
	public void loggedInAsUserOne() throws Exception {
		Account.loggedOut();
		// what the login screen keeps once user 1 has logged in
		BaseApplication.setUserId("1");
		SessionManager.getInstance(RuntimeEnvironment.getApplication()).setToken("1");
	}

	@Test
	public void codeBindsTheNewPhone() throws Exception {
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, new Intent()).setup().get();
		Account.type(bind, R.id.user_phone_edt, "13977778888");
		Account.click(bind, R.id.user_getCode_btn);
		Account.type(bind, R.id.user_code_edt, Account.smsCode("13977778888"));
		Account.click(bind, R.id.user_confirm_btn);
		Account.waitForFinish(bind);

		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		UserInfo user = (UserInfo) shadowOf(bind).getResultIntent().getSerializableExtra("welvaNexUserInfo");
		assertEquals("13977778888", user.phone);
		assertEquals(1, Account.user("13977778888").optInt("user_id"));
	}
}
