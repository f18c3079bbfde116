/*
 * Replaces the base new-message handling. Silent messages produce nothing. Every other message
 * gets sendNotification, with true as the second argument when the app is in the foreground and
 * false in the background, and is always followed by vibration and tone.
 */
package ideal.pet;

import com.easemob.applib.model.HXNotifier;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;

import ideal.util.Logger;

class ChatNotifier extends HXNotifier {
    final ChatHelper helper;

    ChatNotifier(ChatHelper ch) {
        helper = ch;
    }

    @Override
    public synchronized void onNewMsg(EMMessage message) {
        if (!EMChatManager.getInstance().isSlientMessage(message)) {
            String chatUsename = null;
            if (message.getChatType() == EMMessage.ChatType.Chat) {
                chatUsename = message.getFrom();
            }

            if (!EasyUtils.isAppRunningForeground(appContext)) {
                Logger.d("DemoHXSDKHelper", "app is running in backgroud");
                sendNotification(message, false);
            } else {
                sendNotification(message, true);
            }
            viberateAndPlayTone(message);
        }
    }


}
