/*
 * Receives the end of a photo-editing session and writes the edited image's saved path into the
 * activity's current photo entry. It then refreshes the thumbnail strip and reloads the large
 * preview. It reads and writes the activity's items, currentIndex, adapter and preview fields
 * directly.
 */
package ideal.pet.tutu;

import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.pet.api.ImageUrls;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

class EditorFinishListener implements TuSdkComponent.TuSdkComponentDelegate{
    final TuTuEditActivity activity;
    EditorFinishListener(TuTuEditActivity a){
        activity = a;
    }
    @Override
    public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {

        PhotoItem item=activity.items.get(activity.currentIndex);
        if (result != null) {

            item.path = result.imageSqlInfo.path;
            activity.adapter.notifyDataSetChanged();
            ImageLoader.getInstance().displayImage(ImageUrls.toImageUri(item.path), activity.previewImage, activity.displayOptions);
        }


    }

}
