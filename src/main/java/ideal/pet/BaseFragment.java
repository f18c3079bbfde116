/*
 * Fragment base class with the same confirm-dialog, permission and toast helpers that
 * DialogActivity has, built on the fragment's context and host activity. The positive button of
 * the confirm dialog goes to FragmentAlertPositiveListener with this fragment.
 */
package ideal.pet;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class BaseFragment extends Fragment {

	public void showConfirmDialog(int titleRes, int actionRes, int actionRes2) {
		// Titled with R.string.tips and showing titleRes as its message. The negative button has
		// no listener, so it only closes the dialog.
		new AlertDialog.Builder(getContext()).setTitle(R.string.tips)
				.setMessage(titleRes).setNegativeButton(actionRes, null)
				.setPositiveButton(actionRes2, new FragmentAlertPositiveListener(this))
				.create().show();
	}

	public boolean hasPermission(String permission) {
		// Checks against the host activity, so it needs the fragment to be attached.
		return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean shouldShowPermissionRationale(@NonNull String permission) {
		// Goes through the fragment's own rationale check instead of the activity's, so the result
		// is tied to this fragment.
		return shouldShowRequestPermissionRationale(permission);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void askPermissions(@NonNull String[] permissions, int requestCode) {
		// The result arrives in this fragment's onRequestPermissionsResult with the same
		// requestCode.
		requestPermissions(permissions, requestCode);
	}

	public void showToast(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}
}
