/*
 * Turns the server's invite JSON into an InviteInfo, reading every field from the nested content
 * object; parse returns null for empty input and for any JSON error, so callers treat null as
 * failure.
 */
package ideal.pet.userInfo.invite;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteInfoParser {

    /**
     * 解析邀请好友的JSON
     *
     * <pre>
     *     {
     *      "error_code": 0,
     *         "content":
     *         {
     *          "is_open": 1,
     *                  "desc": 简介,
     *                  "desc_img":简介图片,
     *                  "invite_code": "888888", 邀请码
     *                  "share_url": 分享的链接地址
     *                  "share_title": "分享标题", 分享标题
     *                  "share_desc": "分享内容",分享详情
     *                  "share_thumb": 图标
     *        }
     *    }
     * </pre>
     */
    public static InviteInfo parse(String contentJson) {
        // Null or empty text returns null at once, the same result a failed parse gives.
        if (contentJson == null || TextUtils.isEmpty(contentJson)) {
            return null;
        }
        InviteInfo inviteInfo = new InviteInfo();
        try {
            JSONObject root = new JSONObject(contentJson);
            // getJSONObject and the getInt and getString calls below throw JSONException when a
            // key is absent or has the wrong type, so one missing field discards the whole result;
            // error_code is not read.
            JSONObject content = root.getJSONObject("content");
            // 是否开启
            inviteInfo.isOpen = content.getInt("is_open");

            inviteInfo.desc = content.getString("desc");

            inviteInfo.descImage = content.getString("desc_img");

            inviteInfo.inviteCode = content.getString("invite_code");

            inviteInfo.shareTitle = content.getString("share_title");
            inviteInfo.shareDesc = content.getString("share_desc");
            inviteInfo.shareThumb = content.getString("share_thumb");
            inviteInfo.shareUrl = content.getString("share_url");
        } catch (JSONException e) {
            // A partly filled object is dropped, so callers never get some fields set and others
            // left at their defaults.
            inviteInfo = null;
            e.printStackTrace();
        }
        return inviteInfo;
    }
}
