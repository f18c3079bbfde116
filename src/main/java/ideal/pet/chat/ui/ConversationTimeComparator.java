/*
 * Orders conversations by the time of their last message, newest first.
 */
package ideal.pet.chat.ui;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.Comparator;

/**
 * 根据会话最后一条消息的时间排序，新的在前
 * 
 */
class ConversationTimeComparator implements Comparator {
	final ChatAllHistoryActivity activity;
	
	ConversationTimeComparator(ChatAllHistoryActivity chatAllHistoryActivity) {
		activity = chatAllHistoryActivity;
	}
	/**
	 * Returns 1 when con2 is newer, which puts con2 first: con1 at 100 and con2 at 200 gives 1, so
	 * con2 sorts ahead. Both conversations need a last message.
	 */
	public int compareByTime(EMConversation con1, EMConversation con2) {
		EMMessage con2LastMessage = con2.getLastMessage();
		EMMessage con1LastMessage = con1.getLastMessage();
		if(con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
			return 0;
		} else if(con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
			return 1;
		} else {
			return -1;
		}
	}
	
	public int compare(Object lhs, Object rhs) {
		return compareByTime((EMConversation)lhs, (EMConversation)rhs);
	}
}
