/*
 * Sends command messages through the chat SDK to tell another user about an answer, a reply, a
 * comment or a follow. Each method creates a CMD message whose body action and receipt are both
 * the recipient id and marks it with a cmd_type of "1", "2", "1001" or "1000". It copies the
 * event's data into attributes and hands the message to EMChatManager with a callback of its own
 * class. A lazily created single instance is shared, and comment and follow messages are never
 * sent to official_0.
 */
package ideal.pet.api;

import android.content.Context;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import ideal.pet.BaseApplication;
import ideal.pet.community.model.AnswerInfo;
import ideal.pet.community.model.CommentInfo;
import ideal.pet.community.model.QuestionInfo;
import ideal.pet.model2.BlogItem;

/**
 * 负责发送的命令行消息
 */
public class CmdMessageSender {

    private Context context;
    private static CmdMessageSender instance;

    private CmdMessageSender(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call only; contexts passed later are ignored.
     */
    public static CmdMessageSender getInstance(Context context) {
        if (instance == null) {
            instance = new CmdMessageSender(context);
        }

        return instance;
    }

    public void sendAnswerCmd(QuestionInfo qinfo, AnswerInfo ainfo) {
        // A missing question or answer ends the call with nothing sent.
        if (qinfo == null || ainfo == null) {
            return;
        }
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // The recipient is the question's owner, used both as the body action and as the receipt.
        String action = qinfo.userId; // action参数 为了透传
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        // 透传目的地
        String toUsername = qinfo.userId;
        cmdMsg.setReceipt(toUsername);
        cmdMsg.setAttribute("cmd_type", "1");
        // Sender name and avatar come from the current user, which must be available.
        cmdMsg.setAttribute("f_name", BaseApplication.getCurrentUser().getNickname());
        cmdMsg.setAttribute("f_avatar", BaseApplication.getCurrentUser().getAvatar());
        cmdMsg.setAttribute("f_info", ainfo.content);
        cmdMsg.setAttribute("f_time", DateTimeUtils.getNowDateTime());
        // reply_id is the question id here, but the answer id in sendReplyCmd.
        cmdMsg.setAttribute("reply_id", qinfo.id);

        cmdMsg.setAttribute("community_id", qinfo.id);
        cmdMsg.setAttribute("community_picurl", qinfo.picUrl);
        // Numeric fields are turned into strings with "" +.
        cmdMsg.setAttribute("community_picnum", "" + qinfo.picCount);
        cmdMsg.setAttribute("status", "-1");
        // to_info carries the question text here, whereas sendReplyCmd puts its toUserName
        // argument there.
        cmdMsg.setAttribute("to_info", qinfo.info); // 被回答的问题，内容
        cmdMsg.setAttribute("community_user_id", qinfo.userId);
        cmdMsg.setAttribute("answer_id", ainfo.id);
        cmdMsg.setAttribute("answer_user_id", ainfo.userId);
        cmdMsg.setAttribute("answer_name", ainfo.name);
        cmdMsg.setAttribute("answer_avatarsmall", ainfo.avatarSmall);
        cmdMsg.setAttribute("answer_info", ainfo.content);
        cmdMsg.setAttribute("answer_is_useful", "" + ainfo.useful);
        cmdMsg.setAttribute("answer_is_doctor", "" + ainfo.isDoctor);
        cmdMsg.setAttribute("answer_comment_num", "" + ainfo.commentCount);
        cmdMsg.setAttribute("answer_time", ainfo.time);
        cmdMsg.addBody(cmdBody);
        EMChatManager.getInstance().sendMessage(cmdMsg,
                new AnswerSendCallback(this));
    }

    /**
     * Goes to the commented user cinfo.replyUserId. The message repeats the question and answer
     * fields of sendAnswerCmd with cmd_type "2" and carries the comment text in f_info.
     */
    public void sendReplyCmd(QuestionInfo qinfo, AnswerInfo ainfo,
                             CommentInfo cinfo, String toUserName) {
        if (qinfo == null || cinfo == null || ainfo == null) {
            return;
        }
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        String action = cinfo.replyUserId; // action参数 为了透传
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        // 透传目的地
        String toUsername = cinfo.replyUserId;
        cmdMsg.setReceipt(toUsername);
        cmdMsg.setAttribute("cmd_type", "2");
        cmdMsg.setAttribute("f_name", BaseApplication.getCurrentUser().getNickname());
        cmdMsg.setAttribute("f_avatar", BaseApplication.getCurrentUser().getAvatar());
        cmdMsg.setAttribute("f_info", cinfo.content);
        cmdMsg.setAttribute("f_time", DateTimeUtils.getNowDateTime());
        cmdMsg.setAttribute("reply_id", ainfo.id);

        cmdMsg.setAttribute("community_id", qinfo.id);
        cmdMsg.setAttribute("community_picurl", qinfo.picUrl);
        cmdMsg.setAttribute("community_picnum", "" + qinfo.picCount);
        cmdMsg.setAttribute("status", "-1");

        cmdMsg.setAttribute("to_info", toUserName);

        cmdMsg.setAttribute("community_user_id", qinfo.userId);
        cmdMsg.setAttribute("answer_id", ainfo.id);
        cmdMsg.setAttribute("answer_user_id", ainfo.userId);
        cmdMsg.setAttribute("answer_name", ainfo.name);
        cmdMsg.setAttribute("answer_avatarsmall", ainfo.avatarSmall);
        cmdMsg.setAttribute("answer_info", ainfo.content);
        cmdMsg.setAttribute("answer_is_useful", "" + ainfo.useful);
        cmdMsg.setAttribute("answer_is_doctor", "" + ainfo.isDoctor);
        cmdMsg.setAttribute("answer_comment_num", "" + ainfo.commentCount);
        cmdMsg.setAttribute("answer_time", ainfo.time);
        cmdMsg.addBody(cmdBody);
        EMChatManager.getInstance().sendMessage(cmdMsg,
                new ReplySendCallback(this));

    }

    /**
     * Unlike answer and reply, the sender's nickname and avatar are passed in. blog and destName
     * must be non-null, since neither is checked.
     */
    public void sendCommentCmd(BlogItem blog, String destName, String me_nickname,
                               String me_avatar, String destArgv, int commentType) {
        // official_0 in any letter case is skipped, so nothing is sent to it.
        if (destName.equalsIgnoreCase("official_0")) {
            return;
        }
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        String action = destName; // action参数 为了透传
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        // 透传目的地
        String toUsername = destName;
        cmdMsg.setReceipt(toUsername);
        cmdMsg.setAttribute("cmd_type", "1001");
        // commentType travels as the string sub_type; destArgv becomes comment_str.
        cmdMsg.setAttribute("sub_type", "" + commentType);
        cmdMsg.setAttribute("fromnick", me_nickname);
        cmdMsg.setAttribute("fromavatar", me_avatar);
        cmdMsg.setAttribute("comment_str", destArgv);
        // These messages stamp GMT time into fromtime, while answer and reply use getNowDateTime
        // for f_time.
        cmdMsg.setAttribute("fromtime", DateTimeUtils.getCurrentGmtTime());

        // The blog's id, author, text, picture and counters are copied into the message.
        cmdMsg.setAttribute("blogid", blog.blogId);
        cmdMsg.setAttribute("userid", blog.userId);
        cmdMsg.setAttribute("name", blog.nickname);
        cmdMsg.setAttribute("avatarsmall", blog.avatar);
        cmdMsg.setAttribute("content", blog.content);
        cmdMsg.setAttribute("picurl", blog.picPath);
        cmdMsg.setAttribute("picnum", "" + blog.picNum);
        cmdMsg.setAttribute("likenum", "" + blog.likeCount);
        cmdMsg.setAttribute("commentnum", "" + blog.commentCount);
        cmdMsg.setAttribute("time", blog.time);
        cmdMsg.setAttribute("type", blog.type);

        cmdMsg.addBody(cmdBody);
        EMChatManager.getInstance().sendMessage(cmdMsg,
                new CommentSendCallback(this));
    }

    /**
     * The follower's id, nickname and avatar are passed in; followType goes out as sub_type with
     * cmd_type "1000".
     */
    public void sendFollowCmd(String fromId, String fromNick,
                              String fromAvatar, String destId, int followType) {
        // This is the same official_0 check as for comments; destId must be non-null.
        if (destId.equalsIgnoreCase("official_0") == true) {
            return;
        }

        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        String action = destId; // action参数 为了透传
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        // 透传目的地
        String toUsername = destId;
        cmdMsg.setReceipt(toUsername);
        cmdMsg.setAttribute("cmd_type", "1000");
        cmdMsg.setAttribute("sub_type", "" + followType);
        cmdMsg.setAttribute("fromid", fromId);
        cmdMsg.setAttribute("fromnick", fromNick);
        cmdMsg.setAttribute("fromavatar", fromAvatar);
        cmdMsg.setAttribute("fromtime", DateTimeUtils.getCurrentGmtTime());
        cmdMsg.addBody(cmdBody);
        EMChatManager.getInstance().sendMessage(cmdMsg,
                new FollowSendCallback(this));
    }
}
