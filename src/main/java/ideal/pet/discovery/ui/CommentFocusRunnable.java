/*
 * UI-thread step posted by CommentHintTimerTask: sets the send-tips hint on the comment input,
 * shows the input method for it, and gives it focus.
 */
package ideal.pet.discovery.ui;

import ideal.pet.R;

class CommentFocusRunnable implements Runnable {
    final CommentHintTimerTask timerTask;

    CommentFocusRunnable(CommentHintTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        timerTask.activity.commentInput.setHint(timerTask.activity.getString(R.string.sendtips));
        timerTask.activity.showInputManager(timerTask.activity.commentInput);
        timerTask.activity.commentInput.requestFocus();
    }
}
