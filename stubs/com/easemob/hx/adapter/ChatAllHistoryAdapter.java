/*
 * Stand-in for the chat UI kit's conversation list adapter (absent demo helper of the chat SDK):
 * one row per conversation, built in code: avatar, name (the group's, else the peer's nick from
 * the last message, else the user name), the last message, its time and the unread count.
 */
package com.easemob.hx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

	public ChatAllHistoryAdapter(Context context, int resource, List<EMConversation> conversations) {
		super(context, resource, conversations);
	}

	private int dp(int value) {
		return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * This stub ignores convertView and builds a fresh row on every call, whereas the chat SDK's
	 * demo adapter reuses the recycled row it is given.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		EMConversation conversation = getItem(position);
		EMMessage last = conversation.getLastMessage();
		boolean mine = last != null && last.getFrom() != null && last.getFrom().equals(EMChatManager.getInstance().getCurrentUser());

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(10), dp(8), dp(10), dp(8));

		ImageView avatar = new ImageView(context);
		avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String url = last == null ? null : last.getStringAttribute(mine ? "to_avatarSmall" : "avatarSmall", null);
		if (url != null && url.length() > 0 && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(url, avatar);
		}
		row.addView(avatar, new LinearLayout.LayoutParams(dp(44), dp(44)));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(dp(10), 0, dp(10), 0);
		TextView name = new TextView(context);
		EMGroup group = conversation.isGroup() ? EMGroupManager.getInstance().getGroup(conversation.getUserName()) : null;
		name.setText(group != null ? group.getGroupName() : last == null ? conversation.getUserName()
				: last.getStringAttribute(mine ? "to_nick" : "nick", conversation.getUserName()));
		texts.addView(name);
		TextView message = new TextView(context);
		message.setSingleLine(true);
		message.setText(last == null ? "" : digest(last));
		texts.addView(message);
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout side = new LinearLayout(context);
		side.setOrientation(LinearLayout.VERTICAL);
		side.setGravity(Gravity.END);
		TextView time = new TextView(context);
		time.setText(last == null ? "" : timeFormat.format(new Date(last.getMsgTime())));
		side.addView(time);
		TextView unread = new TextView(context);
		int count = conversation.getUnreadMsgCount();
		unread.setText(String.valueOf(count));
		unread.setTextColor(Color.WHITE);
		unread.setBackgroundColor(Color.RED);
		unread.setPadding(dp(5), 0, dp(5), 0);
		unread.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		side.addView(unread);
		row.addView(side);
		return row;
	}

	private static String digest(EMMessage message) {
		switch (message.getType()) {
		case TXT:
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case LOCATION:
			return "[位置] " + ((LocationMessageBody) message.getBody()).getAddress();
		default:
			return "[" + message.getType() + "]";
		}
	}
}
