/*
 * Reads the error code and error message fields out of a JSON response string, falling back to a
 * default when they are absent.
 */
package ideal.pet.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseParser {
    /**
     * Returns 999 when res is empty, is not a JSON object, lacks both keys, or holds a value that
     * cannot be read as an int. "error" wins over "errorcode", e.g. {"errorcode":5} gives 5.
     */
    public static int getErrorCode(String res) {
        int code = 999;
        if (!(TextUtils.isEmpty(res) || res == null)) {
            try {
                JSONObject resObj = new JSONObject(res);
                if (resObj.has("error")) {
                    code = resObj.getInt("error");
                } else if (resObj.has("errorcode")) {
                    code = resObj.getInt("errorcode");
                }
            } catch (JSONException e) {
            }
        }
        return code;
    }

    /**
     * Tries errormessage, then message, then messagemessage, and returns the first one present;
     * returns null if none is present or parsing fails.
     */
    public static String getErrorMessage(String res) {
        String errorMessage = null;
        if (!(TextUtils.isEmpty(res) || res == null)) {
            try {
                JSONObject resObj = new JSONObject(res);
                if (resObj.has("errormessage")) {
                    errorMessage = resObj.getString("errormessage");
                } else if (resObj.has("message")) {
                    errorMessage = resObj.getString("message");
                } else if (resObj.has("messagemessage")) {
                    errorMessage = resObj.getString("messagemessage");
                }
            } catch (JSONException e) {
            }
        }
        return errorMessage;
    }
}
