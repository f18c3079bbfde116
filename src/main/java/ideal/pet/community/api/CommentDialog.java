/*
 * Wraps a single AlertDialog that each show method refills with a different layout: a text edit
 * box, a two-checkbox choice, a progress message or a delete confirmation. Every show method calls
 * show() before setContentView, because AlertDialog builds its own layout on first show and the
 * later call replaces it. Both the confirm and cancel views get the same caller listener, so the
 * caller tells them apart by view id. Callers close the dialog through dismissDialog or getDialog.
 */
package ideal.pet.community.api;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import ideal.pet.R;

public class CommentDialog {

    /**
     * Created once in the constructor and reused by every show method, so showing one kind of
     * dialog replaces whatever content was showing before.
     */
    private AlertDialog dialog;

    public CommentDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
    }

    /**
     * Safe to call when nothing is showing; it only dismisses a visible dialog.
     */
    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Shows the edit_pet layout with type as the prompt text. The listener must read the entered
     * text itself, since this method returns nothing.
     */
    public void showEditDialog(Context context, String type, View.OnClickListener listener) {
        // The inflated view is set, then swapped out by setContentView after show(), so the fields
        // found below come from the window's content.
        View view = LayoutInflater.from(context).inflate(R.layout.edit_pet, null);
        dialog.setView(view);
        dialog.show();
        dialog.setContentView(R.layout.edit_pet);
        // Only when type equals the weight prompt string does the edit box switch to numeric
        // input; any other or empty type keeps the layout's default input type.
        if (!TextUtils.isEmpty(type) && type.equals(context.getString(R.string.edit_pet_weight))) {
            EditText edt = (EditText) dialog.getWindow().findViewById(R.id.edit_pet_edt);
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        TextView sureTv = (TextView) dialog.getWindow().findViewById(R.id.edit_pet_sure_tv);
        TextView cancelTv = (TextView) dialog.getWindow().findViewById(R.id.edit_pet_cancel_tv);
        TextView typeTv = (TextView) dialog.getWindow().findViewById(R.id.edit_pet_tip_tv);
        typeTv.setText(type);
        sureTv.setOnClickListener(listener);
        cancelTv.setOnClickListener(listener);
    }

    /**
     * Shows the edit_pet_choose layout. The two checkboxes report changes to listener1, while
     * confirm and cancel both report to listener.
     */
    public void showChooseDialog(Context context, String type, View.OnClickListener listener, CompoundButton.OnCheckedChangeListener listener1) {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_pet, null);
        dialog.setView(view);
        dialog.show();
        dialog.setContentView(R.layout.edit_pet_choose);
        TextView sureTv = (TextView) dialog.getWindow().findViewById(R.id.edit_pet_sure_tv);
        TextView cancelTv = (TextView) dialog.getWindow().findViewById(R.id.edit_pet_cancel_tv);
        TextView typeTv = (TextView) dialog.getWindow().findViewById(R.id.edit_pet_tip_tv);

        CheckBox boy = (CheckBox) dialog.getWindow().findViewById(R.id.pet_choose_boy_checkbox);
        CheckBox girl = (CheckBox) dialog.getWindow().findViewById(R.id.pet_choose_girl_checkbox);
        boy.setOnCheckedChangeListener(listener1);
        girl.setOnCheckedChangeListener(listener1);

        typeTv.setText(type);
        sureTv.setOnClickListener(listener);
        cancelTv.setOnClickListener(listener);
    }

    /**
     * Reuses the same dialog to show the set_setting_progress layout with str as its message. It
     * stays up until dismissDialog is called.
     */
    public void showProgress(String str) {
        dialog.show();
        dialog.setContentView(R.layout.set_setting_progress);
        TextView setTV = (TextView) dialog.findViewById(R.id.setting_tv);
        setTV.setText(str);
    }

    public void showDeleteConfirm(String tip, View.OnClickListener listener) {
        dialog.show();
        dialog.setContentView(R.layout.sure_delete_layout);
        // An empty or null tip leaves the layout's own tip text in place.
        if (!TextUtils.isEmpty(tip)) {
            TextView tipTV = (TextView) dialog.findViewById(R.id.delete_layout_tip_tv);
            tipTV.setText(tip);
        }
        TextView btn = (TextView) dialog.findViewById(R.id.delete_layout_sure_tv);
        btn.setOnClickListener(listener);
        View cancel = dialog.findViewById(R.id.delete_layout_cancel_tv);
        cancel.setOnClickListener(listener);
    }

    /**
     * The int tag is stored on the confirm button only. The listener can read it back with getTag
     * to learn which item to delete, while the cancel view carries no tag.
     */
    public void showDeleteConfirmWithIntTag(String tip, View.OnClickListener listener, int tag) {
        dialog.show();
        dialog.setContentView(R.layout.sure_delete_layout);
        if (!TextUtils.isEmpty(tip)) {
            TextView tipTV = (TextView) dialog.findViewById(R.id.delete_layout_tip_tv);
            tipTV.setText(tip);
        }
        TextView btn = (TextView) dialog.findViewById(R.id.delete_layout_sure_tv);
        btn.setTag(tag);
        btn.setOnClickListener(listener);
        View cancel = dialog.findViewById(R.id.delete_layout_cancel_tv);
        cancel.setOnClickListener(listener);
    }

    /**
     * Same as the int version, but the tag is a String.
     */
    public void showDeleteConfirmWithStringTag(String tip, View.OnClickListener listener, String tag) {
        dialog.show();
        dialog.setContentView(R.layout.sure_delete_layout);
        if (!TextUtils.isEmpty(tip)) {
            TextView tipTV = (TextView) dialog.findViewById(R.id.delete_layout_tip_tv);
            tipTV.setText(tip);
        }
        TextView btn = (TextView) dialog.findViewById(R.id.delete_layout_sure_tv);
        btn.setTag(tag);
        btn.setOnClickListener(listener);
        View cancel = dialog.findViewById(R.id.delete_layout_cancel_tv);
        cancel.setOnClickListener(listener);
    }

    /**
     * Exposes the dialog so callers can attach their own handlers or settings.
     */
    public AlertDialog getDialog() {
        return dialog;
    }
}
