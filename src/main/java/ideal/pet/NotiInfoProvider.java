/*
 * Tells the SDK notifier how to present a new message: the small icon, the status-bar text and the
 * intent opened on tap. Returning null from the title and latest-text methods leaves those to the
 * notifier. Senders whose id contains official are named from resources or from the doctor list
 * loaded by ConsultMessageUtil. Other senders use the message's nick attribute, falling back to
 * the sender id. getDisplayedText and getLaunchIntent repeat the same sender lookup, so a change
 * to one needs the same change in the other.
 */
package ideal.pet;

import android.content.Intent;
import android.content.res.Resources;

import com.easemob.applib.model.HXNotifier;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.api.ConsultMessageUtil;
import ideal.pet.api.SdCardUtil;
import ideal.pet.model.CommunityItem;
import ideal.util.Logger;

import java.util.ArrayList;

class NotiInfoProvider implements HXNotifier.HXNotificationInfoProvider {
    final ChatHelper helper;

    NotiInfoProvider(ChatHelper ch) {
        helper = ch;
    }

    @Override
    public String getTitle(EMMessage eMMessage) {
        // 修改标题,这里使用默认
        return null;
    }

    @Override
    public int getSmallIcon(EMMessage eMMessage) {
        // 设置小图标
        return R.drawable.menwoo_notification;
    }

    @Override
    public String getDisplayedText(EMMessage eMMessage) {
        // 设置状态栏的消息提示，可以根据message的类型做相应提示
        Logger.d("DemoHXSDKHelper", "DemoHXSDKHelper--" + "getDisplayedText");
        String ticker = SdCardUtil.getMessageText(eMMessage, helper.appContext);
        if (eMMessage.getType() == EMMessage.Type.TXT) {
            // Replaces bracketed runs of two or three characters with the literal tag, e.g. "hi
            // [ab]" becomes "hi " followed by that tag.
            ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
        }

        String title = "";
        if (!eMMessage.getFrom().contains("official")) {
            // If reading nick fails, empflag stays empty and the sender id is used, e.g. sender u1
            // with text hi gives "u1: hi".
            String empflag = "";
            try {
                empflag = eMMessage.getStringAttribute("nick");
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
            if (empflag.isEmpty() || empflag == "") {
                title = eMMessage.getFrom() + ": " + ticker;
            } else {
                title = empflag + ": " + ticker;
            }
        } else {
            Resources localResources = helper.appContext.getResources();
            // Default name for official senders not found in the doctor list; official_0 gets the
            // customer-service string instead.
            String nick = localResources.getString(R.string.pet_treat_house);
            ArrayList<CommunityItem> listCommunityItem = null;
            if (eMMessage.getFrom().equalsIgnoreCase("official_0")) {
                nick = helper.appContext.getResources().getString(R.string.menwoo_offical_customservice);
            } else {
                listCommunityItem = ConsultMessageUtil.loadDoctorList(helper.appContext);
                if (listCommunityItem != null) {
                    // Linear scan comparing user names without regard to case; the first match
                    // wins, and no match keeps the default name.
                    for (int i = 0; i < listCommunityItem.size(); i++) {
                        CommunityItem answer = listCommunityItem.get(i);
                        String username = answer.userName;
                        if (username.equalsIgnoreCase(eMMessage.getFrom())) {
                            nick = answer.nick;
                            break;
                        }
                    }
                }
            }
            title = nick + ": " + ticker;
        }
        return title;
    }

    @Override
    public String getLatestText(EMMessage eMMessage, int fromUsersNum, int messageNum) {
        return null;
    }

    @Override
    public Intent getLaunchIntent(EMMessage message) {
        // 设置点击通知栏跳转事件
        Logger.d("DemoHXSDKHelper", "DemoHXSDKHelper--" + "getLaunchIntent");
        // A tap always opens ChatActivity; the extras decide which conversation it shows.
        Intent intent = new Intent(helper.appContext, ChatActivity.class);

        //用来修改自定义跳转
        if (message.getChatType() == EMMessage.ChatType.Chat) { // single chat message
            intent.putExtra("userId", message.getFrom());
            try {
                if (!message.getFrom().contains("official")) {
                    intent.putExtra("nick", message.getStringAttribute("nick"));
                    intent.putExtra("avatarSmall", message.getStringAttribute("avatarSmall"));
                } else {
                    if (message.getFrom().equalsIgnoreCase("official_0")) {
                        intent.putExtra("nick", helper.appContext.getString(R.string.menwoo_offical_customservice));
                        intent.putExtra("avatarSmall", message.getStringAttribute("avatarSmall"));
                    } else {
                        // When the list loads but has no matching user name, no nick or avatar
                        // extras are added; the default name is used only when the list is null.
                        ArrayList<CommunityItem> listCommunityItem = ConsultMessageUtil.loadDoctorList(helper.appContext);
                        if (listCommunityItem != null) {
                            for (int i = 0; i < listCommunityItem.size(); i++) {
                                CommunityItem answer = listCommunityItem.get(i);
                                String username = answer.userName;
                                if (username.equalsIgnoreCase(message.getFrom())) {
                                    intent.putExtra("nick", (answer.nick));
                                    intent.putExtra("avatarSmall", (answer.avatarSmall));
                                    break;
                                }
                            }
                        } else {
                            intent.putExtra("nick", helper.appContext.getString(R.string.pet_treat_house));
                            intent.putExtra("avatarSmall", message.getStringAttribute("avatarSmall"));
                        }
                    }
                }
            } catch (EaseMobException e) {
                // A failed attribute read stops adding extras at that point, but chatType is still
                // set below.
                e.printStackTrace();
            }
            // ChatActivity receives chatType 1 with userId for single chats, and 2 with groupId
            // for group chats.
            intent.putExtra("chatType", 1);
        } else { // group chat message
            // message.getTo()为群聊id
            intent.putExtra("groupId", message.getTo());
            intent.putExtra("chatType", 2);
        }
        return intent;
    }
}
