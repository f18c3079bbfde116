/*
 * Receives the result of a camera auto-focus request and logs a message only when focusing
 * succeeded; a failed focus is ignored.
 */
package ideal.pet.discovery.ui.send.video;

import android.hardware.Camera;

import ideal.util.Logger;

class AutoFocusListener implements Camera.AutoFocusCallback {

    final AutoFocusRunnable runnable;

    AutoFocusListener(final AutoFocusRunnable runnable) {

        this.runnable = runnable;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

        if (success) {

            Logger.log("initCamera---success");
        }
    }
}
