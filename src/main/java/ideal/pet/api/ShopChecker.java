/*
 * Shop features count as enabled exactly when SessionManager reports a logged-in user.
 */
package ideal.pet.api;

import android.content.Context;

import com.welvaNex.SessionManager;

public class ShopChecker {
    public static boolean isShopEnabled(Context context) {
        return SessionManager.getInstance(context).isLoggedIn();
    }
}
