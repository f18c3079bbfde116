package ideal.pet.contact.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the contact list by the text typed into its filter box.
 */
class FilterWatcher implements TextWatcher {
	final ContactFragment fragment;

	FilterWatcher(ContactFragment contactFragment) {
		fragment = contactFragment;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		fragment.filterContacts(s.toString());
	}

	public void afterTextChanged(Editable s) {
	}
}
