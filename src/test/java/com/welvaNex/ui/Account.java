package com.welvaNex.ui;

import static com.welvaNex.Fresh.waitFor;

import android.app.Activity;
import android.widget.EditText;

import com.welvaNex.SessionManager;
import com.welvaNex.TokenStore;
import com.welvaNex.Fresh;

import ideal.pet.BaseApplication;
import ideal.pet.api.UserApi;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import standin.server.StandInServer;

/**
 * Helpers of the account tests: a logged-out start against the stand-in server, typing, and
 * waiting for the screens' background work.
 */
final class Account {

	private Account() {
	}

	/**
	 * A new process of the app with nobody logged in. The server is not reset here: the app has
	 * already taken its API token from it at start.
	 */
	static void loggedOut() throws Exception {
		StandInServer.start();
		Fresh.process(SessionManager.class, TokenStore.class, UserApi.class);
		BaseApplication.setUserId("");
	}

	/** The server forgets what the test did, once the test's work (the chat login's too) has ended. */
	static void forget() {
		Fresh.resetServer();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The SMS code the server issued for this phone, once the screen has had the server's answer. */
	static String smsCode(final String phone) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandInServer.state().find("sms_codes", "tel", phone) != null;
			}
		});
		// the server keeps the code before it answers: its answer (a toast) must not come after the next one
		Fresh.quiet();
		return StandInServer.state().find("sms_codes", "tel", phone).optString("code");
	}

	static JSONObject user(String phone) {
		return StandInServer.state().find("users", "mobile_phone", phone);
	}

	static void waitForFinish(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}
}
