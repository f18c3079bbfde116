/*
 * Builds signed JSON requests for three user actions (signin info, signing in, newbie info) and
 * posts each to one fixed endpoint through the inherited request method. Each method puts appid in
 * an outer object and builds an inner data object with user_id, model and action. It passes both
 * objects to sign(json, data), then attaches data and the signature to the outer object. A request
 * that throws is tried once more; if both attempts throw, the method returns null.
 */
package ideal.pet.api;

import com.welvaNex.ShopApiBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端API_用户模块
 */
public class SigninApi extends ShopApiBase {

    /**
     * 获取签到信息
     */
    public TaskHolder getSigninInfo(String userid) {
        // 效验数据
        JSONObject json = new JSONObject();
        try {
            json.put("appid", "YOUR_APP_ID");
            // 签名加密
            JSONObject data = new JSONObject();
            data.put("user_id", userid);
            data.put("model", "user");
            data.put("action", "signin_info");

            // sign is called while json still holds only appid and data is not yet attached, so
            // moving json.put("data", ...) above this call changes what json contains when sign
            // receives it.
            String sign = sign(json, data);
            json.put("data", data);
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stays null unless one of the two request attempts returns, so callers must handle a null
        // TaskHolder.
        TaskHolder result = null;
        String httpUrl = "http://api.petservice.example/petapp/app/api.php";

        try {
            result = request(httpUrl, json.toString());

        } catch (Exception e) {
            e.printStackTrace();
            // Second and last attempt with the same body string; if it also throws, the exception
            // is only printed and null is returned.
            try {
                result = request(httpUrl, json.toString());

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 签到
     */
    public TaskHolder signIn(String userid) {
        // 效验数据
        JSONObject json = new JSONObject();
        try {
            json.put("appid", "YOUR_APP_ID");
            // 签名加密
            JSONObject data = new JSONObject();
            data.put("user_id", userid);
            // Unlike getSigninInfo, signIn and getNewbieInfo also put a version field in data, and
            // it is already there when sign is called.
            data.put("version", "20160121_v2.0");

            data.put("model", "user");
            data.put("action", "signin");
            String sign = sign(json, data);
            json.put("data", data);
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskHolder result = null;
        String httpUrl = "http://api.petservice.example/petapp/app/api.php";

        try {
            result = request(httpUrl, json.toString());

        } catch (Exception e) {
            e.printStackTrace();
            try {
                result = request(httpUrl, json.toString());

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same signed-request flow as signIn with action getNewbieInfo; returns null when both
     * attempts throw.
     */
    public TaskHolder getNewbieInfo(String userid) {
        // 效验数据
        JSONObject json = new JSONObject();
        try {
            json.put("appid", "YOUR_APP_ID");
            // 签名加密
            JSONObject data = new JSONObject();
            data.put("user_id", userid);
            data.put("version", "20160121_v2.0");

            data.put("model", "user");
            data.put("action", "getNewbieInfo");
            String sign = sign(json, data);
            json.put("data", data);
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskHolder result = null;
        String httpUrl = "http://api.petservice.example/petapp/app/api.php";

        try {
            result = request(httpUrl, json.toString());

        } catch (Exception e) {
            e.printStackTrace();
            try {
                result = request(httpUrl, json.toString());

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

}
