/*
 * Dialog button listener that finishes the NewBieActivity whenever it is clicked, whichever button
 * triggered it.
 */
package ideal.pet.personal.ui;

import android.content.DialogInterface;

class NewBieFinishClickListener implements android.content.DialogInterface.OnClickListener {
    final NewBieActivity activity;

    NewBieFinishClickListener(NewBieActivity newbieactivity)
    {
        activity = newbieactivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}
