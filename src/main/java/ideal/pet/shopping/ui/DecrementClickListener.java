/*
 * Lowers the quantity typed in an edit box by one without going below 1, and keeps the cursor at
 * the end of the text.
 */
package ideal.pet.shopping.ui;

import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;

class DecrementClickListener implements View.OnClickListener {

    final ShoppingCartActivity activity;

    final AppCompatEditText editText;

    DecrementClickListener(ShoppingCartActivity activity, AppCompatEditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        String text = editText.getText().toString();
        int value;
        // Empty input is reset to 1; otherwise the text is parsed, so "5" becomes "4", and "1"
        // becomes 0 and is clamped back to "1".
        if (!TextUtils.isEmpty(text)) {
            value = Integer.valueOf(text);
            value--;
            if (value < 1) {
                value = 1;
            }
            editText.setText(String.valueOf(value));
            editText.setSelection(editText.length());
        } else {
            editText.setText("1");
            editText.setSelection(editText.length());
        }
    }
}
