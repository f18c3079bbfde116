/*
 * Confirms a typed quantity for the activity's selectedGood, and sends the edit only when it
 * differs from the stored goodsNumber.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;

import ideal.pet.BaseApplication;

class QuantityConfirmListener implements DialogInterface.OnClickListener {

    final ShoppingCartActivity activity;

    final AppCompatEditText editText;

    QuantityConfirmListener(ShoppingCartActivity activity, AppCompatEditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            int num = Integer.valueOf(text);
            // Unchanged values skip the request: with goodsNumber 2, the text "2" does nothing,
            // while "3" calls editGoodsNum with recId and 3; empty text is ignored.
            if (activity.selectedGood.goodsNumber != num) {
                activity.editGoodsNum(BaseApplication.userId, activity.selectedGood.recId, num);
            }
        }
    }
}
