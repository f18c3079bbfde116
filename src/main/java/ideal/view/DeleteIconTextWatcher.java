/*
 * Only afterTextChanged does anything. It runs once the edit is already in the text, so
 * updateDeleteIcon sees the new content; the other two callbacks are required by TextWatcher and
 * left empty.
 */
package ideal.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Switches WithDelEditText's right-hand icon between empty and non-empty after each edit.
 */
class DeleteIconTextWatcher implements TextWatcher {

	final WithDelEditText editText;

	DeleteIconTextWatcher(WithDelEditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		editText.updateDeleteIcon();
	}
}
