/*
 * Stand-in for the chat SDK's group change listener (no served package; the name is the one the
 * app imports). EMGroupManager calls it on the main thread when the stand-in server no longer
 * lists the account in a group it had: removed from it, or the group destroyed.
 */
package com.easemob.chat;

public abstract class GroupReomveListener {

	public abstract void onUserRemoved(String groupId, String groupName);

	public abstract void onGroupDestroy(String groupId, String groupName);
}
