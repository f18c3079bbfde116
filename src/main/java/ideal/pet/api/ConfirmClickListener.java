/*
 * Dialog button handler that dismisses the dialog and starts the update download only when
 * owner.checkInstallPermission() returns nonzero; on zero the dialog stays open and nothing is
 * downloaded.
 */
package ideal.pet.api;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final AppUpdateManager owner;
    final AppUpdateManager.VersionInfo task;

    ConfirmClickListener(AppUpdateManager owner, AppUpdateManager.VersionInfo task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.owner.checkInstallPermission() != 0) {
            dialog.dismiss();
            this.owner.startDownload(this.task);
        }
    }
}
