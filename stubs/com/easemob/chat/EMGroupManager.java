/*
 * Stand-in for the chat SDK's group manager (no served package): the groups the account belongs to
 * on the stand-in server (loaded at loadAllGroups and brought up to date by every fetch of
 * EMChatManager), and the listeners that hear, on the main thread, that the account was removed
 * from a group or that a group was destroyed.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private final List<GroupReomveListener> listeners = new ArrayList<GroupReomveListener>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() throws EaseMobException {
		JSONObject answer = RelayClient.post("/groups", EMChatManager.getInstance().token(), new JSONObject());
		update(answer.optJSONArray("groups"), null, null, 0);
	}

	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	public synchronized void addGroupChangeListener(GroupReomveListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeGroupChangeListener(GroupReomveListener listener) {
		listeners.remove(listener);
	}

	synchronized void clear() {
		groups.clear();
	}

	synchronized JSONArray knownIds() {
		return new JSONArray(groups.keySet());
	}

	/**
	 * Takes the server's list of the account's groups; each group the server reports gone is
	 * told to the listeners (on the main thread, while the session lasts).
	 */
	void update(JSONArray current, JSONArray gone, EMChatManager manager, int session) {
		final List<GroupReomveListener> heard;
		synchronized (this) {
			groups.clear();
			for (int i = 0; current != null && i < current.length(); i++) {
				JSONObject group = current.optJSONObject(i);
				groups.put(group.optString("groupId"), new EMGroup(group.optString("groupId"), group.optString("groupName")));
			}
			heard = new ArrayList<GroupReomveListener>(listeners);
		}
		for (int i = 0; gone != null && i < gone.length(); i++) {
			final JSONObject group = gone.optJSONObject(i);
			manager.runOnMain(session, () -> {
				for (GroupReomveListener listener : heard) {
					if (group.optBoolean("destroyed")) {
						listener.onGroupDestroy(group.optString("groupId"), group.optString("groupName"));
					} else {
						listener.onUserRemoved(group.optString("groupId"), group.optString("groupName"));
					}
				}
			});
		}
	}
}
