/*
 * Finishes the given VideoPlayerActivity when a dialog button is pressed, whichever button it is.
 * The activity's error dialog uses it.
 */
package ideal.pet.discovery.ui.player;

import android.content.DialogInterface;

/**
 * 退出页面监听器
 */
class ExitClickListener implements DialogInterface.OnClickListener {

    final VideoPlayerActivity activity;

    ExitClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }

}
