/*
 * Timer task that, when the launch intent carries comment_click true, focuses the comment input.
 */
package ideal.pet.discovery.ui;

import java.util.TimerTask;

class CommentHintTimerTask extends TimerTask {
    final BlogDetailActivity activity;

    CommentHintTimerTask(BlogDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.launchIntent.getBooleanExtra("comment_click", false)) {
            // The task runs on the timer's thread, so the view work is handed to the UI thread.
            activity.runOnUiThread(new CommentFocusRunnable(this));
        }
    }
}
