/*
 * Dialog button handler whose only action is to dismiss the dialog, whichever button index is
 * passed.
 */
package ideal.pet.discovery.ui;

import android.content.DialogInterface;

class BlogDetailCancelListener implements DialogInterface.OnClickListener {
    final BlogDetailActivity activity;

    BlogDetailCancelListener(BlogDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
