/*
 * Receives every chat SDK event for ChatHelper and acts according to the event kind. It raises
 * notifications, stores command data or marks acknowledgements, then forwards the event to the
 * helper's registered NotifierEventListener objects through dispatchEvent. A new text message
 * carrying an end marker is parsed into an Account, whose name becomes helper.questionId before a
 * background submission is queued with code 2. Command messages addressed to the current user are
 * routed by their cmd_type attribute to the helper's blog, follow or community-reply handlers.
 * Group messages for the open chat return early and skip the final dispatch.
 */
package ideal.pet;

import android.content.BroadcastReceiver;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.utils.HXGlobalUtils;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EasyUtils;

import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.api.ConsultMessageUtil;
import ideal.pet.model2.Account;
import ideal.util.Logger;

import java.util.List;

class ChatEventListener implements EMEventListener {
	private BroadcastReceiver receiver;
    final ChatHelper helper;

	ChatEventListener(ChatHelper ch) {
        helper = ch;
        receiver = null;
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // Stays null when the event data is not a single EMMessage, as for offline events whose
        // data is a list; the message-based cases below assume it was set.
        EMMessage message = null;
        if (event.getData() instanceof EMMessage) {
            message = (EMMessage) event.getData();
            Logger.d("DemoHXSDKHelper", "receive the event : " + event.getEvent()
                    + ",id : " + message.getMsgId());
        }

        switch (event.getEvent()) {
            case EventNewMessage:
                boolean foreground = EasyUtils.isAppRunningForeground(helper.appContext);
                // In the background the notifier always runs; in the foreground it runs only while
                // HXGlobalUtils.getHasDone() returns false.
                if (!foreground) {
                    HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                } else {
                    if (!HXGlobalUtils.getHasDone()) {
                        HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                    }
                }
                // group messages for the open chat are not dispatched to listeners
                if (ChatActivity.instance != null && message.getChatType() == EMMessage.ChatType.GroupChat
                        && message.getTo().equals(ChatActivity.instance.getChatUserId())) {
                    // Returning here also skips helper.dispatchEvent at the end, so registered
                    // listeners never see this event.
                    return;
                }

                if (message.getType() == EMMessage.Type.TXT) {
                    String content  = ((TextMessageBody)message.getBody()).getMessage();
                    // Only text bodies recognised as end markers are parsed; a null Account leaves
                    // questionId unchanged and submits nothing. questionId is set before queuing
                    // so ChatHelper.onResult can store it when the result arrives.
                    if(ConsultMessageUtil.isEndMarker(content)){
                        Account account = ConsultMessageUtil.parseMessage(content);
                        if(null != account){
                            helper.questionId = account.name;
                            // account.name becomes the user id and account.avatar the nick
                            // argument of AnswerSubmitRunnable, with code 2.
                            helper.submitInBackground(account.name , account.avatar , 2 );
                        }
                    }
                }
                break;
            case EventOfflineMessage:
                boolean ground = EasyUtils.isAppRunningForeground(helper.appContext);
                // Offline batches reach the notifier only when the app is in the background; in
                // the foreground nothing is shown for them.
                if (!ground) {
                    Logger.d("DemoHXSDKHelper", "received offline messages");
                    // For this event kind the data is a list of messages rather than one
                    // EMMessage.
                    List<EMMessage> messages = (List<EMMessage>) event.getData();
                    HXSDKHelper.getInstance().getNotifier().onNewMesg(messages);
                }
                break;
            case EventNewCMDMessage:
                Logger.d("DemoHXSDKHelper", "收到透传消息");
                EMMessage cmdMessage = message;
                String userName = BaseApplication.getCurrentUser().getUserId();
                String action = ((CmdMessageBody) message.getBody()).action;

                if (!EasyUtils.isAppRunningForeground(helper.appContext)) {}

                // Only commands whose action equals the current user's id, ignoring case, are
                // processed; all others go straight to the dispatch below.
                if (action.equalsIgnoreCase(userName)) {
                    try {
                        // The attribute is read as a string and parsed, e.g. "1001" gives 1001 and
                        // routes to the blog branch, "1000" to the follow branch.
                        int cmdType = Integer.valueOf(cmdMessage.getStringAttribute("cmd_type"));
                        Logger.d("DemoHXSDKHelper", "收到透传消息-cmdType=" + cmdType);
                        if (cmdType == 1001) {
                            int subType = Integer.valueOf(cmdMessage.getStringAttribute("sub_type"));
                            EMNotifier.getInstance(helper.appContext)
                            .notifyOnNewMsg();
                            helper.showBlogNotification(cmdMessage, subType);

                        } else if (cmdType == 1000) {
                            int subType = Integer.valueOf(cmdMessage.getStringAttribute("sub_type"));
                            EMNotifier.getInstance(helper.appContext)
                            .notifyOnNewMsg();
                            helper.showFollowNotification(cmdMessage, subType);

                        } else if (cmdType == 1) {
                            EMNotifier.getInstance(helper.appContext)
                            .notifyOnNewMsg();
                            // Types 1 and 2 both end in saveCommunityReply, which reads cmd_type
                            // again to choose the tip text.
                            helper.saveCommunityReply(cmdMessage);
                        } else if (cmdType == 2) {
                            EMNotifier.getInstance(helper.appContext)
                            .notifyOnNewMsg();
                            helper.saveCommunityReply(cmdMessage);
                        }

                    } catch (EaseMobException e) {
                        // A failed attribute read ends command handling here; the event is still
                        // dispatched below.
                        e.printStackTrace();
                    }
                }
                break;
            case EventDeliveryAck:
                // Delivery and read acknowledgements only set a flag on the message object carried
                // by the event.
                message.setDelivered(true);
                break;
            case EventReadAck:
                message.setAcked(true);
                break;
            default:
                break;
        }

        // Every event that gets this far is forwarded, including kinds the switch does not handle.
        helper.dispatchEvent(event);
    }
}
