/*
 * Stand-in for the chat SDK's conversation (no served package): the messages exchanged with one
 * user or in one group, kept per account by EMChatManager. All messages stay in the store; the
 * loaded ones (getAllMessages) are the newest, and loadMore... loads older ones page by page, as
 * from the SDK's local database. Unread counts the received messages not yet read.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private boolean group;
	private final List<EMMessage> stored = new ArrayList<EMMessage>();
	/** Index in stored of the oldest loaded message. */
	private int firstLoaded;

	EMConversation(String userName, boolean group) {
		this.userName = userName;
		this.group = group;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	void setGroup(boolean group) {
		this.group = group;
	}

	public synchronized void addMessage(EMMessage message) {
		if (findMessage(message.msgId) == null) {
			stored.add(message);
		}
	}

	/** The loaded messages, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(stored.subList(firstLoaded, stored.size()));
	}

	/** How many messages the store holds. */
	public synchronized int getAllMsgCount() {
		return stored.size();
	}

	/** How many messages are loaded. */
	public synchronized int getMsgCount() {
		return stored.size() - firstLoaded;
	}

	public synchronized EMMessage getMessage(int position) {
		return stored.get(firstLoaded + position);
	}

	synchronized EMMessage findMessage(String msgId) {
		for (EMMessage m : stored) {
			if (m.msgId.equals(msgId)) {
				return m;
			}
		}
		return null;
	}

	public synchronized EMMessage getLastMessage() {
		return stored.isEmpty() ? null : stored.get(stored.size() - 1);
	}

	/**
	 * Loads up to pageSize messages older than startMsgId (null: older than the loaded ones) and
	 * returns them, oldest first.
	 */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = firstLoaded;
		if (startMsgId != null) {
			EMMessage start = findMessage(startMsgId);
			end = start == null ? firstLoaded : Math.min(stored.indexOf(start), firstLoaded);
		}
		int begin = Math.max(0, end - pageSize);
		List<EMMessage> page = new ArrayList<EMMessage>(stored.subList(begin, end));
		firstLoaded = Math.min(firstLoaded, begin);
		return page;
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return loadMoreMsgFromDB(startMsgId, pageSize);
	}

	public synchronized void removeMessage(String msgId) {
		EMMessage message = findMessage(msgId);
		if (message != null) {
			if (stored.indexOf(message) < firstLoaded) {
				firstLoaded--;
			}
			stored.remove(message);
		}
	}

	synchronized void clear() {
		stored.clear();
		firstLoaded = 0;
	}

	/** Keeps only the newest message loaded, as after a fresh login. */
	synchronized void unload() {
		firstLoaded = Math.max(0, stored.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage m : stored) {
			if (m.unread) {
				count++;
			}
		}
		return count;
	}

	public synchronized void resetUnreadMsgCount() {
		for (EMMessage m : stored) {
			m.unread = false;
		}
	}

	public void markAllMessagesAsRead() {
		resetUnreadMsgCount();
	}
}
