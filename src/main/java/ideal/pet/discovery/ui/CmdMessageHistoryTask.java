/*
 * Runs on the UI thread for each new command message that arrives while the history fragment is
 * resumed. When the message targets the current user and carries type 1000 or 1001, it reloads the
 * list from offset 0.
 */
package ideal.pet.discovery.ui;

import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import ideal.pet.BaseApplication;

class CmdMessageHistoryTask implements Runnable {
    private final BlogHistoryFragment fragment;
    private final EMNotifierEvent event;

    CmdMessageHistoryTask(BlogHistoryFragment fragment, EMNotifierEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void run() {
        EMMessage message = (EMMessage) event.getData();
        // 获取消息body
        CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();

        String currentUserName = BaseApplication.getCurrentUser()
                .getUserId();
        // Only commands whose action equals the current user id, ignoring case, are handled.
        if (cmdMsgBody.action.equalsIgnoreCase(currentUserName)) {
            try {
                // cmd_type is parsed as an int. The values 1000 and 1001 match the levels the
                // fragment can open, and they trigger the same reset as a pull-down refresh.
                int noti_type = Integer.valueOf(message
                        .getStringAttribute("cmd_type"));
                if (noti_type == 1001 || noti_type == 1000) {
                    fragment.noMoreData = false;
                    fragment.refreshing = true;
                    fragment.pageIndex = 0;
                    fragment.loadPage(fragment.pageIndex);
                }
            } catch (EaseMobException e) {
                e.printStackTrace();

            }
        }
    }
}
