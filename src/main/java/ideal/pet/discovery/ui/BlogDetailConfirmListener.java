/*
 * Confirm-button handler shared by two confirmations: it dismisses the dialog, then reads the
 * activity's dialogAction to delete the selected comment or the blog. Any other action value only
 * closes the dialog.
 */
package ideal.pet.discovery.ui;

import android.content.DialogInterface;

import ideal.pet.BaseApplication;

class BlogDetailConfirmListener implements DialogInterface.OnClickListener {
    final BlogDetailActivity activity;

    BlogDetailConfirmListener(BlogDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.dialogAction == activity.ACTION_CONFIRM_COMMENT_DELETE) {
            // selectedComment must be set before this dialog is shown, since its id is read here.
            activity.deleteComment(activity.blogItem.blogId, activity.selectedComment.id, BaseApplication.userId);
        } else if (activity.dialogAction == activity.ACTION_CONFIRM_BLOG_DELETE) {
            activity.deleteBlog();
        }
    }
}
