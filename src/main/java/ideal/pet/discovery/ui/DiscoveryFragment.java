/*
 * Acts as the menu of the discovery screen: each button opens another activity. Buttons tied to
 * the user's own data go through startIntent, which sends logged-out users to the login screen
 * instead. onResume keeps two markers in step with outside state. The new-notification banner
 * follows NotiManager's viewed flag and list, and the unread-chat marker follows EMChatManager's
 * unread count. The viewed flag is set when NotiBlogActivity pauses and is consumed here, so the
 * banner hides once after the user has seen the notifications.
 */
package ideal.pet.discovery.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;
import com.easemob.chat.EMChatManager;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.chat.ui.ChatAllHistoryActivity;
import ideal.pet.contact.ui.LocationUserActivity;
import ideal.pet.contact.ui.SearchUserActivity;
import ideal.pet.personal.ui.FriendsActivity;
import ideal.pet.core.NotiManager;

public class DiscoveryFragment extends Fragment implements View.OnClickListener {
    private Button weiboButton;
    private RelativeLayout chatHistoryLayout;
    private Button nearUserButton;
    private Button searchUserButton;
    private Button tuhaoButton;
    private Button pointsButton;
    private Button friendButton;
    private LinearLayout newMsgLayout;

    private TextView unreadMsgView;

    /**
     * With needLogin true and no session, only the login screen starts and the original intent is
     * dropped, so the user taps again after logging in. With needLogin false the session is not
     * checked.
     */
    private void startIntent(Intent intent, boolean needLogin) {
        if (needLogin) {
            if (SessionManager.getInstance(getActivity()).isLoggedIn()) {
                startActivity(intent);
            } else {
                Intent loginIntent = new Intent(getActivity(), UserLoginActivity.class);
                startActivity(loginIntent);
            }
        } else {
            startActivity(intent);
        }
    }

    /**
     * Every field must be found here before bindClickListeners runs, because that method
     * dereferences each one.
     */
    private void initViews(View rootView) {
        weiboButton = (Button) rootView.findViewById(R.id.discovery_layout_weibo);
        chatHistoryLayout = (RelativeLayout) rootView.findViewById(R.id.discovery_layout_chat_history_layout);
        nearUserButton = (Button) rootView.findViewById(R.id.discovery_layout_near_user);
        searchUserButton = (Button) rootView.findViewById(R.id.discovery_layout_search_user);
        tuhaoButton = (Button) rootView.findViewById(R.id.discovery_layout_tuhao);
        pointsButton = (Button) rootView.findViewById(R.id.discovery_layout_points);
        newMsgLayout = (LinearLayout) rootView.findViewById(R.id.discovery_layout_new_msg);
        friendButton = (Button) rootView.findViewById(R.id.discovery_layout_friend);
        unreadMsgView = (TextView) rootView.findViewById(R.id.unread_msg_tv);
    }

    /**
     * All eight views found above except unreadMsgView send their clicks to onClick.
     */
    private void bindClickListeners() {
        weiboButton.setOnClickListener(this);
        chatHistoryLayout.setOnClickListener(this);
        nearUserButton.setOnClickListener(this);
        tuhaoButton.setOnClickListener(this);
        pointsButton.setOnClickListener(this);
        newMsgLayout.setOnClickListener(this);
        friendButton.setOnClickListener(this);
        searchUserButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent on each call, so the fields always point at the latest tree.
        View rootView = inflater.inflate(R.layout.fragment_discovery_new, null);
        initViews(rootView);
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.discovery_layout_interrogation:
                // 兽医门诊
                setNewMsgVisible(false); // 隐藏新消息提示
                // Opens ChatActivity with a fixed nick, userId "0" and treatment extras, using the
                // current user's avatar as treatmentPic.
                intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("nick", "宠物医疗室");
                intent.putExtra("avatarSmall", "");
                intent.putExtra("userId", "0");
                intent.putExtra("treatmentDetail", "问诊id：pet20150703,小狗不吃东西，还拉稀流鼻涕");
                intent.putExtra("treatmentPic", BaseApplication.getCurrentUser().getAvatar());
                startActivity(intent);
                break;
            case R.id.discovery_layout_new_msg:
                // 去查看新消息
                setNewMsgVisible(false);
                intent = new Intent(getActivity(), NotiBlogActivity.class);
                startActivity(intent);
                break;
            case R.id.discovery_layout_weibo:
                intent = new Intent(getActivity(), BlogActivity.class);
                startActivity(intent);
                break;
            case R.id.discovery_layout_chat_history_layout:

                intent = new Intent(getActivity(), ChatAllHistoryActivity.class);
                startActivity(intent);
                break;
            // Friends, nearby users, search and both points screens require login. Blog, chat
            // history and the notification screen open for anyone.
            case R.id.discovery_layout_friend:
                intent = new Intent(getActivity(), FriendsActivity.class);
                startIntent(intent, true);
                break;
            case R.id.discovery_layout_near_user:
                intent = new Intent(getActivity(), LocationUserActivity.class);
                startIntent(intent, true);
                break;
            case R.id.discovery_layout_search_user:
                intent = new Intent(getActivity(), SearchUserActivity.class);
                startIntent(intent, true);
                break;
            // tuhao and points open the same PointsActivity and differ only in points_type, 1 and
            // 0.
            case R.id.discovery_layout_tuhao:
                intent = new Intent(getActivity(), PointsActivity.class);
                intent.putExtra("points_type", 1);
                startIntent(intent, true);
                break;
            case R.id.discovery_layout_points:
                intent = new Intent(getActivity(), PointsActivity.class);
                intent.putExtra("points_type", 0);
                startIntent(intent, true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the flag is set, it is cleared and the banner hidden, even when notifications remain.
        // If the flag is unset and the list is non-empty, the banner shows. If the flag is unset
        // and the list is empty, visibility stays as it was.
        if (NotiManager.isViewed()) {
            NotiManager.setViewed(false);
            newMsgLayout.setVisibility(View.GONE);
        } else if (NotiManager.getNotiList().size() > 0) {
            newMsgLayout.setVisibility(View.VISIBLE);
        }
        // Rechecked on every resume so the marker reflects chats read elsewhere, and a count of
        // zero hides it.
        if (getUnreadMsgCount() > 0) {
            setUnreadVisible(true);
        } else {
            setUnreadVisible(false);
        }
    }

    public int getUnreadMsgCount() {
        // Asked fresh from EMChatManager on each call, with nothing cached here.
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }

    public void setUnreadVisible(boolean vis) {
        if (vis) {
            unreadMsgView.setVisibility(View.VISIBLE);
        } else {
            unreadMsgView.setVisibility(View.GONE);
        }
    }

    public void setNewMsgVisible(boolean vis) {
        if (vis) {
            newMsgLayout.setVisibility(View.VISIBLE);
        } else {
            newMsgLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }
}
