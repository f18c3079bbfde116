/*
 * Runs Alipay's PayTask.pay for one order string, using AlipayHelper's static activity, then gives
 * the returned text to the helper's listener if one is set when pay returns.
 */
package ideal.pet.thirdparty.b;

import com.alipay.sdk.app.PayTask;

class AlipayPayTask implements Runnable {

    final AlipayHelper helper;
    final String orderInfo;

    AlipayPayTask(AlipayHelper helper, String orderInfo) {
        this.helper = helper;
        this.orderInfo = orderInfo;
    }

    public void run() {
        PayTask alipay = new PayTask(AlipayHelper.activity);
        String s = alipay.pay(orderInfo);
        if (helper.listener != null) {
            helper.listener.onResult(1, s);
        }
    }
}
