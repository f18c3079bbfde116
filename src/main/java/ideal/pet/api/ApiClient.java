/*
 * Builds signed JSON requests for the shop backend, posts them with the inherited request method
 * and passes each result to the inherited dispatch with a numeric code per call. Every method puts
 * the app id in an outer object and the action with its arguments in a data object. It passes both
 * to sign, and only afterwards adds data and sign to the outer object. A failed request is sent
 * once more; if that also throws, the holder stays null and is dispatched anyway. One shared
 * client is created lazily by getInstance.
 */
package ideal.pet.api;

import ideal.pet.BaseApplication;

import com.welvaNex.ShopApiBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient extends ShopApiBase {

    private static ApiClient instance;

    public static ApiClient getInstance() {
        // Double-checked creation: the unsynchronized test skips the lock once the client exists,
        // and the second test keeps two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }

        return instance;
    }

    /**
     * Being public, this constructor also allows clients separate from the shared instance.
     */
    public ApiClient() {

    }

    /**
     * 获取商店首页
     */
    public TaskHolder getHomeInfo(int page, int size) {
        JSONObject params = new JSONObject();
        TaskHolder taskHolder = null;
        try {
            params.put("appid", "YOUR_APP_ID");
            JSONObject dataParams = new JSONObject();

            dataParams.put("action", "get_homeInfo");
            dataParams.put("model", "shopping");
            dataParams.put("page", page);
            dataParams.put("size", size);
            // sign sees params while it still holds only appid; data and sign are added to it
            // afterwards.
            String sign = sign(params, dataParams);

            params.put("data", dataParams);
            params.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any exception triggers exactly one retry with the same body; a second failure is
        // swallowed.
        try {
            taskHolder = request("http://api.petcorp.example/pethouse/app/api.php", params.toString());
        } catch (Exception exception) {
            try {
                taskHolder = request("http://api.petcorp.example/pethouse/app/api.php", params.toString());
            } catch (Exception e) {

            }
        }
        // 4003 tags this result for dispatch; taskHolder is null when both attempts threw.
        dispatch(4003, taskHolder);
        return taskHolder;
    }

    /**
     * 获取开屏广告
     */
    public void requestSplashAd() {
        JSONObject params = new JSONObject();
        TaskHolder taskHolder = null;
        try {
            params.put("appid", "YOUR_APP_ID");
            JSONObject dataParams = new JSONObject();
            dataParams.put("action", "splashAd");
            String sign = sign(params, dataParams);

            params.put("data", dataParams);
            params.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Unlike the other two calls, this one posts to app.php rather than app/api.php.
            taskHolder = request("http://api.petcorp.example/pethouse/app.php", params.toString());
        } catch (Exception exception) {
            try {
                taskHolder = request("http://api.petcorp.example/pethouse/app.php", params.toString());
            } catch (Exception e) {

            }
        }
        dispatch(4002, taskHolder);
    }

    public void getHeaderInfo () {
        JSONObject params = new JSONObject();
        TaskHolder taskHolder = null;
        try {
            params.put("appid", "YOUR_APP_ID");
            JSONObject dataParams = new JSONObject();
            dataParams.put("action", "get_HeaderInfo");
            dataParams.put("model", "ad");
            // The user id is read from BaseApplication at call time and becomes part of the signed
            // data.
            dataParams.put("user_id",  BaseApplication.userId);
            dataParams.put("version",  "v2");
            String sign = sign(params, dataParams);
            params.put("data", dataParams);
            params.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            taskHolder = request("http://api.petcorp.example/pethouse/app/api.php", params.toString());
        } catch (Exception exception) {
            try {
                taskHolder = request("http://api.petcorp.example/pethouse/app/api.php", params.toString());
            } catch (Exception e) {

            }
        }
        dispatch(4004, taskHolder);
    }
}
