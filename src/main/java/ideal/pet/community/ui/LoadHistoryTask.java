/*
 * Reads all saved search keys from PetInfoStore off the main thread. It posts them to
 * SearchActivity's handler as 4131 with the list in obj, or posts 4132 when the store returns
 * null.
 */
package ideal.pet.community.ui;

import android.os.Message;

import java.util.List;

import ideal.pet.api.PetInfoStore;

class LoadHistoryTask implements Runnable {
    final SearchActivity activity;
    LoadHistoryTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<String> keys = PetInfoStore
                .getInstance(activity).getAllKeys();
        if (null != keys) {

            Message msg = activity.handler.obtainMessage();
            msg.what = 4131;
            msg.obj = keys;
            activity.handler.sendMessage(msg);
        } else {
            // SearchActivity's handler has no case for 4132, so this message only dismisses its
            // loading dialog.
            activity.handler
                    .sendEmptyMessage(4132);
        }
    }
}
