/*
 * Wraps a shop's user-account API and the session values stored on the device. Each request method
 * builds a JSON envelope with appid, model and action, and fills a nested data object from its
 * arguments. It passes both to the inherited sign method, adds data and the signature to the
 * envelope, and posts the text with request, retrying once on failure. The resulting TaskHolder,
 * which may be null, goes to dispatch with a numeric code. Session values live in one
 * SharedPreferences file opened by the Context constructor, and listeners hear about logout and
 * about bundles pushed through notifyBundle.
 */
package com.welvaNex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvaNex.parser.ShopConstants;

import ideal.pet.api.TaskHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance per process, reached through getInstance. Each request method calls request
 * and waits for it to return before dispatching, so callers should not expect these methods to
 * return early.
 */
public class SessionManager extends ShopApiBase {
    /**
     * Set by the first getInstance call and reused afterwards; the Context passed on later calls
     * is ignored.
     */
    private static SessionManager instance;
    /**
     * Listeners called by notifyLogout and notifyBundle in insertion order. The synchronized
     * blocks around the list keep the contains-then-add and contains-then-remove checks atomic,
     * which the copy-on-write list alone does not do.
     */
    public CopyOnWriteArrayList<Listener> sessionListeners = new CopyOnWriteArrayList<>();
    /**
     * Application context from getInstance, used to locate the database path and to open assets.
     */
    private Context context;
    /**
     * Preferences file named by ShopConstants.userInfoPrefName. The object also serves as the lock
     * for the session getters and setters.
     */
    private SharedPreferences prefs;

    /**
     * Leaves context and prefs unset; only the Context constructor prepares the fields that the
     * session methods and copyAreaDatabase read.
     */
    public SessionManager() {
    }

    protected SessionManager(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        this.prefs = context.getSharedPreferences(ShopConstants.userInfoPrefName, 0);
    }

    /**
     * Builds the instance lazily on the first call. Later calls return the same object, whatever
     * context they pass.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            // Storing the application context rather than the caller's keeps an Activity passed
            // here from being held by the singleton, and the stored context stays valid for the
            // whole process.
            instance = new SessionManager(context.getApplicationContext());
        }

        return instance;
    }

    // Copies the bundled area database from assets on first use.
    private boolean copyAreaDatabase() {
        // The result is true only when a copy finishes during this call. It stays false when the
        // file already exists or when any step throws.
        boolean b = false;
        // Resolves an entry named AreaData in the app's database directory, the same name as the
        // asset copied into it.
        File dbFile = this.context.getDatabasePath("AreaData");
        // The copy happens only once. After the first success the file exists, so later calls
        // return false without touching it.
        if (!dbFile.exists()) {
            File fileParent = dbFile.getParentFile();
            // mkdir creates a single directory level, the database folder itself.
            if (!fileParent.exists()) {
                fileParent.mkdir();
            }

            InputStream is = null;

            try {
                is = this.context.getAssets().open("AreaData");
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                OutputStream os = new FileOutputStream(dbFile.getAbsolutePath());
                // Copies in 1024-byte chunks. For example, a 2500-byte asset takes reads of 1024,
                // 1024 and 452 bytes before read returns -1 and ends the loop.
                byte[] buffer = new byte[1024];

                int len;
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }

                // The streams are closed only on the success path, and b turns true only after
                // both close calls return.
                os.flush();
                os.close();
                is.close();
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return b;
    }

    /**
     * Passes the bundle to each registered listener in registration order, on the caller's thread,
     * while holding the list lock.
     */
    public void notifyBundle(Bundle bundle) {
        synchronized (this.sessionListeners) {
            // An iterator over a copy-on-write list walks a snapshot taken at this point, so
            // listeners added or removed during the callbacks do not change this pass.
            Iterator<Listener> iterator = this.sessionListeners.iterator();

            while (iterator.hasNext()) {
                Listener l = iterator.next();
                l.onBundleChanged(bundle);
            }
        }

    }

    /**
     * Ignores null and any listener already present according to equals, so registering the same
     * listener twice still yields one callback per event.
     */
    public void addListener(Listener l) {
        synchronized (this.sessionListeners) {
            if (l != null && !this.sessionListeners.contains(l)) {
                this.sessionListeners.add(l);
            }

        }
    }

    /**
     * Stores the id under ShopConstants.accountKey, the key getUserId reads. A null id leaves the
     * stored value unchanged.
     */
    public void setUserId(String userId) {
        synchronized (this.prefs) {
            if (userId != null) {
                Editor editor = this.prefs.edit();
                editor.putString(ShopConstants.accountKey, userId);
                // commit writes synchronously and returns whether the write succeeded; that result
                // is not checked here.
                editor.commit();
            }
        }
    }

    /**
     * Asks the server to delete one of the user's addresses and dispatches the response under code
     * 3106.
     */
    public void deleteAddress(String userid, int address_id) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        // A JSONException while building is printed and swallowed, so the request below still goes
        // out with whatever fields were added before the failure.
        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "address_del");
            JSONObject data = new JSONObject();
            data.put("user_id", userid);
            data.put("address_id", address_id);
            // sign is called before data and sign are put into root. It therefore receives root
            // holding only appid, model and action, with data as a separate argument.
            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tries request once and, on any exception, once more with the same body. If both attempts
        // throw, holder stays null and dispatch receives null.
        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // dispatch runs even when both attempts failed, so a network failure reaches the code 3106
        // handler as a null holder.
        this.dispatch(3106, holder);
    }

    /**
     * Marks one address as the default. The envelope matches deleteAddress except for the action
     * address_default, and the response is dispatched as 3107.
     */
    public void setDefaultAddress(String userid, int address_id) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "address_default");
            JSONObject data = new JSONObject();
            data.put("user_id", userid);
            data.put("address_id", address_id);
            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3107, holder);
    }

    /**
     * Fetches one page of bonus entries, sending page and pagesize as "page" and "size" in data.
     * The response is dispatched as 3109.
     */
    public void getBonusList(String userid, int page, int pagesize) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "bonus_list");
            JSONObject data = new JSONObject();
            data.put("user_id", userid);
            data.put("page", page);
            data.put("size", pagesize);
            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3109, holder);
    }

    /**
     * Uses the same paging fields as getBonusList with the action integral_log, and dispatches the
     * response as 3114.
     */
    public void getIntegralLog(String userid, int page, int pagesize) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "integral_log");
            JSONObject data = new JSONObject();
            data.put("user_id", userid);
            data.put("page", page);
            data.put("size", pagesize);
            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3114, holder);
    }

    /**
     * Updates an existing address and, unlike addAddress, also sends address_id. The response is
     * dispatched as 3105.
     */
    public void editAddress(String userid, int addressid, String consignee, String email, int province, int city, int state, String address, String phone, String phone2, String zipcode) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "address_edit");
            JSONObject data = new JSONObject();
            data.put("user_id", userid);
            data.put("address_id", addressid);
            data.put("consignee", consignee);
            // Optional fields are left out of data rather than sent empty: email, tel and zipcode
            // are omitted when null.
            if (email != null) {
                data.put("email", email);
            }

            data.put("province", province);
            data.put("city", city);
            // A state of 0 omits district. For example, province 11, city 1101 and state 0 send
            // only province and city.
            if (state != 0) {
                data.put("district", state);
            }

            data.put("address", address);
            // phone is sent as mobile, and phone2 as tel.
            data.put("mobile", phone);
            if (phone2 != null) {
                data.put("tel", phone2);
            }

            if (zipcode != null) {
                data.put("zipcode", zipcode);
            }

            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3105, holder);
    }

    /**
     * Logs in with user_name and password. The response shares code 3102 with wxLogin and qqLogin,
     * so the handler for that code receives all three kinds of login.
     */
    public void login(String token, String user_name, String password) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "login");
            JSONObject data = new JSONObject();
            data.put("token", token);
            data.put("user_name", user_name);
            data.put("password", password);
            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3102, holder);
    }

    /**
     * Edits one profile field whose JSON name is the key argument. For example, key "sex" with
     * info "1" puts "sex":"1" in data. The caller picks the dispatch code through jobId.
     */
    public void editInfo(String userid, String key, String info, int jobId) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "edit_info");
            JSONObject data = new JSONObject();
            // A fixed version string rides in data and is passed to sign together with the other
            // data fields.
            data.put("version", "20160121_v2.0");
            if (userid != null) {
                data.put("user_id", userid);
            }

            // The field is sent only when both key and info are non-null; otherwise data carries
            // just the version string and, if given, user_id.
            if (info != null && key != null) {
                data.put(key, info);
            }

            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // jobId is passed through unchanged, so separate callers of editInfo can tell their
        // results apart by the code each one chose.
        this.dispatch(jobId, holder);
    }

    /**
     * Creates a new address with the same optional-field rules as editAddress but without
     * address_id. The response is dispatched as 3103.
     */
    public void addAddress(String userid, String consignee, String email, int province, int city, int state, String address, String phone, String phone2, String zipcode) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "address_add");
            JSONObject data = new JSONObject();
            data.put("user_id", userid);
            data.put("consignee", consignee);
            if (email != null) {
                data.put("email", email);
            }

            data.put("province", province);
            data.put("city", city);
            if (state != 0) {
                data.put("district", state);
            }

            data.put("address", address);
            data.put("mobile", phone);
            if (phone2 != null) {
                data.put("tel", phone2);
            }

            if (zipcode != null) {
                data.put("zipcode", zipcode);
            }

            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3103, holder);
    }

    /**
     * Logs in through the wxlogin action, sending openid and unionid only when non-null. The
     * response is dispatched as 3102, like login.
     */
    public void wxLogin(String token, String user_name, String openid, String unionid) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "wxlogin");
            JSONObject data = new JSONObject();
            data.put("token", token);
            data.put("user_name", user_name);
            if (openid != null) {
                data.put("openid", openid);
            }

            if (unionid != null) {
                data.put("unionid", unionid);
            }

            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3102, holder);
    }

    /**
     * Registers an account. email and inviter are sent only when non-null, the other fields are
     * sent as given, and the fixed version string is added. The response is dispatched as 3101.
     */
    public void register(String token, String user_name, String email, String password, String mobile_phone, String inviter) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "register");
            JSONObject data = new JSONObject();
            data.put("token", token);
            data.put("user_name", user_name);
            data.put("version", "20160121_v2.0");
            if (email != null) {
                data.put("email", email);
            }

            data.put("password", password);
            data.put("mobile_phone", mobile_phone);
            if (inviter != null) {
                data.put("inviter", inviter);
            }

            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3101, holder);
    }

    /**
     * Returns true when the value under userIdPrefName, written by setToken, is non-empty; logout
     * writes "" there, which makes this false. Unlike the other getters, it reads without taking
     * the prefs lock.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(this.prefs.getString(ShopConstants.userIdPrefName, ""));
    }

    /**
     * Reads the value setUserId wrote under accountKey and returns "" when none was stored.
     */
    public String getUserId() {
        synchronized (this.prefs) {
            return this.prefs.getString(ShopConstants.accountKey, "");
        }
    }

    /**
     * Ignores null and any listener that is not registered.
     */
    public void removeListener(Listener l) {
        synchronized (this.sessionListeners) {
            if (l != null && this.sessionListeners.contains(l)) {
                this.sessionListeners.remove(l);
            }
        }
    }

    /**
     * Stores the token under userIdPrefName, the key that isLoggedIn and getToken read. Unlike
     * setUserId, this method does not filter out null.
     */
    public void setToken(String token) {
        synchronized (this.prefs) {
            Editor editor = this.prefs.edit();
            editor.putString(ShopConstants.userIdPrefName, token);
            editor.commit();
        }
    }

    /**
     * Redeems a bonus identified by bonus_sn and dispatches the response as 3110.
     */
    public void addBonus(String userid, String bonus_sn) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "bonus_add");
            JSONObject data = new JSONObject();
            data.put("user_id", userid);
            data.put("bonus_sn", bonus_sn);
            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3110, holder);
    }

    /**
     * Changes the password, sending each of the three fields only when non-null. The response is
     * dispatched as 3111.
     */
    public void editPassword(String userid, String password, String newpassword) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "edit_password");
            JSONObject data = new JSONObject();
            if (userid != null) {
                data.put("user_id", userid);
            }

            if (password != null) {
                data.put("password", password);
            }

            if (newpassword != null) {
                data.put("new_password", newpassword);
            }

            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3111, holder);
    }

    /**
     * Clears the token to "", which makes isLoggedIn false, then commits and calls onLogout on
     * each listener while still holding the prefs lock. The values stored by setUserId and
     * setUserName are kept.
     */
    public void logout() {
        synchronized (this.prefs) {
            Editor editor = this.prefs.edit();
            editor.putString(ShopConstants.userIdPrefName, "");
            editor.commit();
            // notifyLogout runs after commit, so a listener that calls isLoggedIn already sees
            // false.
            this.notifyLogout();
        }
    }

    /**
     * Stores the name under userInfoDetailPrefName, the key getUserName reads.
     */
    public void setUserName(String userName) {
        synchronized (this.prefs) {
            Editor editor = this.prefs.edit();
            editor.putString(ShopConstants.userInfoDetailPrefName, userName);
            editor.commit();
        }
    }

    /**
     * Differs from most requests: model and action sit inside data rather than root, a different
     * endpoint and version string are used, and taskid is sent as "type". The response is
     * dispatched as 3120.
     */
    public void updateTaskStatus(String userid, String taskid) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            JSONObject data = new JSONObject();
            if (userid != null) {
                data.put("user_id", userid);
            }

            data.put("version", "20160218_v2.1");
            data.put("type", taskid);
            data.put("model", "user");
            data.put("action", "updateTaskStatus");
            // Here sign receives a root holding only appid, because model and action were put into
            // data.
            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Both attempts target the api.php endpoint also used by checkTaskStatus.
            holder = this.request("http://api.shop.example/pethouse/app/api.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("http://api.shop.example/pethouse/app/api.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3120, holder);
    }

    /**
     * Sends code under the key flg and the phone number under tel, each only when non-null. The
     * response is dispatched as 3112.
     */
    public void getPasswordByTel(String userid, String mobile_phone, String code) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "get_password_tel");
            JSONObject data = new JSONObject();
            if (code != null) {
                data.put("flg", code);
            }

            if (mobile_phone != null) {
                data.put("tel", mobile_phone);
            }

            if (userid != null) {
                data.put("user_id", userid);
            }

            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3112, holder);
    }

    /**
     * Returns the token stored by setToken, or "" after logout or before any token was stored.
     */
    public String getToken() {
        synchronized (this.prefs) {
            return this.prefs.getString(ShopConstants.userIdPrefName, "");
        }
    }

    /**
     * Lists the user's addresses and dispatches the response as 3104.
     */
    public void getAddressList(String userid) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "address");
            JSONObject data = new JSONObject();
            data.put("user_id", userid);
            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3104, holder);
    }

    /**
     * Sets a new password from a phone number and a code without sending any user id. The response
     * is dispatched as 3113.
     */
    public void updatePasswordByTel(String mobile_phone, String code, String password) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "update_password_tel");
            JSONObject data = new JSONObject();
            if (mobile_phone != null) {
                data.put("tel", mobile_phone);
            }

            if (code != null) {
                data.put("code", code);
            }

            if (password != null) {
                data.put("password", password);
            }

            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3113, holder);
    }

    /**
     * Returns "" when setUserName has never run.
     */
    public String getUserName() {
        synchronized (this.prefs) {
            return this.prefs.getString(ShopConstants.userInfoDetailPrefName, "");
        }
    }

    /**
     * Fetches the user's profile through the action info and dispatches the response as 3108.
     */
    public void getUserInfo(String userid) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "info");
            JSONObject data = new JSONObject();
            data.put("user_id", userid);
            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3108, holder);
    }

    /**
     * Logs in through the qqlogin action, sending openid only when non-null. The response is also
     * dispatched as 3102.
     */
    public void qqLogin(String token, String user_name, String openid) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "qqlogin");
            JSONObject data = new JSONObject();
            data.put("token", token);
            data.put("user_name", user_name);
            if (openid != null) {
                data.put("openid", openid);
            }

            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3102, holder);
    }

    /**
     * Discards copyAreaDatabase's boolean, so callers cannot tell a fresh copy from an existing
     * file or a failed copy.
     */
    public void initAreaData() {
        this.copyAreaDatabase();
    }

    /**
     * Built like updateTaskStatus, with model and action inside data and the same endpoint, but
     * without a type field. The response is dispatched as 3118.
     */
    public void checkTaskStatus(String userid) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            JSONObject data = new JSONObject();
            if (userid != null) {
                data.put("user_id", userid);
            }

            // The version string here matches updateTaskStatus, not the one used by editInfo and
            // register.
            data.put("version", "20160218_v2.1");
            data.put("model", "user");
            data.put("action", "CheckTaskStatus");
            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("http://api.shop.example/pethouse/app/api.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("http://api.shop.example/pethouse/app/api.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3118, holder);
    }

    /**
     * Uses the same edit_info action as editInfo but sends mobile_phone and code as fixed fields,
     * without the version string. It dispatches under 3115 instead of a caller-chosen code.
     */
    public void editMobile(String user_id, String mobile_phone, String code) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "edit_info");
            JSONObject data = new JSONObject();
            if (user_id != null) {
                data.put("user_id", user_id);
            }

            if (mobile_phone != null) {
                data.put("mobile_phone", mobile_phone);
            }

            if (code != null) {
                data.put("code", code);
            }

            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3115, holder);
    }

    /**
     * The only request method that also returns its TaskHolder, so a caller can read the result
     * directly as well as through dispatch. The returned value is null when both attempts threw.
     */
    public TaskHolder giveUpNewbie(String userid) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "giveupNewbie");
            JSONObject data = new JSONObject();
            if (userid != null) {
                data.put("user_id", userid);
            }

            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3119, holder);
        // The object returned here has already been passed to dispatch.
        return holder;
    }

    /**
     * Calls onLogout on each listener in registration order while holding the list lock. logout
     * calls this after clearing the token.
     */
    public void notifyLogout() {
        synchronized (this.sessionListeners) {
            Iterator<Listener> iterator = this.sessionListeners.iterator();

            while (iterator.hasNext()) {
                Listener l = iterator.next();
                l.onLogout();
            }
        }

    }

    /**
     * Links the openid and unionid identifiers to a user, sending each of user_id, openid and
     * unionid only when non-null. The response is dispatched as 3116.
     */
    public void bindWx(String userid, String openid, String unionid) {
        TaskHolder holder = null;
        JSONObject root = new JSONObject();

        try {
            root.put("appid", "YOUR_APP_ID");
            root.put("model", "user");
            root.put("action", "bindwx");
            JSONObject data = new JSONObject();
            if (userid != null) {
                data.put("user_id", userid);
            }

            if (openid != null) {
                data.put("openid", openid);
            }

            if (unionid != null) {
                data.put("unionid", unionid);
            }

            String sign = this.sign(root, data);
            root.put("data", data);
            root.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder = this.request("https://shop.example/api/app.php", root.toString());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                holder = this.request("https://shop.example/api/app.php", root.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        this.dispatch(3116, holder);
    }

    /**
     * Callback contract for session events. Implementations are registered with addListener and
     * keep receiving calls until removeListener drops them, because the singleton's list holds
     * ordinary references.
     */
    public interface Listener {
        void onLogout();

        void onBundleChanged(Bundle bundle);
    }
}
