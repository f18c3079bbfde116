package ideal.pet.activity;

import com.welvaNex.SessionManager;

import ideal.pet.BaseApplication;
import ideal.pet.api.ApiClient;
import ideal.pet.api.NotificationApi;
import ideal.pet.thirdparty.getui.GetuiNotifier;
import ideal.pet.model2.UserInfo;

import org.robolectric.RuntimeEnvironment;

/**
 * What the shell's tests share: the app's session after a login, and waiting for the app's
 * background requests to reach the screen.
 */
final class ShellTesting {

	private ShellTesting() {
	}

	/** A new process: no session, push or API singleton (with its listeners) from an earlier test, nobody signed in. */
	static void fresh() throws Exception {
		com.welvaNex.Fresh.process(SessionManager.class, GetuiNotifier.class, NotificationApi.class, ApiClient.class);
		BaseApplication.setUserId("");
		BaseApplication.setCurrentUser(new UserInfo());
	}

	/** The app's session after a login as this user. */
	static void signIn(String userId) {
		BaseApplication.setUserId(userId);
		UserInfo user = new UserInfo();
		user.setPlaceName(userId);
		BaseApplication.setCurrentUser(user);
		SessionManager.getInstance(RuntimeEnvironment.getApplication()).setToken(userId);
	}
}
