package ideal.pet.discovery.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the activity's comment box; a comment longer than 140 characters is cut back to 140.
 */
class CommentTextWatcher implements TextWatcher {
    final ActiDetailNormalActivity activity;

    CommentTextWatcher(ActiDetailNormalActivity activity) {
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
        if (s.length() > 140) {
            s.delete(140, s.length());
        }
    }
}
