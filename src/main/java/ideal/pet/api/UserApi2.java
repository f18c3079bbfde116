/*
 * Issues user-related requests in two styles and reports each result to notifyListeners with a
 * per-call code. The fans, concerns, other-info and follow or unfollow calls build a JSON body
 * whose data holds model, action and fields. They sign it with the inherited buildSign, log it,
 * post it to api.php, and still notify with null after a double failure. The distance, search and
 * rename calls post name-value pairs instead; they notify null and return when both attempts throw
 * IOException, and decode selected bodies with URLDecoder. createOssService supplies the single
 * instance and the shared ossClient.
 */
package ideal.pet.api;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import ideal.pet.net.NameValuePair;
import ideal.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi2 extends AbstractOssUploader {

    /**
     * The single instance handed out by createOssService.
     */
    private static UserApi2 instance;

    /**
     * The context argument is not stored; only createOssService uses a context, to obtain
     * PetInfoStore.
     */
    protected UserApi2(Context context) {
    }

    /**
     * Later calls return the first instance and ignore their context; ossClient is set only while
     * it is still null.
     */
    public static UserApi2 createOssService(Context context) {
        if (instance == null) {
            instance = new UserApi2(context.getApplicationContext());
        }
        if (ossClient == null) {
            ossClient = PetInfoStore.getInstance(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Here model and action sit inside data rather than in the outer object, so when buildSign
     * runs, the outer object holds only appid.
     */
    public void fetchFans(String aUserId, int aPage, int aPageSize){
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            JSONObject data = new JSONObject();
            data.put("model", "user");
            data.put("action", "fetch_fans");
            data.put("userid", aUserId);
            data.put("page", aPage);
            data.put("pagesize", aPageSize);
            // The signature is computed before data and sign are attached; moving those puts above
            // this call would change its input.
            String sign = buildSign(obj, data);
            obj.put("data", data);
            obj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the complete request JSON, signature included, before it is sent.
        Logger.log("fetch_fans_json=" + obj.toString());
        TaskHolder response = null;
        try {
            // Any exception, not only IOException, triggers one retry; if the retry also fails,
            // response stays null and is still delivered under 253.
            response = postForResult("http://api.petservice.example/pethouse/app/api.php", obj.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                response = postForResult("http://api.petservice.example/pethouse/app/api.php", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyListeners(253, response);
    }


    /**
     * Field names differ from the parameters: aPage goes out as index, aPageSize as size, and
     * aCounty as district. The coordinates and region names are sent as the strings given.
     */
    public void fetchDistance(String aUserId, int aPage, int aPageSize,
                              String aLongitude, String aLatitude, String aProvince, String aCity, String aCounty){

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("userid", aUserId));
        nvps.add(new NameValuePair("index", String.valueOf(aPage)));
        nvps.add(new NameValuePair("size", String.valueOf(aPageSize)));
        nvps.add(new NameValuePair("longitude", aLongitude));
        nvps.add(new NameValuePair("latitude", aLatitude));
        nvps.add(new NameValuePair("province", aProvince));
        nvps.add(new NameValuePair("city", aCity));
        nvps.add(new NameValuePair("district", aCounty));
        TaskHolder response = null;
        try {
            response = postListForResult("http://api.petservice.example:19980/pethouse/20160226_v3/fetch_distance.php", nvps);
        } catch (IOException e1) {
            e1.printStackTrace();
            try {
                response = postListForResult("http://api.petservice.example:19980/pethouse/20160226_v3/fetch_distance.php", nvps);
            } catch (IOException e) {
                e.printStackTrace();
                // After a second failure listeners get null, and the return skips the decode step
                // below.
                notifyListeners(257,null);
                return;
            }
        }
        try {
            // A body starting with { or [ is URL-decoded as UTF-8, so %20 and + both become
            // spaces; other bodies are delivered unchanged.
            if (response != null && (response.name.startsWith("{") || response.name.startsWith("["))) {
                response.name = URLDecoder.decode(response.name, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        notifyListeners(257, response);
    }

    /**
     * Sends aSearchId as searchid to the fuzzy-search endpoint; paging uses index and size, as in
     * fetchDistance, and results go out under 258.
     */
    public void searchUser(String aUserId, String aSearchId, int aPage, int aPageSize){
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("userid", aUserId));
        nvps.add(new NameValuePair("searchid", aSearchId));
        nvps.add(new NameValuePair("index", String.valueOf(aPage)));
        nvps.add(new NameValuePair("size", String.valueOf(aPageSize)));
        TaskHolder response = null;
        try {
            response = postListForResult("http://api.petservice.example:19980/pethouse/searchUserFuzzy.php", nvps);
        } catch (IOException e1) {
            e1.printStackTrace();
            try {
                response = postListForResult("http://api.petservice.example:19980/pethouse/searchUserFuzzy.php", nvps);
            } catch (IOException e) {
                e.printStackTrace();
                notifyListeners(258,null);
                return;
            }
        }
        try {
            if (response != null && (response.name.startsWith("{") || response.name.startsWith("["))) {
                response.name = URLDecoder.decode(response.name, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        notifyListeners(258, response);
    }

    /**
     * Same request shape as fetchFans, but with action fetch_concerns; the result is delivered
     * under 254, null included.
     */
    public void fetchConcerns(String aUserId, int aPage, int aPageSize){
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            JSONObject data = new JSONObject();
            data.put("model", "user");
            data.put("action", "fetch_concerns");
            data.put("userid", aUserId);
            data.put("page", aPage);
            data.put("pagesize", aPageSize);
            String sign = buildSign(obj, data);
            obj.put("data", data);
            obj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("fetch_concerns_json=" + obj.toString());
        TaskHolder response = null;
        try {
            response = postForResult("http://api.petservice.example/pethouse/app/api.php", obj.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                response = postForResult("http://api.petservice.example/pethouse/app/api.php", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyListeners(254, response);
    }


    /**
     * The action=newversion flag travels in the URL query, while userid and name go in the form
     * pairs.
     */
    public void reviseName(String aUserId, String aName) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("userid", aUserId));
        nvps.add(new NameValuePair("name", aName));
        TaskHolder response = null;
        try {
            response = postListForResult("http://api.petservice.example:19980/pethouse/reviseName.php?action=newversion", nvps);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                response = postListForResult("http://api.petservice.example:19980/pethouse/reviseName.php?action=newversion", nvps);
            } catch (IOException e2) {
                e2.printStackTrace();
                notifyListeners(259,null);
                return;
            }
        }
        try {
            // Decoding here depends on exact body values, compared case-insensitively: only a body
            // of 400, 512 or 520 passes through URLDecoder, and any other body, JSON included,
            // reaches listeners as received.
            if (response != null && (response.name.equalsIgnoreCase("400")
                    || response.name.equalsIgnoreCase("512" )
                    || response.name.equalsIgnoreCase("520" ))) {
                response.name = URLDecoder.decode(response.name, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        notifyListeners(259, response);
    }

    /**
     * aToId is sent under the key fromid, and the result is delivered under 260.
     */
    public void getUserOtherInfo(String aUserId, String aToId){
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            JSONObject data = new JSONObject();
            data.put("model", "user");
            data.put("action", "get_user_other_info");
            data.put("userid", aUserId);
            data.put("fromid", aToId);
            String sign = buildSign(obj, data);
            obj.put("data", data);
            obj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.log("get_user_other_info_json=" + obj.toString());
        TaskHolder response = null;
        try {
            response = postForResult("http://api.petservice.example/pethouse/app/api.php", obj.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                response = postForResult("http://api.petservice.example/pethouse/app/api.php", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyListeners(260, response);
    }

    /**
     * Sends action post_concern with aConcernId as concernid alongside the caller's userid; the
     * result is delivered under 255.
     */
    public void postConcern(String aUserId, String aConcernId){
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            JSONObject data = new JSONObject();
            data.put("model", "user");
            data.put("action", "post_concern");
            data.put("userid", aUserId);
            data.put("concernid", aConcernId);
            String sign = buildSign(obj, data);
            obj.put("data", data);
            obj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs the full request JSON before sending, as the other JSON calls do.
        Logger.log("post_concern_json=" + obj.toString());
        TaskHolder response = null;
        try {
            response = postForResult("http://api.petservice.example/pethouse/app/api.php", obj.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                response = postForResult("http://api.petservice.example/pethouse/app/api.php", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyListeners(255, response);
    }

    /**
     * Mirrors postConcern, with action delete_concern and the target sent as cancelid; the result
     * is delivered under 256.
     */
    public void deleteConcern(String aUserId, String aCancelId){
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            JSONObject data = new JSONObject();
            data.put("model", "user");
            data.put("action", "delete_concern");
            data.put("userid", aUserId);
            data.put("cancelid", aCancelId);
            String sign = buildSign(obj, data);
            obj.put("data", data);
            obj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.log("delete_concern_json=" + obj.toString());
        TaskHolder response = null;
        try {
            response = postForResult("http://api.petservice.example/pethouse/app/api.php", obj.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                response = postForResult("http://api.petservice.example/pethouse/app/api.php", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // As in the other JSON calls, this also runs after a double failure, delivering null.
        notifyListeners(256, response);
    }
}
