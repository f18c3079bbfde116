/*
 * Keeps one Alipay helper per activity and hands signed payment strings to a background task.
 * getInstance reuses the instance only while it belongs to the same activity; otherwise it builds
 * a new one, whose listener starts out null and must be set again.
 */
package ideal.pet.thirdparty.b;

import android.app.Activity;

import ideal.pet.api.TaskExecutor;

/**
 * 支付宝服务帮助函数
 */
public class AlipayHelper {

    private static AlipayHelper instance;

    public PayResultListener listener;

    public static Activity activity;

    private AlipayHelper(Activity paramContext) {
        activity = paramContext;
    }

    public static AlipayHelper getInstance(Activity activity) {
        // The parameter is already typed Activity, so this check fails only for null, and then it
        // just prints a stack trace and carries on.
        if (!(activity instanceof Activity)) {
            try {
                throw new Exception("this context must is activity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (instance == null || AlipayHelper.activity == null
                || AlipayHelper.activity != activity) {
            if (instance != null) {
                instance = null;
            }
            instance = new AlipayHelper(activity);
        }
        return instance;
    }

    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    public interface PayResultListener {
        public void onResult(int method, String state);
    }

    public void setListener(PayResultListener listener) {
        this.listener = listener;
    }

    /**
     * 在后台线程中调用支付接口
     */
    public void pay(String orderInfo, String signContent) {
        // For example, orderInfo a="1" and signContent xyz give a="1"&sign="xyz"&sign_type="RSA".
        final String pay_info = orderInfo + "&sign=\"" + signContent + "\"&"
                + getSignType();
        TaskExecutor.execute(new AlipayPayTask(this, pay_info));
    }
}
