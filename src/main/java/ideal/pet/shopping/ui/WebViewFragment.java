/*
 * Fragment that shows one page in a WebView, configured from its arguments: "web_url", plus
 * "requestType", which picks loadUrl or postUrl with the "data" string. The view is inflated once
 * and kept in rootView, so a later onCreateView reuses the same WebView and page. WebChromeHandler
 * turns JavaScript alerts into dialogs and drives the progress bar, and onDestroy detaches and
 * destroys the WebView.
 */
package ideal.pet.shopping.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ideal.pet.R;

/**
 * 自定义Web View
 * 
 */
public class WebViewFragment extends Fragment {

	private RelativeLayout webContainer;
	private WebView webView;
	private ProgressBar progressBar;

	private Activity hostActivity;
	private View rootView;
	
	private boolean updateTitle = true;

	private boolean menuEnabled = true;

	/**
	 * Values for the "requestType" argument: TYPE_LOAD does a plain load, and TYPE_POST posts the
	 * bytes of the "data" argument.
	 */
	public static int TYPE_LOAD = 1;
	public static int TYPE_POST = 2;
	private int requestType = TYPE_LOAD;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Later calls return the first inflated view, so setupWebView, and with it the page load,
		// runs only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.web_view, null);
			setupWebView(rootView);
		}
		return rootView;
	}

	private void setupWebView(View view) {
		view.findViewById(R.id.toolbar).setVisibility(View.GONE);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		webContainer = (RelativeLayout) view.findViewById(R.id.webview_container);
		if (webView == null) {
			// Created with the application context rather than the activity, so the WebView holds
			// no reference to the activity.
			webView = new WebView(hostActivity.getApplicationContext());
			webView.setVerticalScrollBarEnabled(false);

			webContainer.addView(webView);
		}

		webView.setWebViewClient(new WebViewClient());

		String url = getArguments().getString("web_url");
		getArguments().getString("web_title");
		updateTitle = getArguments().getBoolean("update_title", true);
		menuEnabled = getArguments().getBoolean("menuenable", true);
		requestType = getArguments().getInt("requestType", TYPE_LOAD);

		String postData = getArguments().getString("data");

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDisplayZoomControls(false);

		webView.setWebChromeClient(new WebChromeHandler());

		if (requestType == TYPE_POST) {
			// getBytes() encodes the post data with the platform default charset.
			webView.postUrl(url, postData.getBytes());
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The WebView leaves its container before it is destroyed. clearCache(false) clears only
		// the in-memory cache and leaves disk files in place.
		if (webView != null) {
			webContainer.removeView(webView);

			webView.removeAllViews();
			webView.clearHistory();
			webView.freeMemory();
			webView.clearCache(false);
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
	}

	class WebChromeHandler extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 final JsResult result) {
			// The dialog cannot be cancelled, so the page's alert is released only by pressing OK.
			// Returning true tells the WebView that the alert is handled here, so it shows no
			// second one.
			new AlertDialog.Builder(hostActivity)
					.setTitle(R.string.tips)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new JsAlertOkListener(this, result)).setCancelable(false).create().show();

			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// At 100 the bar becomes INVISIBLE, keeping its layout space, and any lower value
			// shows it again, for example when a new page starts loading.
			if (newProgress == 100) {
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

}
