/*
 * Saves the points or balance typed in a dialog onto the order and asks the activity to recompute
 * it; empty input changes nothing.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import ideal.pet.BaseApplication;

class InputSaveListener implements DialogInterface.OnClickListener {

    final ShoppingCommitOrderActivity activity;
    final int type;
    final EditText editText;

    InputSaveListener(ShoppingCommitOrderActivity activity, EditText editText, int type) {
        this.activity = activity;
        this.editText = editText;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            // Type 1 parses whole-number points into pointsUsed and calls payOrder with 4; any
            // other type stores the raw text as surplusUsed and calls payOrder with 3.
            if (type == 1) {
                int coin = Integer.parseInt(text);
                activity.orderInfo.pointsUsed = coin;
                activity.payOrder(BaseApplication.userId, 4, activity.orderInfo, null);
            } else {
                String balance = text;
                activity.orderInfo.surplusUsed = balance;
                activity.payOrder(BaseApplication.userId, 3, activity.orderInfo, null);
            }
        }
    }
}
