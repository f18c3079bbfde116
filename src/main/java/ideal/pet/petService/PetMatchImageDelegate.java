/*
 * Takes the result of a TuSdk image component for the match send screen and writes the produced
 * file path into the currently selected image slot. On a null result or missing image info it
 * shows an error toast and leaves the list unchanged.
 */
package ideal.pet.petService;

import android.widget.Toast;

import ideal.pet.R;
import ideal.pet.model2.ChildItem;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

class PetMatchImageDelegate implements TuSdkComponent.TuSdkComponentDelegate {
	final PetMatchSendActivity activity;

	PetMatchImageDelegate(final PetMatchSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComponentFinished(TuSdkResult result, Error error,
			TuFragment component) {
		if (result != null && result.imageSqlInfo != null) {
			((ChildItem) activity.selectedImages.get(activity.selectedImageIndex)).name = result.imageSqlInfo.path;
			if (activity.imageAdapter != null) {
				activity.imageAdapter.notifyDataSetChanged();
			}
			// Only the first returned path is kept here, so later results do not overwrite it.
			if (activity.lastCapturePath == null) {
				activity.lastCapturePath = result.imageSqlInfo.path;
			}
		} else {
			Toast.makeText(activity, R.string.tusdk_error, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
