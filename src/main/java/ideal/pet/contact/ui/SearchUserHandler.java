/*
 * Applies search outcomes to SearchUserActivity's views on the thread that created the handler,
 * which is the activity's thread because the handler is built in the activity's field initializer.
 * A success message appends a page, or nothing when obj is null, then shows either the list or the
 * "no user" tip and ends the pull-to-refresh spinner. A failure message re-sends the same request
 * until the retry limit is passed, and then shows the tappable fail text.
 */
package ideal.pet.contact.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.model2.UserInfo;

import java.util.ArrayList;

class SearchUserHandler extends Handler {

    final SearchUserActivity activity;

    SearchUserHandler(SearchUserActivity act) {
        activity = act;
    }

    public static final int USER_SEARCHED_SUCCESS = 1000;
    public static final int USER_SEARCHED_FAIL = 1001;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case USER_SEARCHED_SUCCESS:
                // The page is added here, on the list's thread: a refresh replaces the list.
                if (msg.obj != null) {
                    if (activity.refreshing) {
                        activity.users.clear();
                    }
                    activity.users.addAll((ArrayList<UserInfo>) msg.obj);
                }
                activity.tipProgress.setVisibility(View.GONE);
                if (activity.users.isEmpty()) {
                    activity.tipProgress.setVisibility(View.GONE);
                    activity.tipText.setText(R.string.user_searching_no);
                    activity.tipLayout.setVisibility(View.VISIBLE);

                } else {
                    activity.tipLayout.setVisibility(View.GONE);
                    activity.resultList.setVisibility(View.VISIBLE);
                }
                activity.adapter.notifyDataSetChanged();
                if (activity.refreshing) {
                    ListView lv = activity.resultList.getRefreshableView();
                    lv.setSelection(1);
                    activity.refreshing = false;
                }
                activity.resultList.onRefreshComplete();
                activity.retryCount = 0;
                break;
            case USER_SEARCHED_FAIL:
                // retryCount starts at 0. Failures at counts 0 to 4 re-send the request, five
                // retries in all, and the sixth failure, at 5, shows failText. Any success resets
                // the count to 0.
                if (activity.retryCount > 4) {
                    activity.retryCount = 0;
                    activity.tipProgress.setVisibility(View.GONE);
                    activity.resultList.setVisibility(View.GONE);
                    activity.tipLayout.setVisibility(View.GONE);
                    activity.failText.setVisibility(View.VISIBLE);
                } else {
                    // The retry reuses activity.offset, which a failure never advances, so the
                    // same page is requested again.
                    activity.requestUsers(BaseApplication.userId, activity.userIdText.getText().toString(), activity.offset, 15);
                    activity.retryCount++;
                }
                break;
        }
    }
}
