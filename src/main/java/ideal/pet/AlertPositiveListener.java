package ideal.pet;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * "Open" button of the permission dialog: opens this app's page in the system settings, where a
 * denied permission can be granted.
 */
class AlertPositiveListener implements DialogInterface.OnClickListener {
    AlertPositiveListener(DialogActivity activity){
        this.activity = activity;
    }

    final DialogActivity activity;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
