/*
 * Contract for showing a list of strings in an activity, passing the chosen index and optional
 * extras to a callback, and dismissing it.
 */
package ideal.pet.community.api;

import android.app.Activity;
import android.os.Bundle;

public interface PopupContract {
    public void show(Activity activity, String[] items, PopupSelector.ItemSelectListener callback);

    public void showWithExtras(Activity activity, String[] items, PopupSelector.ItemSelectListener callback, Bundle extras);

    public void dismiss();
}
