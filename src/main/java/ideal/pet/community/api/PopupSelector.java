/*
 * Shows a dialog anchored to the bottom of the screen that lists the given strings above a cancel
 * view, and reports the tapped item's array index to an ItemSelectListener. show stores the
 * activity and callback before building the dialog, because createItemView and the dialog builder
 * read the activity field. Each item view carries its array index as a tag and this class as its
 * click listener. onClick reads that tag, calls back with the stored extras and closes the dialog.
 */
package ideal.pet.community.api;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import ideal.pet.R;

public class PopupSelector implements View.OnClickListener, PopupContract {

    private String[] items;
    private Activity activity;
    private ItemSelectListener callback;
    /**
     * Set only by showWithExtras, and kept across later plain show calls.
     */
    private Bundle extras;
    AlertDialog dialog;

    public interface ItemSelectListener {
        public void onItemSelected(int index, Bundle extras);
    }

    /**
     * Returns null for null or empty content, so showDialog skips that entry. index is the array
     * index kept as the tag, and position picks the background: 1 top, 2 middle, 3 bottom, 4 a
     * single item. The bottom and single cases also hide the divider view.
     */
    private View createItemView(String content, int index, int position) {
        View itemView = null;

        if (content == null || TextUtils.isEmpty(content)) {
            return null;
        }

        itemView = LayoutInflater.from(activity).inflate(R.layout.item_select_pop, null);

        itemView.setTag(index);
        itemView.setOnClickListener(this);

        if (position == 4) {
            itemView.setBackgroundResource(R.drawable.selector_pop);
            itemView.findViewById(R.id.item_driver).setVisibility(View.GONE);
        } else if (position == 3) {
            itemView.setBackgroundResource(R.drawable.selector_pop_bottom);
            itemView.findViewById(R.id.item_driver).setVisibility(View.GONE);
        } else if (position == 2) {
            itemView.setBackgroundResource(R.drawable.item_selector);
        } else {
            itemView.setBackgroundResource(R.drawable.selector_pop_top);
        }

        TextView desTv = (TextView) itemView.findViewById(R.id.item_pop);
        desTv.setText(content);

        return itemView;
    }

    private void showDialog(Activity activity, String[] items) {
        // position comes from the array index, not from the views actually added. For {"A", "",
        // "C"}, A gets 1, the empty entry is skipped, and C gets 3 with tag 2.
        int position = 1;
        View mView = (View) LayoutInflater.from(activity).inflate(
                R.layout.send_you_select, null);
        final int count = items.length;
        LinearLayout llLayout = (LinearLayout) mView
                .findViewById(R.id.pop_container);
        for (int i = 0; i < count; i++) {
            if (count == 1) {
                position = 4;
            } else if (i == 0) {
                position = 1;
            } else if (i == count - 1) {
                position = 3;
            } else {
                position = 2;
            }

            View itemView = createItemView(items[i], i, position);
            if (itemView != null) {
                llLayout.addView(itemView);
            }
        }

        View cancel = mView.findViewById(R.id.cancel_tv);
        cancel.setOnClickListener(this);

        dialog = new AlertDialog.Builder(this.activity, R.style.PopSelectDialog)
                .setView(mView).create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.pop_style);
        dialog.show();
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void show(Activity activity, String[] items, ItemSelectListener callback) {
        this.activity = activity;
        this.callback = callback;
        // The existing dialog is shown again only when the field is non-null and items is the very
        // same array object; this is a reference check, not a comparison of contents. Any other
        // call builds a new dialog.
        if (dialog != null && this.items != null && this.items == items) {
            dialog.show();
        } else {
            this.showDialog(activity, items);
        }
    }

    @Override
    public void showWithExtras(Activity activity, String[] items, ItemSelectListener callback, Bundle extras) {
        this.show(activity, items, callback);
        // extras are assigned after show. They are read only in onClick, once the user taps an
        // item.
        this.extras = extras;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_tv:
                dialog.dismiss();
                break;
            default:
                // A view without an Integer tag, or an exception thrown by the callback, is
                // swallowed. The dialog is dismissed either way.
                try {
                    int index = (Integer) v.getTag();
                    if (callback != null) {
                        callback.onItemSelected(index, extras);
                    }
                } catch (Exception e) {
                }
                dialog.dismiss();
                break;
        }

    }
}
