/*
 * Asks PetInfoStore on a worker thread whether it holds any record. It posts 4133 when it does,
 * which SearchActivity's handler answers by emptying the shown history, and 4134 otherwise, which
 * it shows as a delete failure.
 */
package ideal.pet.community.ui;

import ideal.pet.api.PetInfoStore;

class ClearHistoryTask implements Runnable {

    final SearchActivity activity;
    ClearHistoryTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (PetInfoStore.getInstance(activity)
                .hasAnyRecord()) {
            activity.handler
                    .sendEmptyMessage(4133);
        } else {
            activity.handler
                    .sendEmptyMessage(4134);
        }

    }
}
