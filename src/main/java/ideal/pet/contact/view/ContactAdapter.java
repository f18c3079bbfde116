/*
 * Builds the contact list rows from a ContactItem list that updateList can swap out. Each row gets
 * the contact's name and, at the start of each run of equal index letters, a letter header above
 * the name.
 */
package ideal.pet.contact.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ideal.pet.entity.ContactItem;

import java.util.List;

/**
 * One row per contact: its name, under the index letter where a new letter begins.
 */
public class ContactAdapter extends BaseAdapter {
	private final Context context;
	private List<ContactItem> contacts;

	public ContactAdapter(Context context, List<ContactItem> contacts) {
		this.context = context;
		this.contacts = contacts;
	}

	/** Shows this list from now on (the filtered contacts). */
	public void updateList(List<ContactItem> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	public int getCount() {
		return contacts.size();
	}

	public ContactItem getItem(int position) {
		return contacts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a fresh row on every call; convertView is never reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactItem contact = contacts.get(position);
		// 8 density-independent pixels in pixels; at density 2.0 the padding is 16.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		// A header appears once per letter only if the list is sorted by letter, as
		// PinyinComparator orders it; an unsorted list can repeat a letter.
		if (position == 0 || !contact.getSortLetters().equals(contacts.get(position - 1).getSortLetters())) {
			TextView letter = new TextView(context);
			letter.setText(contact.getSortLetters());
			letter.setBackgroundColor(Color.LTGRAY);
			letter.setPadding(padding, 0, padding, 0);
			row.addView(letter);
		}
		TextView name = new TextView(context);
		name.setText(contact.getName());
		name.setPadding(padding, padding, padding, padding);
		row.addView(name);
		return row;
	}
}
