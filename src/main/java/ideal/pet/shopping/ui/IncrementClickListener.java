/*
 * Raises the quantity in an edit box by one, with no upper bound, and moves the cursor to the end
 * of the new text.
 */
package ideal.pet.shopping.ui;

import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;

class IncrementClickListener implements View.OnClickListener {

    final ShoppingCartActivity activity;

    final AppCompatEditText editText;

    IncrementClickListener(ShoppingCartActivity activity, AppCompatEditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        String text = editText.getText().toString();
        // Empty text starts at 1 rather than going from 0 to 1; otherwise "3" is parsed and shown
        // as "4".
        if (!TextUtils.isEmpty(text)) {
            int value = Integer.valueOf(text);
            value++;
            editText.setText(String.valueOf(value));
            editText.setSelection(editText.length());
        } else {
            editText.setText("1");
            editText.setSelection(editText.length());
        }
    }
}
