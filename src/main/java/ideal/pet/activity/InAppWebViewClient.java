package ideal.pet.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps followed links inside the browser screen: each one loads in the same WebView.
 */
class InAppWebViewClient extends WebViewClient {

	final WebViewActivity activity;

	InAppWebViewClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
