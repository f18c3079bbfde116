/*
 * Checks each edit after it lands. Empty text is allowed so the field can be cleared and retyped,
 * while a value below 1, such as "0" or "00", is replaced.
 */
package ideal.pet.shopping.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the cart quantity box at 1 or more: a typed "0" becomes "1", with the cursor at the end.
 */
class QuantityTextWatcher implements TextWatcher {

    final ShoppingCartActivity activity;
    final EditText editText;

    QuantityTextWatcher(ShoppingCartActivity activity, EditText editText) {
        this.activity = activity;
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
        String text = s.toString();
        if (!TextUtils.isEmpty(text) && Integer.parseInt(text) < 1) {
            // setText fires this watcher again, but "1" passes the check, so the loop stops after
            // one round.
            editText.setText("1");
            // Moves the cursor after the new text, to position 1.
            editText.setSelection(editText.length());
        }
    }
}
