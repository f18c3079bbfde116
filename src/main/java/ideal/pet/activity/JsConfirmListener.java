package ideal.pet.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * OK button of a page's JavaScript alert: lets the page's script go on.
 */
class JsConfirmListener implements DialogInterface.OnClickListener {

	final WebViewActivity.ChromeClient client;
	final JsResult result;

	JsConfirmListener(WebViewActivity.ChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
