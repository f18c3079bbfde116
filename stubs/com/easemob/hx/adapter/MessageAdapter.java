/*
 * Stand-in for the chat UI kit's message list adapter (absent demo helper of the chat SDK): the
 * loaded messages of the chat screen's conversation, oldest first, each row built in code (time,
 * avatar, text / picture / voice / location, and the send status). Refreshing takes the
 * conversation's messages anew and sends the outgoing ones still in CREATE status (new, or set
 * back for a resend) through EMChatManager. A failed message's "!" asks the resend listener; a
 * long press asks the chat screen for its message menu; a picture opens the big picture screen
 * (extras "remotepath", "localpath"); a voice message plays. A received picture is shown from its
 * thumbnail, downloaded from the stand-in server on first show.
 */
package com.easemob.hx.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.hx.tools.ImageCache;
import com.easemob.hx.tools.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.pet.chat.ui.ChatActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MessageAdapter extends BaseAdapter {
	private static final long TIME_GAP = 5 * 60 * 1000;

	public interface OnResendClickListenr {
		void resendClick(int position);
	}

	private final ChatActivity activity;
	private final String avatar;
	private final int chatType;
	private final EMConversation conversation;
	private final Set<String> downloading = new HashSet<String>();
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	private List<EMMessage> messages;
	private OnResendClickListenr resendListener;

	public MessageAdapter(ChatActivity activity, String username, String nick, String avatar, int chatType) {
		this.activity = activity;
		this.avatar = avatar;
		this.chatType = chatType;
		conversation = EMChatManager.getInstance().getConversation(username);
		messages = conversation.getAllMessages();
	}

	public void setOnResendClickListener(OnResendClickListenr listener) {
		resendListener = listener;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		messages = conversation.getAllMessages();
		for (EMMessage message : messages) {
			if (message.direct == EMMessage.Direct.SEND && message.status == EMMessage.Status.CREATE) {
				EMChatManager.getInstance().sendMessage(message, new SendCallback());
			}
		}
		super.notifyDataSetChanged();
	}

	/** Redraws the status when a send ends. */
	private final class SendCallback implements EMCallBack {
		@Override
		public void onSuccess() {
			activity.runOnUiThread(MessageAdapter.super::notifyDataSetChanged);
		}

		@Override
		public void onError(int code, String message) {
			activity.runOnUiThread(MessageAdapter.super::notifyDataSetChanged);
		}

		@Override
		public void onProgress(int progress, String status) {
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int dp(int value) {
		return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A new row is built on every call and convertView is ignored, whereas the chat SDK's demo
	 * adapter reuses recycled rows.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = getItem(position);
		boolean sent = message.direct == EMMessage.Direct.SEND;
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(dp(8), dp(4), dp(8), dp(4));
		if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_GAP) {
			TextView time = new TextView(activity);
			time.setText(timeFormat.format(new Date(message.getMsgTime())));
			time.setGravity(Gravity.CENTER);
			row.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (!sent && chatType == 2) {
			TextView from = new TextView(activity);
			from.setText(message.getStringAttribute("nick", message.getFrom()));
			from.setPadding(dp(48), 0, 0, 0);
			row.addView(from);
		}
		LinearLayout line = new LinearLayout(activity);
		line.setOrientation(LinearLayout.HORIZONTAL);
		line.setGravity((sent ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
		row.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View content = content(message);
		content.setOnLongClickListener(v -> {
			activity.showMessageMenu(message.getType().ordinal(), position);
			return true;
		});
		View status = null;
		if (sent && message.status == EMMessage.Status.FAIL) {
			TextView failed = new TextView(activity);
			failed.setText("!");
			failed.setTextColor(Color.RED);
			failed.setPadding(dp(8), 0, dp(8), 0);
			failed.setOnClickListener(v -> {
				if (resendListener != null) {
					resendListener.resendClick(position);
				}
			});
			status = failed;
		} else if (sent && message.status == EMMessage.Status.INPROGRESS) {
			status = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
		}
		if (!sent) {
			line.addView(avatar(message), new LinearLayout.LayoutParams(dp(40), dp(40)));
		}
		if (status != null) {
			line.addView(status);
		}
		line.addView(content);
		if (sent) {
			line.addView(avatar(message), new LinearLayout.LayoutParams(dp(40), dp(40)));
		}
		return row;
	}

	private ImageView avatar(EMMessage message) {
		ImageView view = new ImageView(activity);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String url = message.getStringAttribute("avatarSmall", message.direct == EMMessage.Direct.RECEIVE ? avatar : null);
		if (url != null && url.length() > 0 && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(url, view);
		}
		return view;
	}

	private View content(EMMessage message) {
		TextView text = new TextView(activity);
		text.setPadding(dp(10), dp(8), dp(10), dp(8));
		text.setMaxWidth(dp(240));
		switch (message.getType()) {
		case TXT:
			text.setText(((TextMessageBody) message.getBody()).getMessage());
			return text;
		case IMAGE:
			return picture(message);
		case VOICE:
			text.setText(((VoiceMessageBody) message.getBody()).getLength() + "\"");
			text.setOnClickListener(new VoicePlayClickListener(message, text, activity));
			return text;
		case LOCATION:
			text.setText(((LocationMessageBody) message.getBody()).getAddress());
			return text;
		default:
			text.setText("[" + message.getType() + "]");
			return text;
		}
	}

	private View picture(EMMessage message) {
		final ImageMessageBody body = (ImageMessageBody) message.getBody();
		ImageView view = new ImageView(activity);
		view.setAdjustViewBounds(true);
		view.setMaxWidth(dp(120));
		view.setMaxHeight(dp(120));
		view.setMinimumWidth(dp(60));
		view.setMinimumHeight(dp(60));
		view.setBackgroundColor(Color.LTGRAY);
		String thumbnail = ImageUtils.getThumbnailImagePath(body.getLocalUrl());
		String shown = new File(body.getLocalUrl()).exists() ? body.getLocalUrl() : new File(thumbnail).exists() ? thumbnail : null;
		if (shown != null) {
			Bitmap bitmap = ImageCache.getInstance().get(shown);
			if (bitmap == null) {
				bitmap = com.easemob.util.ImageUtils.decodeScaleImage(shown, dp(120), dp(120));
				if (bitmap != null) {
					ImageCache.getInstance().put(shown, bitmap);
				}
			}
			view.setImageBitmap(bitmap);
		} else if (body.getRemoteUrl() != null) {
			downloadThumbnail(body.getRemoteUrl(), thumbnail);
		}
		view.setOnClickListener(v -> activity.startActivity(new Intent().setClassName(activity, "ideal.pet.chat.ui.ShowBigImage")
				.putExtra("remotepath", body.getRemoteUrl()).putExtra("localpath", body.getLocalUrl())));
		return view;
	}

	private void downloadThumbnail(final String remoteUrl, final String path) {
		synchronized (downloading) {
			if (!downloading.add(path)) {
				return;
			}
		}
		new Thread(() -> new HttpFileManager(activity).downloadFile(remoteUrl, path, null, new CloudOperationCallback() {
			@Override
			public void onSuccess(String result) {
				activity.runOnUiThread(MessageAdapter.super::notifyDataSetChanged);
			}

			@Override
			public void onError(String error) {
				synchronized (downloading) {
					downloading.remove(path);
				}
			}

			@Override
			public void onProgress(int progress) {
			}
		}), "chat-thumbnail").start();
	}
}
