package com.welvaNex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welvaNex.Fresh;

import ideal.pet.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

/**
 * Register with an SMS code, from the login screen's register button: the server issues the code,
 * the account, its community profile and its chat account are made, and the login screen gets
 * phone and password back. A wrong code and an empty phone are refused by the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterWithSmsCodeTest {

	/**
	 * One phone for every test, so requestCode, smsCode and the user lookups all find the same
	 * server rows.
	 */
	private static final String PHONE = "13911112222";
	private UserLoginActivity login;
	private Intent toRegister;
	private UserRegister register;

	@After
	public void forget() {
		Account.forget();
	}

	@Before
	public void openRegisterFromLogin() throws Exception {
		Account.loggedOut();
		login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		Account.click(login, R.id.register);
		// The register button must start the screen for a result with request code 0; a different
		// code would fail here, before any test body runs.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		toRegister = started.intent;
		// Built from the very intent login started, so receiveResult can later match it against
		// login's pending request.
		register = Robolectric.buildActivity(UserRegister.class, toRegister).setup().get();
	}

	/**
	 * Asks for a code and returns the one the server stored for PHONE. It then waits for the "Code
	 * sent" toast, so later toast checks in the tests cannot read this earlier toast by mistake.
	 */
	private String requestCode() throws Exception {
		Account.type(register, R.id.user_register_phone_edt, PHONE);
		Account.click(register, R.id.user_register_getCode_btn);
		String code = Account.smsCode(PHONE);
		Fresh.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Code sent".equals(Fresh.toast());
			}
		});
		return code;
	}

	@Test
	public void smsCodeRegistersAndHandsBackToLogin() throws Exception {
		String code = requestCode();
		Account.type(register, R.id.user_register_password_edt, "secret1");
		Account.type(register, R.id.user_register_code_edt, code);
		Account.click(register, R.id.agreement_checkbox);
		// The agreement box is ticked before confirming; the confirm click is then expected to
		// register.
		Account.click(register, R.id.user_register_confirm_btn);
		Account.waitForFinish(register);

		JSONObject user = Account.user(PHONE);
		// The server keeps the password exactly as typed, which the login screen also gets back
		// below.
		assertEquals("secret1", user.optString("password"));
		assertEquals("YOUR_CHAT_PASSWORD", user.optString("pet_password"));
		// The chat account is keyed by the new user's userid, not by the phone.
		assertNotNull(StandInServer.state().find("chat_users", "username", user.optString("userid")));

		Intent back = shadowOf(register).getResultIntent();
		// Hands register's result code and intent to the same login screen, which should fill its
		// username and password fields from them.
		shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), back);
		assertEquals(PHONE, ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("secret1", ((EditText) login.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		String code = requestCode();
		Account.type(register, R.id.user_register_password_edt, "secret1");
		// Always types a code that differs from the issued one: if the server issued "000000", it
		// types "111111", otherwise "000000".
		Account.type(register, R.id.user_register_code_edt, code.equals("000000") ? "111111" : "000000");
		Account.click(register, R.id.agreement_checkbox);
		Account.click(register, R.id.user_register_confirm_btn);
		Fresh.waitFor(() -> "The verification code is wrong".equals(Fresh.toast()));
		// No row for PHONE shows that the refused code made no account.
		assertNull(Account.user(PHONE));
	}

	@Test
	public void emptyPhoneIsRefused() throws Exception {
		Account.type(register, R.id.user_register_password_edt, "secret1");
		Account.type(register, R.id.user_register_code_edt, "123456");
		// The count is taken before confirming; an equal count afterwards shows that no user row
		// was added.
		int users = StandInServer.state().table("users").size();
		Account.click(register, R.id.agreement_checkbox);
		Account.click(register, R.id.user_register_confirm_btn);
		// Asserted without waiting: the toast is already there right after the click, so the
		// screen refuses the empty phone itself.
		assertEquals("Enter the phone number", Fresh.toast());
		assertEquals(users, StandInServer.state().table("users").size());
	}
}
