/*
 * UI-thread handler for command messages in BlogNotificationFragment. When the action matches the
 * current user id and cmd_type is 1000 or 1001, it refills the fragment's list from ConsultManager
 * sessions, redraws it and toggles the empty view.
 */
package ideal.pet.discovery.ui;

import android.view.View;

import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import ideal.pet.BaseApplication;
import ideal.pet.api.ConsultManager;

class CmdMessageRefreshTask implements Runnable {
    private final BlogNotificationFragment fragment;
    private final EMNotifierEvent event;

    CmdMessageRefreshTask(BlogNotificationFragment fragment, EMNotifierEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void run() {
        EMMessage message = (EMMessage) event.getData();
        // 获取消息body
        CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();

        String currentUserName = BaseApplication.getCurrentUser().getUserId();
        // The action is matched against the signed-in user's id, ignoring case; all other commands
        // are ignored.
        if (cmdMsgBody.action.equalsIgnoreCase(currentUserName)) {
            try {
                int noti_type = Integer.valueOf(message.getStringAttribute("cmd_type"));
                if (noti_type == 1001 || noti_type == 1000) {
                    // Clearing before the refill makes the list mirror getSessions exactly,
                    // instead of growing with each message.
                    fragment.blogItems.clear();
                    fragment.blogItems.addAll(ConsultManager.getInstance(fragment.activity).getSessions());
                    fragment.adapter.notifyDataSetChanged();

                    if (fragment.blogItems.isEmpty()) {
                        fragment.emptyView.setVisibility(View.VISIBLE);
                    } else {
                        fragment.emptyView.setVisibility(View.GONE);
                    }
                }
            } catch (EaseMobException e) {
                e.printStackTrace();

            }
        }
    }
}
