/*
 * Reacts only after each edit, and looks the search button up on the activity every time.
 */
package ideal.pet.service;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import ideal.pet.R;

/**
 * The article search button is enabled only while the search box holds text.
 */
class SearchTextWatcher implements TextWatcher {
	final ArticleActivity activity;

	SearchTextWatcher(ArticleActivity articleactivity) {
		activity = articleactivity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimming first means a box holding only spaces also leaves the button disabled.
		activity.findViewById(R.id.search_btn).setEnabled(!TextUtils.isEmpty(s.toString().trim()));
	}
}
