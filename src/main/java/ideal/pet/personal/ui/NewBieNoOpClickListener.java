/*
 * Dialog button listener whose click does nothing, so a press has no effect beyond what the dialog
 * itself does.
 */
package ideal.pet.personal.ui;

import android.content.DialogInterface;

class NewBieNoOpClickListener implements android.content.DialogInterface.OnClickListener {
    final NewBieActivity activity;

    NewBieNoOpClickListener(NewBieActivity newbieactivity)
    {
        activity = newbieactivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
