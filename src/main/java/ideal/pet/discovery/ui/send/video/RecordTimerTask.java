/*
 * Timer tick, run on the Timer's own thread, that advances the recorder's count of tenths and
 * reports it to the listener.
 */
package ideal.pet.discovery.ui.send.video;

import java.util.TimerTask;

class RecordTimerTask extends TimerTask {

    final VideoRecorderView recorder;

    RecordTimerTask(final VideoRecorderView recorder) {

        this.recorder = recorder;
    }

    @Override
    public void run() {

        recorder.elapsedTenths++;

        if (recorder.listener != null) {

            recorder.listener.onTick(recorder.elapsedTenths);
        }

        // Equality fires only on the tick that reaches the limit, for example tick 100 for 10
        // seconds.
        if (recorder.elapsedTenths == (recorder.maxDurationSeconds * 10)) {

            if (recorder.listener != null) {

                recorder.listener.onMaxDurationReached();
            }
        }
    }
}
