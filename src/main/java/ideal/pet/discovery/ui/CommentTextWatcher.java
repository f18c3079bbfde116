package ideal.pet.discovery.ui;

import android.text.Editable;
import android.text.TextWatcher;

import ideal.pet.R;
import ideal.util.ToastHelper;

/**
 * Watches the activity's comment box: once the text reaches 1000 characters, the same limit a post
 * has (send.video.InputCountWatcher), a toast tells the user on each further edit.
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
        if (s.length() >= 1000) {
            ToastHelper.showToast(activity.getApplicationContext(), activity.getString(R.string.blog_add_input_num_out_tip));
        }
    }
}
