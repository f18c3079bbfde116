/*
 * Positive button of the delete-all dialog. With a non-empty list, it starts the background clear
 * and empties the visible list at once, showing the empty view before the store reports back.
 */
package ideal.pet.discovery.ui;

import android.content.DialogInterface;
import android.view.View;

class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
    private final BlogHistoryFragment fragment;

    DeleteAllConfirmListener(BlogHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        if (fragment.blogItems.size() > 0) {
            fragment.clearAllBlogs();
            fragment.blogItems.clear();

            fragment.emptyView.setVisibility(View.VISIBLE);
        }

    }
}
