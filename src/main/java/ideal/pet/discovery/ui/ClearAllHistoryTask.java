/*
 * Background job behind the delete-all dialog. It clears the "noti_blog" store, then empties the
 * fragment's list and posts 1002. If the store reports failure, it posts 1003 instead.
 */
package ideal.pet.discovery.ui;

import ideal.pet.api.PetInfoStore;

class ClearAllHistoryTask implements Runnable {
    private final BlogHistoryFragment fragment;

    ClearAllHistoryTask(BlogHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (PetInfoStore.getInstance(
                fragment.activity).clearBlogs(
                "noti_blog")) {
            fragment.blogItems.clear();
            fragment.handler.sendEmptyMessage(1002);
        } else {
            fragment.handler.sendEmptyMessage(1003);
        }

    }
}
