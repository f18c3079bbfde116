/*
 * WebView client that keeps every link inside the same WebView by loading the address there and
 * reporting the load as handled.
 */
package ideal.pet.personal.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Build WebView
class NewBieWebViewClient extends WebViewClient  {
    final NewBieActivity activity;

    NewBieWebViewClient(NewBieActivity newbieactivity)
    {
        super();
        activity = newbieactivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(url);
        return true;
    }
}
