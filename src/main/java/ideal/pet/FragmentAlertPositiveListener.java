/*
 * Opens this app's details page in the system settings when the dialog button is pressed, starting
 * that screen from the fragment.
 */
package ideal.pet;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Fragment counterpart of AlertPositiveListener: opens this app's page in the system settings.
 */
class FragmentAlertPositiveListener implements DialogInterface.OnClickListener {
    FragmentAlertPositiveListener(BaseFragment fragment){
        this.fragment = fragment;
    }

    final BaseFragment fragment;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The package name comes through getActivity(), which is null once the fragment is
        // detached, so the fragment must still be attached when the button is pressed.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
        fragment.startActivity(intent);
    }
}
