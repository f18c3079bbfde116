/*
 * Opens the chat screen for a tapped conversation and fills in the intent extras that screen
 * reads. A conversation with the current user only shows a toast. A group gets chatType 2 and
 * groupId. A single chat gets userId plus a nick and small avatar, taken from the last message's
 * attributes. For official_0 they come from a fixed string, and for other names containing
 * official they come from the doctor list.
 */
package ideal.pet.chat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.ConsultMessageUtil;
import ideal.pet.model.CommunityItem;
import ideal.util.ToastHelper;

import java.util.ArrayList;

class ConversationItemClickListener implements AdapterView.OnItemClickListener {
	final String fallbackText;
	final ChatAllHistoryActivity activity;
	
	ConversationItemClickListener(ChatAllHistoryActivity chatAllHistoryActivity, String str) {
		activity = chatAllHistoryActivity;
		fallbackText = str;
	}
	
	/**
	 * 进入聊天页面
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EMConversation conversation = activity.adapter.getItem(position);
		String username = conversation.getUserName();
		// Compared with the current user's id; fallbackText holds the toast for this case.
		if(username.equals(BaseApplication.getCurrentUser().getUserId()))
			ToastHelper.showToast(activity.getApplicationContext(), fallbackText);
		else {
			// 进入聊天页面
			Intent intent = new Intent(activity.getApplicationContext(), ChatActivity.class);

			if(conversation.isGroup()) {
				// 群聊消息,进入群聊
				intent.putExtra("chatType", 2);
				intent.putExtra("groupId", username);
			} else {
				// Names containing official are resolved locally instead of from message
				// attributes.
				if(!conversation.getUserName().contains("official")){
					// Get nick and avatarImage from message
					EMMessage message = conversation.getLastMessage();
					// If the current user sent the last message, the other side's details are in
					// the to_ attributes, otherwise in the sender's own. If reading nick throws,
					// avatarSmall is skipped too and the chat opens without either.
					if(message.getFrom().equalsIgnoreCase(BaseApplication.getCurrentUser().getUserId()))
						try {
							intent.putExtra("nick", message.getStringAttribute("to_nick"));
							intent.putExtra("avatarSmall", message.getStringAttribute("to_avatarSmall"));
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					else{
						try {
							intent.putExtra("nick", message.getStringAttribute("nick"));
							intent.putExtra("avatarSmall", message.getStringAttribute("avatarSmall"));
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				} else {
					if(conversation.getUserName().equalsIgnoreCase("official_0")){
						intent.putExtra("nick", activity.getResources().getString(R.string.menwoo_offical_customservice));
						intent.putExtra("avatarSmall", "");
					} else{
						ArrayList<CommunityItem> doctorList = ConsultMessageUtil.loadDoctorList(activity);
						// A loaded list with no matching userName sets neither extra; only a null
						// list falls back to the fixed name.
						if(doctorList != null){
							for(int i = 0; i < doctorList.size(); i ++){
								CommunityItem item = doctorList.get(i);
								if(item.userName.equalsIgnoreCase(conversation.getUserName())){
									intent.putExtra("nick", item.nick);
									intent.putExtra("avatarSmall", item.avatarSmall);
									break;
								}
							}
						}else{
							intent.putExtra("nick", activity.getResources().getString(R.string.pet_treat_house));
							intent.putExtra("avatarSmall", "");
						}
					}
				}
				
				// it is single chat
				intent.putExtra("userId", username);
			}
			activity.startActivity(intent);
		}
	}
}
