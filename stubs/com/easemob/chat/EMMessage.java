/*
 * Stand-in for the chat SDK's message (no served package): type, body, sender, receiver (a user or
 * a group id), time, attributes, status of a send, and whether a received message is unread.
 * Messages travel to the stand-in server as JSON (see EMChatManager).
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private final Type type;
	public volatile Status status = Status.CREATE;
	public final Direct direct;
	String msgId;
	String from;
	String to;
	long msgTime;
	ChatType chatType = ChatType.Chat;
	MessageBody body;
	JSONObject attributes = new JSONObject();
	boolean unread;
	boolean delivered;
	boolean acked;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.msgId = UUID.randomUUID().toString();
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** The receiver: a user name, or the group id of a group message. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void setAttribute(String name, String value) {
		put(name, value);
	}

	public void setAttribute(String name, int value) {
		put(name, value);
	}

	public void setAttribute(String name, JSONObject value) {
		put(name, value);
	}

	private void put(String name, Object value) {
		try {
			attributes.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(name, e);
		}
	}

	/** The attribute as text; a missing one throws. */
	public String getStringAttribute(String name) throws EaseMobException {
		try {
			return attributes.getString(name);
		} catch (JSONException e) {
			throw new EaseMobException(EMChatManager.ATTRIBUTE_NOT_FOUND, "attribute " + name + " not found");
		}
	}

	/** The attribute as text, or the default when it is missing. */
	public String getStringAttribute(String name, String otherwise) {
		return attributes.has(name) ? attributes.optString(name) : otherwise;
	}

	public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}

	public void setAcked(boolean acked) {
		this.acked = acked;
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("msgId", msgId).put("from", from).put("to", to).put("time", msgTime)
				.put("type", type.name()).put("chatType", chatType.name()).put("attributes", attributes)
				.put("body", body.toJson());
	}

	/** A message received from the stand-in server. */
	static EMMessage fromJson(JSONObject json) {
		EMMessage message = new EMMessage(Type.valueOf(json.optString("type")), Direct.RECEIVE);
		message.msgId = json.optString("msgId");
		message.from = json.optString("from");
		message.to = json.optString("to");
		message.msgTime = json.optLong("time");
		message.chatType = ChatType.valueOf(json.optString("chatType", ChatType.Chat.name()));
		JSONObject attributes = json.optJSONObject("attributes");
		message.attributes = attributes != null ? attributes : new JSONObject();
		message.body = MessageBody.fromJson(message.type, json.optJSONObject("body"));
		message.unread = true;
		message.status = Status.SUCCESS;
		return message;
	}
}
