/*
 * Handles the confirm button of the cancel-collection dialog by reading the long-pressed entry
 * from the fragment's goods list and asking the fragment to cancel it for the current user.
 */
package ideal.pet.personal.ui;

import android.content.DialogInterface;

import com.welvaNex.model2.CollectGoods;

import ideal.pet.BaseApplication;

class CancelConfirmListener implements android.content.DialogInterface.OnClickListener {
    final GoodsCollectFragment fragment;

    CancelConfirmListener(GoodsCollectFragment goodscollectfragment)
    {
        fragment = goodscollectfragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        CollectGoods item = (CollectGoods) fragment.goods.get(fragment.selectedPosition);
        if (item != null) {
            fragment.cancelCollect(BaseApplication.userId, item.recId);
        }
    }
}
