/*
 * Long-pressing a row opens the delete popup for that position; returning true consumes the press,
 * so no item click follows.
 */
package ideal.pet.chat.ui;

import android.view.View;
import android.widget.AdapterView;

class ConversationLongClickListener implements AdapterView.OnItemLongClickListener {
	final ChatAllHistoryActivity activity;
	
	ConversationLongClickListener(ChatAllHistoryActivity chatAllHistoryActivity) {
		activity = chatAllHistoryActivity;
	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.showDeleteMenu(position);
		return true;
	}
}
