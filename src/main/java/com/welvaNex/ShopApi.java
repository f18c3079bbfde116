/*
 * Builds and sends requests to a shop backend's single app endpoint, each as a JSON envelope
 * naming a model and an action. Each method fills a data object from its arguments, gets a
 * signature from the envelope's header fields plus that data through the inherited sign, then
 * attaches data and sign before serialising. The body goes out through the inherited request; if
 * that throws, the same body is sent once more, and a second failure leaves the task null.
 * getGoodsList and getToken return the TaskHolder to the caller, while the other methods hand it,
 * possibly null, to dispatch with a fixed code of their own. Callers reach one shared object
 * through getInstance.
 */
package com.welvaNex;

import android.util.Log;

import ideal.pet.api.TaskHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopApi extends ShopApiBase {
    /**
     * Shared instance, created lazily by getInstance and never reset afterwards.
     */
    private static ShopApi instance = null;

    /**
     * Being protected, this constructor can only be called from this package or from subclasses;
     * everything else goes through getInstance.
     */
    protected ShopApi() {

    }

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static ShopApi getInstance() {
        if (instance == null) {
            instance = new ShopApi();
        }
        return instance;
    }

    /**
     * Every filter is an optional string, and a null argument leaves its key out of data entirely,
     * so the server sees only the filters that were given. For example, keywords "shoe" and page
     * "2" with all other filters null sends data {"keywords":"shoe","page":"2"}.
     */
    public TaskHolder getGoodsList(String cat_id, String brand_id, String brand_ids, String price_min, String price_max, String filter_attr, String keywords, String filter_type, String size, String page, String sort, String order, boolean expand) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            obj.put("model", "goods");
            obj.put("action", "get_list");

            JSONObject data_obj = new JSONObject();

            if (cat_id != null) {
                data_obj.put("cat_id", cat_id);
            }
            if (brand_id != null) {
                data_obj.put("brand_id", brand_id);
            }
            if (brand_ids != null) {
                data_obj.put("brand_ids", brand_ids);
            }
            if (price_min != null) {
                data_obj.put("price_min", price_min);
            }
            if (price_max != null) {
                data_obj.put("prince_max", price_max);
            }
            if (filter_attr != null) {
                data_obj.put("filter_attr", filter_attr);
            }
            if (keywords != null) {
                data_obj.put("keywords", keywords);
            }
            if (filter_type != null) {
                data_obj.put("filter_type", filter_type);
            }
            if (size != null) {
                data_obj.put("size", size);
            }
            if (page != null) {
                data_obj.put("page", page);
            }
            if (sort != null) {
                data_obj.put("sort", sort);
            }
            if (order != null) {
                data_obj.put("order", order);
            }

            // The signature is computed while obj still holds only appid, model and action, with
            // data passed separately. The data and sign keys are put on obj only afterwards, so
            // neither is inside the obj that sign receives.
            String check_sign = sign(obj, data_obj);
            obj.put("data", data_obj);
            obj.put("sign", check_sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskHolder task;
        // A failed request is repeated once with the identical body. If the retry also throws, the
        // method returns null, so callers must cope with a null TaskHolder. The first exception is
        // logged after the retry, whether the retry succeeded or not.
        try {
            task = request("https://shop.example/api/app.php", obj.toString());
        } catch (Exception e) {
            try {
                task = request("https://shop.example/api/app.php", obj.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
                task = null;
            }
            Log.e("ShopLog", "HttpRepostMessage:" + e.toString());
        }

        return task;
    }

    /**
     * goods_id is optional. A num of 0 leaves "num" out, and any other value is sent as decimal
     * text, so 5 becomes "5".
     */
    public void getRelatedGoods(String goods_id, int num) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("appid", "YOUR_APP_ID");
            obj.put("model", "goods");
            obj.put("action", "get_related");

            JSONObject data_obj = new JSONObject();
            if (goods_id != null) {
                data_obj.put("goods_id", goods_id);
            }
            if (num != 0) {
                data_obj.put("num", "" + num);
            }

            String check_sign = sign(obj, data_obj);
            obj.put("data", data_obj);
            obj.put("sign", check_sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Starts as null so that, when both attempts throw, dispatch receives null instead of a
        // result.
        TaskHolder task = null;
        try {
            task = request("https://shop.example/api/app.php", obj.toString());
        } catch (Exception e) {
            try {
                task = request("https://shop.example/api/app.php", obj.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }


        // The outcome is not returned: it goes to dispatch together with this method's fixed code,
        // and each method in this class passes its own code.
        dispatch(3412, task);
    }

    /**
     * Unlike getCollectList, all three fields are always sent here. The numbers become text even
     * when they are 0, and a null goods_id is sent as the string "null" because of the string
     * concatenation.
     */
    public void getComments(String goods_id, int page, int size) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            obj.put("model", "goods");
            obj.put("action", "get_comment");

            JSONObject data_obj = new JSONObject();
            data_obj.put("goods_id", "" + goods_id);
            data_obj.put("size", "" + size);
            data_obj.put("page", "" + page);

            String check_sign = sign(obj, data_obj);
            obj.put("data", data_obj);
            obj.put("sign", check_sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same retry pattern as the other methods: one repeat with the same body, and null is
        // dispatched if both attempts throw.
        TaskHolder task = null;
        try {
            task = request("https://shop.example/api/app.php", obj.toString());
        } catch (Exception e) {
            try {
                task = request("https://shop.example/api/app.php", obj.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        dispatch(3406, task);
    }

    /**
     * comment_rank is always included as text, even when it is 0 or negative. The four string
     * fields are added only when they are non-null.
     */
    public void addComment(String goods_id, String user_id, String email, int comment_rank, String content){
        JSONObject obj = new JSONObject();

        try {
            obj.put("appid", "YOUR_APP_ID");
            obj.put("model", "goods");
            obj.put("action", "add_comment");

            JSONObject data_obj = new JSONObject();
            if (goods_id != null){
                data_obj.put("goods_id", goods_id);
            }
            if (user_id != null){
                data_obj.put("user_id", user_id);
            }
            if (email != null){
                data_obj.put("email", email);
            }
            data_obj.put("comment_rank", ""+comment_rank);
            if (content != null){
                data_obj.put("content", content);
            }

            String check_sign = sign(obj, data_obj);
            obj.put("data", data_obj);
            obj.put("sign", check_sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskHolder task = null;
        try {
            task = request("https://shop.example/api/app.php", obj.toString());
        } catch (Exception e) {
            try {
                task = request("https://shop.example/api/app.php", obj.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // The outcome of the comment submission goes to dispatch under its own code rather than
        // being returned.
        dispatch(3408, task);
    }

    /**
     * No data payload is sent. sign receives null for the data part, and the envelope carries only
     * appid, model, action and sign. The TaskHolder is returned directly and is null if both
     * attempts throw.
     */
    public TaskHolder getToken() {
        TaskHolder task = null;
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            obj.put("model", "config");
            obj.put("action", "get_token");
            // sign runs first, while obj holds the three header fields; the sign key is put on obj
            // only after the call returns.
            obj.put("sign", sign(obj, null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            task = request("https://shop.example/api/app.php", obj.toString());
        } catch (Exception e) {
            try {
                // Here the first exception is printed before the retry, not after it.
                e.printStackTrace();
                task = request("https://shop.example/api/app.php", obj.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return task;
    }

    /**
     * A null user_id is omitted, and page or size of 0 are omitted too. For example, ("7", 0, 20)
     * sends data {"user_id":"7","size":"20"}.
     */
    public void getCollectList(String user_id, int page, int size) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            obj.put("model", "user");
            obj.put("action", "collect_list");

            JSONObject data_obj = new JSONObject();
            if (user_id != null) {
                data_obj.put("user_id", "" + user_id);
            }
            if (page != 0) {
                data_obj.put("page", "" + page);
            }
            if (size != 0) {
                data_obj.put("size", "" + size);
            }

            String check_sign = sign(obj, data_obj);
            obj.put("data", data_obj);
            obj.put("sign", check_sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TaskHolder task = null;
        try {
            task = request("https://shop.example/api/app.php", obj.toString());
        } catch (Exception e) {
            try {
                task = request("https://shop.example/api/app.php", obj.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        dispatch(3411, task);
    }

    /**
     * goods_id is always sent, and a null becomes the text "null" through the concatenation;
     * user_id is added only when it is given.
     */
    public void getGoodsInfo(String goods_id, String user_id) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("appid", "YOUR_APP_ID");
            obj.put("model", "goods");
            obj.put("action", "get_info");

            JSONObject data_obj = new JSONObject();
            data_obj.put("goods_id", "" + goods_id);

            if (user_id != null) {
                data_obj.put("user_id", user_id);
            }

            String check_sign = sign(obj, data_obj);
            obj.put("data", data_obj);
            obj.put("sign", check_sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskHolder task = null;
        try {
            task = request("https://shop.example/api/app.php", obj.toString());
        } catch (Exception e) {
            try {
                task = request("https://shop.example/api/app.php", obj.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        dispatch(3404, task);
    }

    /**
     * goods_id is always sent as text, while attr is included only when it is non-null.
     */
    public void getInventory(String goods_id, String attr){
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            obj.put("model", "goods");
            obj.put("action", "get_inventory");

            JSONObject data_obj = new JSONObject();
            data_obj.put("goods_id", "" + goods_id);
            if (attr != null) {
                data_obj.put("attr", attr);
            }
            String check_sign = sign(obj, data_obj);
            obj.put("data", data_obj);
            obj.put("sign", check_sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TaskHolder task = null;
        try {
            task = request("https://shop.example/api/app.php", obj.toString());
        } catch (Exception e) {
            try {
                task = request("https://shop.example/api/app.php", obj.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // The inventory outcome, or null after two failed attempts, goes to dispatch under this
        // method's code.
        dispatch(3413, task);

    }

    /**
     * goods_id is always sent as text, and a null becomes "null". user_id is sent only when it is
     * non-null.
     */
    public void addCollect(String goods_id, String user_id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            obj.put("model", "user");
            obj.put("action", "collect_add");

            JSONObject data_obj = new JSONObject();
            data_obj.put("goods_id", "" + goods_id);
            if (user_id != null) {
                data_obj.put("user_id", "" + user_id);
            }
            String check_sign = sign(obj, data_obj);
            obj.put("data", data_obj);
            obj.put("sign", check_sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskHolder task = null;
        try {
            task = request("https://shop.example/api/app.php", obj.toString());
        } catch (Exception e) {
            try {
                task = request("https://shop.example/api/app.php", obj.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        dispatch(3409, task);
    }

    /**
     * rec_ids is always sent as text, and a null becomes "null". user_id is optional. The value is
     * passed through unchanged as one string, so any list format is up to the caller.
     */
    public void deleteCollect(String user_id, String rec_ids) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            obj.put("model", "user");
            obj.put("action", "collect_del");

            JSONObject data_obj = new JSONObject();
            data_obj.put("rec_ids", "" + rec_ids);
            if (user_id != null) {
                data_obj.put("user_id", "" + user_id);
            }
            String check_sign = sign(obj, data_obj);
            obj.put("data", data_obj);
            obj.put("sign", check_sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskHolder task = null;
        try {
            task = request("https://shop.example/api/app.php", obj.toString());
        } catch (Exception e) {
            try {
                task = request("https://shop.example/api/app.php", obj.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // The deletion outcome goes to dispatch under this method's own code, as in the other void
        // methods.
        dispatch(3410, task);
    }
}
