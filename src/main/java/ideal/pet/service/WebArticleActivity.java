/*
 * Shows one article in a WebView. onCreate reads a serialized Article from the intent, and
 * fetchArticle registers this activity with ArticleApi and runs ArticleLoadRunnable. onResult
 * parses each JSON reply and posts a result code to ArticleHandler, which changes views on the
 * handler's thread. Collecting and uncollecting use the same path, with a collectId of -1 meaning
 * not collected. The menu and a button build a share payload from the loaded article, and a
 * successful login return refetches through onActivityResult.
 */
package ideal.pet.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.ArticleApi;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.JsonParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.ShopChecker;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.TaskHolder;
import ideal.pet.model.Article;
import ideal.pet.share.ShareHelper;
import ideal.pet.userInfo.UserCollectActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WebArticleActivity extends DialogActivity implements View.OnClickListener, ResultCallback {
	private AppCompatTextView titleView, clickNumView, timeView, authorView, emptyView, collectView;
	private WebView webView;
	/**
	 * Package-private so CollectArticleRunnable and CancelCollectArticleRunnable can read it; null
	 * until the first successful load and replaced on each later success.
	 */
	Article article;
	/**
	 * The intent's copy, kept so a login that returns RESULT_OK can refetch the same category and
	 * id.
	 */
	private Article pendingArticle;
	private RelativeLayout titleLayout, container;
	private ProgressBar loadingBar;
	private Toolbar toolbar;
	/**
	 * Read from the intent extra "type"; 5 selects menu_share and any other value more_meum in
	 * onCreateOptionsMenu.
	 */
	private int articleType = 0 ;

	/**
	 * ArticleHandler keeps only a weak reference, so queued messages do not keep a finished
	 * activity alive; onDestroy also empties its queue.
	 */
	private ArticleHandler handler = new ArticleHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_article);

		// initViews must run before fetchArticle, which uses loadingBar and emptyView.
		initViews();

		Toolbar mToolbart = (Toolbar) findViewById(R.id.toolbar);
		if (mToolbart != null) {
			setSupportActionBar(mToolbart);
			toolbar = mToolbart;
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		// Without this extra nothing is fetched, and the screen keeps its initial layout.
		pendingArticle = (Article) getIntent().getSerializableExtra("mArticleItem");
		articleType = getIntent().getIntExtra("type", 0);

		if (pendingArticle != null)
		{
			getSupportActionBar().setTitle(pendingArticle.title);
			fetchArticle(pendingArticle.category, pendingArticle.id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		if(articleType == 5 ){
			getMenuInflater().inflate(R.menu.menu_share, menu);
		}else{
			getMenuInflater().inflate(R.menu.more_meum, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The link uses a strategy-detail page for the four categories weiyang, xunlian, meirong
		// and xzrkt, and an article-detail page for any other category. The HTML content is turned
		// into plain text and cut to 1024 characters, so a 1500-character text is shared as its
		// first 1024. Any exception, including article still being null before loading, is caught
		// and the tap does nothing.
		case R.id.share_article: {
			Analytics.onEvent(this, "share_article");
			try {
				ShareHelper helper = new ShareHelper(this);
				String imgUrl = "http://article.example/upload/other/" + article.image;
				String titleUrl ;
				if(article.category.equals("weiyang") || article.category.equals("xunlian") || article.category.equals("meirong") || article.category.equals("xzrkt")){
					titleUrl =  "http://article.example/index.php?cPage=strategy-detail&id="+article.id+"&wxref=mp.weixin.qq.com";
				}else{
					titleUrl = "http://article.example/index.php?cPage=article-detail&id="+article.id+"&wxref=mp.weixin.qq.com";
				}
				String text = Html.fromHtml(article.content).toString();
				if(text.length() > 1024){
					text = text.substring(0, 1024);
				}
				helper.setShareContent(article.title, text, imgUrl, titleUrl);
				helper.showShareDialog();
			}catch (Exception e) {
			}

		}
		break;
		// ShopChecker.isShopEnabled serves as the login check: when it passes, UserCollectActivity
		// opens with articletype 5; otherwise the login screen opens.
		case R.id.collects_articles:
			Intent intent = new Intent();
			if(ShopChecker.isShopEnabled(this)){
				intent.setClass(this, UserCollectActivity.class);
				intent.putExtra("articletype", 5);
				startActivity(intent);
			}else{
				intent.setClass(this, UserLoginActivity.class);
				startActivity(intent);
			}
			break;
		// Builds the same share payload as the share_article case.
		case R.id.share:

			Analytics.onEvent(this, "share_article");
			try {
				ShareHelper helper = new ShareHelper(this);
				String imgUrl = "http://article.example/upload/other/" + article.image;
				String titleUrl ;
				if(article.category.equals("weiyang") || article.category.equals("xunlian") || article.category.equals("meirong") || article.category.equals("xzrkt")){
					titleUrl =  "http://article.example/index.php?cPage=strategy-detail&id="+article.id+"&wxref=mp.weixin.qq.com";
				}else{
					titleUrl = "http://article.example/index.php?cPage=article-detail&id="+article.id+"&wxref=mp.weixin.qq.com";
				}
				String text = Html.fromHtml(article.content).toString();
				if(text.length() > 1024){
					text = text.substring(0, 1024);
				}
				helper.setShareContent(article.title, text, imgUrl, titleUrl);
				helper.showShareDialog();
			}catch (Exception e) {
			}

			break;
		}
		// Every item, handled here or not, is also passed to the superclass, and that result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	//	重新获取文章
	private void fetchArticle(String category, String id)
	{

		Log.w("ARZE", "run----->"+category+"-------"+id);
		// Showing the spinner and hiding the empty message first means a retry after a failed load
		// resets the view.
		loadingBar.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);

		
		// onCreate and onActivityResult fetch before onResume adds the listener
		ArticleApi.getInstance().addListener(this);
	      // The category and id are passed in ArticleLoadRunnable's url and title positions; the
	      // runnable picks the user id from the session.
	      TaskExecutor.execute(new ArticleLoadRunnable(this, category, id));
	}

	private void initViews()
	{
		titleLayout = (RelativeLayout) findViewById(R.id.article_title_layout);
		titleView = (AppCompatTextView) findViewById(R.id.articel_title);
		clickNumView = (AppCompatTextView) findViewById(R.id.articel_click_num);
		timeView = (AppCompatTextView) findViewById(R.id.articel_time);
		authorView = (AppCompatTextView) findViewById(R.id.articel_author);
		
		collectView = (AppCompatTextView) findViewById(R.id.article_iscollect);
		// Taps on the collect button reach onClick's article_iscollect branch.
		collectView.setOnClickListener(this);
		
		emptyView = (AppCompatTextView) findViewById(R.id.article_empty);
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		container = (RelativeLayout) findViewById(R.id.container);
	}

	private void initWebView()
	{
		// The WebView is created once, with the application context, and added to container; later
		// calls only reapply the settings.
		if (webView == null) {
			webView = new WebView(getApplicationContext());
			webView.setVerticalScrollBarEnabled(false);
			container.addView(webView);
		}

		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		// This later call overrides the setBuiltInZoomControls(false) above, so built-in zoom
		// controls end up enabled.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
	}

	//	收藏文章
	private void collectArticle()
	{
		Analytics.onEvent(this, "collectArticle");
		// Only when the check passes does it toast and start CollectArticleRunnable on a new
		// thread; otherwise login opens with request code 1234, which onActivityResult uses to
		// refetch.
		if (ShopChecker.isShopEnabled(this)) {
			Toast.makeText(this, getString(R.string.collecting_article), Toast.LENGTH_SHORT).show();
			new Thread(new CollectArticleRunnable(this)).start();
			}else {
				startActivityForResult(new Intent(this, UserLoginActivity.class), 1234);
			}
	}
	//	取消收藏文章
	private void cancelCollectArticle()
	{
		Analytics.onEvent(this, "deleteCollectArticle");
		// Mirrors collectArticle, but starts CancelCollectArticleRunnable; a login detour also
		// returns through request code 1234.
		if (ShopChecker.isShopEnabled(this)) {
			Toast.makeText(this, getString(R.string.cancel_collecting_article), Toast.LENGTH_SHORT).show();
			new Thread(new CancelCollectArticleRunnable(this)).start();
		}else {
			startActivityForResult(new Intent(this, UserLoginActivity.class), 1234);
		}
	}

	@Override
	public void onResult(int what, TaskHolder result)
	{
		// For code 3602, result.name must be JSON with errorcode 0 and an "article" string that
		// JsonParser turns into an Article. A null result, a nonzero errorcode, a null parse or a
		// JSONException each post 1001. Otherwise article is replaced before 1002 is posted, so
		// the handler sees the new article.
		if (what == 3602) {

			if (result == null) {
				handler.sendEmptyMessage(1001);
			} else {
				try {
					JSONObject json = new JSONObject(result.name);
					int errorCode = json.getInt("errorcode");
					if (errorCode == 0) {
						Article temp = JsonParser.parseArticle(json.getString("article"));

						if (temp == null) {
							handler.sendEmptyMessage(1001);
						} else {
							article = temp;
							handler.sendEmptyMessage(1002);
						}
					} else {
						handler.sendEmptyMessage(1001);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1001);
				}
			}
		}else if(what == 3610){
			//			收藏文章
			if (result == null) {
				handler.sendEmptyMessage(1004);
			} else {
				try {
					JSONObject json = new JSONObject(result.name);
					String message = json.getString("errormessage");
					int collectId = json.optInt("collect_id", -1);
					if (message == null) {
						handler.sendEmptyMessage(1004);
						article.collectId = -1;
					} else {
						if(message.equals("收藏成功")){
							handler.sendEmptyMessage(1003);
							article.collectId = collectId;
						}else{
							handler.sendEmptyMessage(1004);
							article.collectId = -1;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(what == 3611){
			//			取消收藏文章
			if (result == null) {
				handler.sendEmptyMessage(1006);
			} else {
				try {
					JSONObject json = new JSONObject(result.name);
					String message = json.getString("errormessage");
					if (message == null) {
						handler.sendEmptyMessage(1006);
					} else {
						if(message.equals("取消收藏成功")){
							handler.sendEmptyMessage(1005);
							article.collectId = -1;
						}else{
							handler.sendEmptyMessage(1006);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("DebugTag", "onActivityResult");

		// Only request code 1234 is handled, and only a RESULT_OK result with a pending article
		// refetches.
		switch (requestCode) {
		case 1234:
			if (resultCode == RESULT_OK && pendingArticle != null) {
				fetchArticle(pendingArticle.category, pendingArticle.id);
			}
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.share_article:
			try {
				ShareHelper helper = new ShareHelper(this);
				String imgUrl = "http://article.example/upload/other/" + article.image;
				String titleUrl ;
				if(article.category.equals("weiyang") || article.category.equals("xunlian") || article.category.equals("meirong") || article.category.equals("xzrkt")){
					titleUrl =  "http://article.example/index.php?cPage=strategy-detail&id="+article.id+"&wxref=mp.weixin.qq.com";
				}else{
					titleUrl = "http://article.example/index.php?cPage=article-detail&id="+article.id+"&wxref=mp.weixin.qq.com";
				}
				String text = Html.fromHtml(article.content).toString();
				if(text.length() > 1024){
					text = text.substring(0, 1024);
				}
				helper.setShareContent(article.title, text, imgUrl, titleUrl);
				helper.showShareDialog();
			}catch (Exception e) {
			}
			break;

		case R.id.article_iscollect:
			// Toggle: a collectId of -1 collects, and any other value cancels that collection.
			if (article.collectId == -1) {
				collectArticle();
			} else {
				cancelCollectArticle();
			}
			break;
		}
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with removeListener in onPause, so this activity is registered only between
		// resume and pause, apart from the early registration in fetchArticle.
		ArticleApi.getInstance().addListener(this);
		Analytics.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ArticleApi.getInstance().removeListener(this);
		Analytics.onPause(this);
	}

	/**
	 * Static, so it holds no implicit reference to the activity; when the weak reference has been
	 * cleared, each message is dropped.
	 */
	private static class ArticleHandler extends Handler {
		private final WeakReference<WebArticleActivity> activity;

		public ArticleHandler(WebArticleActivity activity)
		{
			super();
			this.activity = new WeakReference<WebArticleActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if (activity.get() != null) {
				switch (msg.what) {
				case 1001: //加载失败
					activity.get().loadingBar.setVisibility(View.GONE);
					activity.get().emptyView.setVisibility(View.VISIBLE);
					break;
				case 1002: //加载成功
					activity.get().loadingBar.setVisibility(View.GONE);
					activity.get().showArticle();
					break;
				case 1003://收藏成功
					// Uses the collect_article drawable, which showArticle also uses when
					// collectId is not -1; 1005 switches back to the not-collected drawable.
					activity.get().collectView.setBackgroundResource(R.drawable.collect_article);

					break;
				case 1004://收藏失败
					Toast.makeText(activity.get(), activity.get().getString(R.string.collect_article_fail), Toast.LENGTH_SHORT).show();
					break;
				case 1005://取消收藏成功
					activity.get().collectView.setBackgroundResource(R.drawable.cancel_collect_article);
					break;
				case 1006: //取消收藏失败
					Toast.makeText(activity.get(), activity.get().getString(R.string.delete_collect_article_fail), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// The WebView is detached from container before it is destroyed, and the field is nulled
		// so any later initWebView would build a new one.
		if (webView != null) {
			container.removeView(webView);
			webView.removeAllViews();
			webView.clearHistory();
			webView.freeMemory();
			webView.clearCache(false);
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
		// A null token removes every queued callback and message, so no queued result code touches
		// views after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	private void showArticle()
	{
		// initWebView runs before the null check, so the WebView exists even when there is no
		// article to show.
		initWebView();
		if (article != null) {
			titleLayout.setVisibility(View.VISIBLE);
			titleView.setText(article.title);
			clickNumView.setText(getString(R.string.clickcount, article.clickCount));
			// equals is called before the emptiness check, so author must not be null; the literal
			// text "null" or an empty author falls back to the articel_author1 string.
			if(article.author.equals("null") || TextUtils.isEmpty(article.author)){
				authorView.setText(getString(R.string.articel_author1));
			}else{
				authorView.setText(getString(R.string.articel_author,article.author));
			}
			
			// Same mapping as the handler: -1 shows cancel_collect_article, and any other value
			// shows collect_article.
			if (article.collectId == -1) {
				collectView.setBackgroundResource(R.drawable.cancel_collect_article);
			} else {
				collectView.setBackgroundResource(R.drawable.collect_article);
			}
			try {
				// publishTime is a string in seconds and is multiplied into milliseconds, so
				// "1000" becomes 1000000; a parse failure leaves timeView unchanged.
				timeView.setText(DateTimeUtils.formatDateTime(this, Long.parseLong(article.publishTime) * 1000));
			} catch (Exception e) {
			}
			if(article.category.equals("weiyang") || article.category.equals("xunlian") || article.category.equals("meirong") || article.category.equals("xzrkt")){
				// For the four strategy categories, each <p> gets a 2em first-line indent.
				article.content = article.content.replace("<p>", "<p style=\"text-indent:2em;\">");
			}
			// Every src=" gets the site base prepended so relative image paths resolve; content is
			// changed in place on the article object.
			article.content = article.content.replace("src=\"", "src=\"http://article.example/");
			String html = "<html> \n"
					+ "<head> \n"
					+ "<style type=\"text/css\"> \n"
					+ "body {text-align:justify;font:15px/2 Microsoft YaHei, Helvetica, sans-serif; font-size: 15px !important;\n"
					+ "  text-decoration: none; font-size:3px;  line-height: 30px;\n"
					+ " }\n"
					+ "</style> \n" + "</head> \n" + "<body>" + article.content + "</body>\n" + "</html>";
			// With a null base URL and a null MIME type, WebView treats the data as text/html.
			webView.loadDataWithBaseURL(null, html, null, null, null);
		}
	}

}
