/*
 * Caps what the user types for points or balance on the order screen. After each edit it reads the
 * field, and when the value is above what the account allows, it rewrites the text to the cap. The
 * inputType given at construction picks the rule: 1 means a whole-number points limit, and any
 * other value means a decimal balance limit.
 */
package ideal.pet.shopping.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

class InputLimitWatcher implements TextWatcher {

    final ShoppingCommitOrderActivity activity;
    final EditText editText;

    final int inputType;

    InputLimitWatcher(ShoppingCommitOrderActivity activity, EditText editText, int inputType) {
        this.activity = activity;
        this.editText = editText;
        this.inputType = inputType;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Text is read from the field, not from editable; each setText below runs this method
        // again with the rewritten text.
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            if (inputType == 1) {
                // The points cap is the smaller of the order's maximum points and the user's
                // points, so a maximum of 500 with 320 held gives 320, and typing 400 becomes
                // "320".
                int limit = Math.min(activity.orderInfo.setting.orderMaxIntegral, Integer.parseInt(activity.orderInfo.userAccount.payPoints));
                int value = Integer.parseInt(text);
                if (value > limit) {
                    editText.setText(String.valueOf(limit));
                    editText.setSelection(editText.length());
                }
            } else {
                // keep at most two decimal places
                if (text.toString().contains(".")) {
                    String s1 = text.substring(text.toString().indexOf(".") + 1);
                    int length = s1.length();
                    if (length > 2) {
                        // Cuts the text to two digits after the point, so "12.345" becomes
                        // "12.34".
                        text = text.substring(0, text.indexOf(".") + 3);
                        editText.setText(String.valueOf(text));
                        editText.setSelection(editText.length());
                    }
                }
                // A lone "." is left as it is, because parsing it as a double would throw.
                if (".".equals(text)) {
                    return;
                }
                // Above the balance, the field is set to the double's string form, so a balance of
                // "50" shows "50.0".
                double limit = Double.parseDouble(activity.orderInfo.userAccount.userMoney);
                double value = Double.parseDouble(text);
                if (value > limit) {
                    editText.setText(String.valueOf(limit));
                    editText.setSelection(editText.length());
                }
            }
        }
    }
}
