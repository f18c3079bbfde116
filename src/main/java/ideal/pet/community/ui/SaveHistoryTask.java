/*
 * After a search, checks PetInfoStore for the keyword and, only if it is present, reloads all keys
 * and posts them as 4131 so SearchActivity redraws its history list. When the key is absent or
 * getAllKeys returns null, nothing is posted.
 */
package ideal.pet.community.ui;

import android.os.Message;

import java.util.List;

import ideal.pet.api.PetInfoStore;

class SaveHistoryTask implements Runnable {
    final SearchActivity activity;
    final String keyword;
    SaveHistoryTask(SearchActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        if (PetInfoStore.getInstance(activity)
                .containsKey(keyword)) {
            List<String> keys = PetInfoStore
                    .getInstance(activity).getAllKeys();
            if (null != keys) {
                Message msg = activity.handler
                        .obtainMessage();
                msg.what = 4131;
                msg.obj = keys;
                activity.handler.sendMessage(msg);
            }
        }
    }
}
