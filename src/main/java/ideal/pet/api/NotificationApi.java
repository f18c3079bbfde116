/*
 * Builds signed JSON requests for the notification, task, feedback, star-list and invite
 * endpoints, and hands each result to dispatch under a fixed code. Each request method follows one
 * pattern: it puts appid into an outer object and fills a data object with the call's fields. It
 * then computes a signature from both through the inherited sign, attaches data and sign, and
 * posts the serialized text through request. A failed request is sent once more with the identical
 * body; if both attempts fail, dispatch receives null. Callers share one instance obtained through
 * getInstance.
 */
package ideal.pet.api;

import android.util.Log;

import com.welvaNex.ShopApiBase;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationApi extends ShopApiBase {
    /**
     * The single shared instance, created lazily by getInstance and never reset afterwards.
     */
    private static NotificationApi instance;

    /**
     * Protected so ordinary callers go through getInstance, while subclasses can still construct
     * an instance.
     */
    protected NotificationApi(){}

    /**
     * Builds the instance on the first call; every later call returns that same object.
     */
    public static NotificationApi getInstance() {
        if (instance == null) {
            instance = new NotificationApi();
        }
        return instance;
    }

    /**
     * Requests the task data for one user; data carries only user_id, with no action field, and
     * the result is dispatched under 4903.
     */
    public void fetchTask(String aUserId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            JSONObject data = new JSONObject();
            data.put("user_id", aUserId);
            // sign runs before data and sign are put into obj, so at this point obj holds only
            // appid; moving these puts above the call would change what the signature is computed
            // from.
            String sign = sign(obj, data);
            obj.put("data", data);
            obj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskHolder response = null;
        // On any exception the same body is posted once more; if that also throws, response stays
        // null.
        try {
            response = request("http://api.petservice.example:19980/pethouse/task/task.php", obj.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                response = request("http://api.petservice.example:19980/pethouse/task/task.php", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when both attempts failed, so listeners for this code must accept a null
        // response.
        dispatch(4903, response);
    }

    /**
     * Pages through a user's notifications, with aPage and aPageSize sent as the JSON numbers page
     * and pagesize; the action value selects the operation on notification.php, which
     * markNotificationRead and deleteNotification also post to.
     */
    public void fetchNotifications(String aUserId, int aPage, int aPageSize) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            JSONObject data = new JSONObject();
            data.put("action", "getNotification");
            data.put("user_id", aUserId);
            data.put("page", aPage);
            data.put("pagesize", aPageSize);
            String sign = sign(obj, data);
            obj.put("data", data);
            obj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskHolder response = null;
        try {
            response = request("http://api.petservice.example:19980/pethouse/notification/notification.php", obj.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            // The calls to notification.php also write the first failure to the debug log, in
            // addition to the stack trace.
            Log.d("Samlee", "e:" + e1.toString());
            try {
                response = request("http://api.petservice.example:19980/pethouse/notification/notification.php", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dispatch(4904, response);
    }

    /**
     * Posts a feedback message; user_id and phone are added only when non-null, so feedback
     * without a user or contact sends just message. A null aMsg leaves message out as well,
     * because JSONObject.put with a null value removes the name.
     */
    public void sendFeedback(String aUserId, String aMsg, String aContact) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            JSONObject data = new JSONObject();
            if (aUserId != null) {
                data.put("user_id", aUserId);
            }
            data.put("message", aMsg);
            if (aContact != null) {
                data.put("phone", aContact);
            }
            String sign = sign(obj, data);
            obj.put("data", data);
            obj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TaskHolder response = null;
        try {
            response = request("http://api.petservice.example:19980/pethouse/feedback.php", obj.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                response = request("http://api.petservice.example:19980/pethouse/feedback.php", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The feedback result goes out under 4901 whether or not either attempt succeeded.
        dispatch(4901, response);
    }

    /**
     * Shares the notification.php endpoint with fetchNotifications and is told apart only by the
     * action readNotification; the result is dispatched under 4905.
     */
    public void markNotificationRead(String aNotificationId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            JSONObject data = new JSONObject();
            data.put("action", "readNotification");
            data.put("notification_id", aNotificationId);
            String sign = sign(obj, data);
            obj.put("data", data);
            obj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskHolder response = null;
        try {
            response = request("http://api.petservice.example:19980/pethouse/notification/notification.php", obj.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("Samlee", "e:" + e1.toString());
            try {
                response = request("http://api.petservice.example:19980/pethouse/notification/notification.php", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dispatch(4905, response);
    }

    /**
     * Sends the user id under userid rather than user_id, posts to app.php, and dispatches the
     * result under 4908.
     */
    public void fetchAllStarts(String aUserId, int aPage, int aPageSize) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            JSONObject data = new JSONObject();
            data.put("action", "allstart");
            data.put("userid", aUserId);
            data.put("page", aPage);
            data.put("pagesize", aPageSize);
            String sign = sign(obj, data);
            obj.put("data", data);
            obj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskHolder response = null;
        try {
            response = request("http://api.petservice.example:19980/pethouse/app.php", obj.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                response = request("http://api.petservice.example:19980/pethouse/app.php", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dispatch(4908, response);
    }

    /**
     * Same shape as markNotificationRead but with action deleteNotification; the result is
     * dispatched under 4906.
     */
    public void deleteNotification(String aNotificationId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            JSONObject data = new JSONObject();
            data.put("action", "deleteNotification");
            data.put("notification_id", aNotificationId);
            String sign = sign(obj, data);
            obj.put("data", data);
            obj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskHolder response = null;
        try {
            response = request("http://api.petservice.example:19980/pethouse/notification/notification.php", obj.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("Samlee", "e:" + e1.toString());
            try {
                response = request("http://api.petservice.example:19980/pethouse/notification/notification.php", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dispatch(4906, response);
    }

    /**
     * Unlike the other methods, model and action go into the outer object, so they are already
     * present when sign is called and travel beside appid rather than inside data. The request
     * also goes to a different host with no explicit port.
     */
    public void fetchInviteInfo(String aUserId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", "YOUR_APP_ID");
            obj.put("model", "user");
            obj.put("action", "inviteInfo");
            JSONObject data = new JSONObject();
            data.put("user_id", aUserId);
            String sign = sign(obj, data);
            obj.put("data", data);
            obj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskHolder response = null;
        try {
            response = request("http://petservice.example/api/app.php", obj.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                response = request("http://petservice.example/api/app.php", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dispatch(4909, response);
    }
}
