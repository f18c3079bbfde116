/*
 * Reports the login state held by SessionManager for the given context.
 */
package ideal.pet.data;

import android.content.Context;

import com.welvaNex.SessionManager;

/**
 * Whether someone is signed in.
 */
public class LoginChecker {
	public static boolean isLoggedIn(Context context) {
		return SessionManager.getInstance(context).isLoggedIn();
	}
}
