package ideal.pet.shopping.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Emptying the goods list's search box drops its keywords, so the next load is unfiltered.
 */
class SearchTextWatcher implements TextWatcher {

    final ShoppingGoodShow activity;

    SearchTextWatcher(ShoppingGoodShow activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            activity.keywords = null;
        }
    }
}
