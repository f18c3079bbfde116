/*
 * Click listener for the red-packet dialog's share button. It copies the title, content, link and
 * image URL from the share info into a new ShareHelper and opens the share dialog.
 */
package ideal.pet;

import android.view.View;

import ideal.pet.share.ShareContent;
import ideal.pet.share.ShareHelper;

class HongbaoClickListener implements View.OnClickListener{
    HongbaoClickListener(DialogActivity activity, ShareContent info){
        this.activity = activity;
        this.info = info;
    }

    final DialogActivity activity;
    final ShareContent info;

    @Override
    public void onClick(View view) {
        // A new helper is built for each click, so no share state carries over between clicks.
        ShareHelper shareHelper = new ShareHelper(activity);
        shareHelper.setShareContent(info.title, info.content, info.linkUrl, info.imageUrl);
        shareHelper.showShareDialog();
    }
}
