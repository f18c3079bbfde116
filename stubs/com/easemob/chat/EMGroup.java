/*
 * Stand-in for the chat SDK's group (no served package): a group the account belongs to on the
 * stand-in server.
 */
package com.easemob.chat;

public class EMGroup {
	private final String groupId;
	private final String groupName;

	EMGroup(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}
}
