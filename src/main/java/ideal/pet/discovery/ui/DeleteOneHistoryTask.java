/*
 * Background job that deletes one entry from the "noti_blog" store by id. On success it removes
 * the row at the given index from blogItems and posts 1004. On failure it posts 1005 and leaves
 * the list alone.
 */
package ideal.pet.discovery.ui;

import android.util.Log;

import ideal.pet.api.PetInfoStore;

class DeleteOneHistoryTask implements Runnable {
    private final BlogHistoryFragment fragment;
    private final int id;
    private final int position;

    DeleteOneHistoryTask(BlogHistoryFragment fragment,
                         int id, int position) {
        this.fragment = fragment;
        this.id = id;
        this.position = position;
    }

    @Override
    public void run() {
        Log.w("ARZE_PET", "run id ----->" + id);

        if (PetInfoStore.getInstance(
                fragment.activity).deleteBlog(
                "noti_blog", id)) {
            // position is already an index into blogItems, shifted down by one from the list
            // position.
            fragment.blogItems.remove(position);
            fragment.handler.sendEmptyMessage(1004);
        } else {
            fragment.handler.sendEmptyMessage(1005);
        }
    }
}
