/*
 * OK-button handler for the WebView alert dialog: it confirms the pending JsResult, which lets the
 * page's JavaScript continue past its alert call.
 */
package ideal.pet.shopping.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertOkListener implements DialogInterface.OnClickListener {

    final WebViewFragment.WebChromeHandler handler;
    final JsResult result;

    JsAlertOkListener(WebViewFragment.WebChromeHandler handler, JsResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
