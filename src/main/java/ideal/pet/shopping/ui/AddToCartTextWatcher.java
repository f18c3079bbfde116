/*
 * Clamps the quantity typed into the activity's numEdit field after every edit and enables the
 * activity's reduceNumView only while the quantity is above one. The watcher reads and writes the
 * activity's fields directly. It does nothing until goodDetail has been loaded.
 */
package ideal.pet.shopping.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Keeps the quantity input between 1 and the available stock.
 */
class AddToCartTextWatcher implements TextWatcher {

    final Add2ShoppingCartActivity activity;

    AddToCartTextWatcher(Add2ShoppingCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.goodDetail != null) {
            String text = activity.numEdit.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                // A typed zero such as "0" or "00" becomes "1", so the quantity never goes below one.
                if (text.matches("0+")) {
                    activity.numEdit.setText("1");
                    activity.reduceNumView.setEnabled(false);
                } else {
                    int num = Integer.parseInt(text);
                    // Example with stockNum 5: typing 12 becomes 5. The setText call runs this
                    // watcher again, which now sees 5, changes nothing and enables reduceNumView.
                    if (num > activity.stockNum) {
                        num = activity.stockNum;
                        activity.numEdit.setText(String.valueOf(num));
                    }
                    if (num > 1) {
                        activity.reduceNumView.setEnabled(true);
                    } else {
                        activity.reduceNumView.setEnabled(false);
                    }
                }
            } else {
                // An empty field is left empty rather than filled in, but the decrease button is
                // still disabled.
                activity.reduceNumView.setEnabled(false);
            }
            // Keeps the cursor after the last digit, including after either setText above has
            // replaced the text.
            activity.numEdit.setSelection(activity.numEdit.length());
        }
    }
}
