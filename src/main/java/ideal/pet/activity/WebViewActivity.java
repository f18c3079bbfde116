/*
 * General in-app browser. The starting intent gives the URL, an optional title, whether page
 * titles replace it, whether the menu shows, and whether to load by GET or POST the "data" extra.
 * The WebView runs JavaScript with file access turned off, shows JS alerts as native dialogs,
 * reports progress in a bar and hands downloads to another app. Back moves through WebView history
 * before leaving the screen, and the menu offers reload, open elsewhere and copy link.
 */
package ideal.pet.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.stats.agent.Analytics;

import ideal.pet.DialogActivity;
import ideal.pet.R;

public class WebViewActivity extends DialogActivity {
	
	/**
	 * Values for the "requestType" extra. Any value other than REQUEST_TYPE_POST loads the page
	 * with GET.
	 */
	public static int REQUEST_TYPE_URL = 1;
	public static int REQUEST_TYPE_POST = 2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null) {
			setSupportActionBar(toolbar);
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webContainer = (RelativeLayout) findViewById(R.id.webview_container);
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new InAppWebViewClient(this));
		

		Intent intent = getIntent();
		String webUrl = intent.getStringExtra("web_url");
		String webTitle = intent.getStringExtra("web_title");
		// The defaults when the extras are missing: page titles replace the toolbar title, the
		// menu shows, and the page loads with GET.
		updateTitle = intent.getBooleanExtra("update_title", true);
		menuEnabled = intent.getBooleanExtra("menuenable", true); 
		requestType = intent.getIntExtra("requestType", REQUEST_TYPE_URL);
		String param = intent.getStringExtra("data");


		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setSupportMultipleWindows(false);
		settings.setLoadWithOverviewMode(true);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Together with onCreateWindow below, a window.open call from the page reuses this same
		// WebView instead of opening a second one.
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.setWebChromeClient(new ChromeClient());
		
		webView.setDownloadListener(new ExternalDownloadListener());
		
		if (requestType == REQUEST_TYPE_POST)
		{
			// POST sends the "data" extra as the request body, encoded with the platform default
			// charset.
			webView.postUrl(webUrl, param.getBytes());
		}
		else
		{
			webView.loadUrl(webUrl);
		}
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material); 
			// A title set here lasts only until the page reports its own title, unless
			// update_title was passed as false.
			if (webTitle != null) {
				getSupportActionBar().setTitle(webTitle);                                                                    
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returns true even when no menu is inflated, so a disabled menu is simply empty.
		if(menuEnabled)
			getMenuInflater().inflate(R.menu.web_view, menu);
		return true;
	}
	
	
	/**
	 * Downloads are not handled inside the app; the link goes to ACTION_VIEW so that another app
	 * opens it.
	 */
	private class ExternalDownloadListener implements DownloadListener {

		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
		    Uri uri = Uri.parse(url);
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(intent);
			
		}

	}
	
	private boolean updateTitle = true;
	private boolean menuEnabled = true;
	private int requestType = REQUEST_TYPE_URL;
	
	private ProgressBar progressBar;
	private WebView webView;
	private RelativeLayout webContainer;

	/**
	 * The WebView is detached from its container before it is destroyed. The field is then nulled,
	 * so onNewIntent, which checks for null, stops loading into it.
	 */
	protected void onDestroy() {
		if(webView != null){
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
	
	/**
	 * Back returns one page in WebView history while history remains. Only when none is left does
	 * the key go to the default handling, which leaves the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	    	webView.goBack();
	    	consumed = true;
	    } else {
	    	consumed = super.onKeyDown(keyCode, event);
	    }
	    return consumed;
	}
	
	/**
	 * Reuses this screen for a new intent's data URI. Intents without data are ignored, and extras
	 * such as the title are not read again.
	 */
	protected void onNewIntent(Intent intent) {
		if(intent == null || webView == null) return;

		if(intent.getData() != null) {
			webView.loadUrl(intent.getData().toString());
		}
	}

	class ChromeClient extends WebChromeClient {
		private ChromeClient() {
		}

		/**
		 * The dialog cannot be cancelled, so the page waits until OK, whose listener receives the
		 * JsResult. Returning true tells the WebView that the alert is handled here.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(WebViewActivity.this)
			.setTitle(R.string.tips)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new JsConfirmListener(this, result))
			.setCancelable(false)
			.create()
			.show();
			return  true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// At 100 the bar hides; any lower value, such as 40 when a new page starts, shows it
			// again.
			if (newProgress == 100) {
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, final String title) {
			super.onReceivedTitle(view, title);
			if(getSupportActionBar() != null && updateTitle) {
				getSupportActionBar().setTitle(title);
			}
		}
		
		/**
		 * Hands the same WebView back through the transport, so content meant for a new window
		 * loads in place of the current page.
		 */
		@Override
		public boolean onCreateWindow(WebView view,
	            boolean isDialog,
	            boolean isUserGesture, Message resultMsg) {

		    WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
		    transport.setWebView(view);
		    resultMsg.sendToTarget();

		    return true;
		} 

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// After acting, each case still falls through to super. Both "open with other" and copy
		// use the URL currently loaded.
		switch(item.getItemId()){
		
		case R.id.menu_webview_refresh:
			webView.reload();
			break;
			
		case R.id.menu_webview_open_with_other:
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(webView.getUrl()));
			startActivity(i);
			break;
		case R.id.menu_webview_copy:
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setPrimaryClip(ClipData.newPlainText("text", webView.getUrl()));
			Toast.makeText(this, R.string.copyClipboard, Toast.LENGTH_SHORT).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}
}
