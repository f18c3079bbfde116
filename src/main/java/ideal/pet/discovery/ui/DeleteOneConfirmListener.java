/*
 * Positive button of the single-delete dialog. It carries the row index and store id chosen on
 * long press and passes them to deleteBlogItem, which queues DeleteOneHistoryTask.
 */
package ideal.pet.discovery.ui;

import android.content.DialogInterface;

class DeleteOneConfirmListener implements DialogInterface.OnClickListener {
    private final BlogHistoryFragment fragment;
    private final int position;
    private final int id;

    DeleteOneConfirmListener(BlogHistoryFragment fragment, int position, int id) {
        this.fragment = fragment;
        this.position = position;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.deleteBlogItem(position, id);
    }
}
