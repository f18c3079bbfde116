/*
 * Updates the owner activity's character-count tip after every edit and shows a toast once the
 * input reaches 1000 characters; the before-change and during-change callbacks do nothing.
 */
package ideal.pet.discovery.ui.send.video;

import android.text.Editable;
import android.text.TextWatcher;

import ideal.pet.R;
import ideal.util.ToastHelper;

class InputCountWatcher implements TextWatcher {

    final SendVideoBlogActivity owner;

    InputCountWatcher(final SendVideoBlogActivity owner) {

        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        owner.inputNumTip.setText(owner.getString(R.string.blog_add_input_num_tip, "" + owner.inputEdit.getText().toString().length()));
        // This fires on every edit that leaves 1000 or more characters, deletions included, so the
        // toast repeats.
        if (owner.inputEdit.getText().toString().length() >= 1000) {
            ToastHelper.showToast(owner.getApplicationContext(), owner.getString(R.string.blog_add_input_num_out_tip));
        }
    }
}
