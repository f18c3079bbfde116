/*
 * Keeps one server-issued token in shared preferences and fetches it from ShopApi when none is
 * stored. getToken reads the stored value and, if it is empty, fetches synchronously while holding
 * the prefs lock. refreshTokenIfMissing schedules a background fetch through TokenRefreshTask when
 * even that returns nothing.
 */
package com.welvaNex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvaNex.parser.ShopConstants;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenStore {
    private static TokenStore instance;
    private SharedPreferences prefs;

    public static TokenStore getInstance(Context context) {
        if (instance == null) {
            instance = new TokenStore(context.getApplicationContext());
        }
        return instance;
    }

    protected TokenStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences(ShopConstants.infoPrefName, 0);
    }

    /*
     * Requests a token from the server and stores it; returns an empty string when none was obtained.
     */
    final String fetchToken() {
        String token = "";
        TaskHolder holder = ShopApi.getInstance().getToken();
        if (holder != null) {
            try {
                // The response text is read from holder.name. A null holder, a non-zero error or a
                // JSONException leaves token as "".
                JSONObject response = new JSONObject(holder.name);
                if (response.getInt("error") == 0) {
                    token = response.getJSONObject("content").getString("token");
                    synchronized (this.prefs) {
                        SharedPreferences.Editor editor = this.prefs.edit();
                        editor.putString(ShopConstants.tokenPrefName, token);
                        // commit writes synchronously, so the token is stored before the lock is
                        // released.
                        editor.commit();
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    public String getToken() {
        SharedPreferences sharedPreferences = this.prefs;
        // fetchToken locks prefs again; Java monitors are reentrant, so this does not deadlock,
        // and other getToken callers wait until the fetch ends.
        synchronized (sharedPreferences) {
            String token = this.prefs.getString(ShopConstants.tokenPrefName, "");
            if (TextUtils.isEmpty(token)) {
                token = this.fetchToken();
            }
            return token;
        }
    }

    public void refreshTokenIfMissing() {
        if (TextUtils.isEmpty(this.getToken())) {
            TaskExecutor.execute(new TokenRefreshTask(this));
        }
    }
}
