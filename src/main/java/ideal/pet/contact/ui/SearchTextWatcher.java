/*
 * Keeps the search screen's views in step with the search box. Each change copies the text into
 * userIdText, which SearchUserActivity reads as the keyword for every request, and the search row
 * shows only while that text is non-empty.
 */
package ideal.pet.contact.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * 用于监听搜索框输入
 */
class SearchTextWatcher implements TextWatcher {

    final SearchUserActivity activity;

    SearchTextWatcher(SearchUserActivity act) {
        activity = act;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.tipLayout.setVisibility(View.GONE);

        activity.userIdText.setText(s);
        if (TextUtils.isEmpty(s)) {
            activity.searchLayout.setVisibility(View.GONE);
            activity.resultList.setVisibility(View.GONE);
        } else {
            activity.failText.setVisibility(View.GONE);
            activity.searchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
