/*
 * Toggles one grid row's selection when its click area is tapped, keeping the checkbox, the shared
 * HttpHelper entries and the adapter title in step.
 */
package ideal.pet.adapter;

import android.view.View;
import android.widget.Toast;

import ideal.oss.HttpHelper;
import ideal.pet.BaseApplication;
import ideal.pet.R;

class SelectClickListener implements View.OnClickListener {
    final ImageGridAdapter adapter;
    final ImageGridAdapter.GridHolder holder;
    final String path;

    SelectClickListener(ImageGridAdapter adapter, ImageGridAdapter.GridHolder holder, String path) {
        this.adapter = adapter;
        this.holder = holder;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        boolean flag = holder.checkBox.isChecked();
        // The limit blocks only adding: with maxCount 9 and nine entries, tapping an unchecked row
        // shows a warning and changes nothing, while tapping a checked row still deselects it.
        if (!flag
                && HttpHelper.getInstance().getEntries().size() >= BaseApplication.maxCount) {
            Toast.makeText(
                    adapter.context,
                    adapter.context.getString(R.string.WDSTR_WARN_SELECT_PHOTO_NUM, BaseApplication.maxCount),
                    Toast.LENGTH_LONG).show();
        } else {
            holder.checkBox.setChecked(!flag);
            if (!flag) {
                adapter.selectPath(path);
            } else {
                adapter.deselectPath(path);
            }
            adapter.updateTitle();
        }
    }
}
