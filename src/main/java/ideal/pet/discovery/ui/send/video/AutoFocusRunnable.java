package ideal.pet.discovery.ui.send.video;

/**
 * Runnable that triggers a camera auto-focus.
 */
class AutoFocusRunnable implements Runnable {

    final VideoRecorderView recorder;

    AutoFocusRunnable(final VideoRecorderView recorder) {

        this.recorder = recorder;
    }

    /**
     * Posted 200 ms after the camera opens and on each tap. The camera must be non-null when this
     * runs.
     */
    @Override
    public void run() {

		/* Drop any further scheduled runs of this action */
        if (recorder.handler != null) {

            recorder.handler.removeCallbacks(this);
        }

		/* Start focusing */
        recorder.camera.autoFocus(new AutoFocusListener(this));
    }
}
