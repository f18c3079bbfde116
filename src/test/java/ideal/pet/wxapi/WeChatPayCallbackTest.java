package ideal.pet.wxapi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import ideal.pet.thirdparty.WeChat.WeChatPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** WeChat's answer to a payment comes back through WXPayEntryActivity to the one who paid. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayCallbackTest {

	@Test
	public void unpaidOrderIsReportedCancelled() throws Exception {
		assertEquals(-2, pay());
	}

	private static int pay() throws Exception {
		final int[] result = { 99 };
		// The app keeps one WeChatPay for its life; each test has a new application.
		ReflectionHelpers.setStaticField(WeChatPay.class, "instance", null);
		WeChatPay pay = WeChatPay.getInstance(RuntimeEnvironment.getApplication());
		pay.setListener(new WeChatPay.PayCallback() {
			@Override
			public void onResult(int state) {
				result[0] = state;
			}
		});
		pay.pay("YOUR_WECHAT_APP_ID", "partner", "prepay-1", "Sign=WXPay", "nonce", "1456000000", "sign");
		Intent answer = null;
		for (int i = 0; i < 100 && answer == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			answer = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		return result[0];
	}
}
