/*
 * Dialog button handler that finishes the given activity whichever button was pressed, since the
 * dialog and the button index are both ignored.
 */
package ideal.pet.discovery.ui.send.video;

import android.content.DialogInterface;

import ideal.pet.video.ui.MediaRecorderActivity;

class CloseActivityListener implements android.content.DialogInterface.OnClickListener {

    final MediaRecorderActivity activity;

    CloseActivityListener(final MediaRecorderActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.finish();
    }
}
