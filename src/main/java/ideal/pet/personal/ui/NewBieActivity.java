/*
 * Shows the newbie reward page: a web page from the info's link, a title image, and one row per
 * reward good with an action button. The NewbieInfo comes from the launching intent; if the intent
 * has none, a SignInPresenter built with this activity requests it, and the callback methods here
 * display the outcome. Tapping a row opens goods details. The action button opens the task guide
 * only when the user qualifies and the good is in stock. The activity listens to OrderApi from
 * create to destroy, and onChanged closes it.
 */
package ideal.pet.personal.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.welvaNex.OrderApi;
import com.welvaNex.model2.CollectGoods;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.personal.ui.signin.NewbieInfo;
import ideal.pet.personal.ui.signinpresenter.ActionListener;
import ideal.pet.personal.ui.signinpresenter.SignInPresenter;
import ideal.pet.personal.ui.view.PersonalCallback;
import ideal.pet.shopping.ui.ShoppingGoodDetailActivity;
import ideal.pet.userInfo.NewBieTaskGuideActivity;
import ideal.pet.api.AppUtil;

public class NewBieActivity extends DialogActivity implements View.OnClickListener, OrderApi.Listener, PersonalCallback {
    private WebView webView;
    private LinearLayout rootLayout;
    private ImageView titleImage;
    private LinearLayout goodsContainer;
    private ProgressBar loadingBar;
    private DisplayImageOptions imageOptions;
    private ActionListener presenter;
    /**
     * Set by onInfoLoaded and read by onClick to check eligibility. Reward rows exist only after
     * it is set, so any click on them sees a value.
     */
    private NewbieInfo newBieData;


    /**
     * init WebView
     */
    private void initWebView() {
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        titleImage = (ImageView) findViewById(R.id.newbie_title_img);
        // The title height is three eighths of the screen width: a screen 1080 px wide gives 405
        // px.
        titleImage.getLayoutParams().height = AppUtil.getScreenWidth(this) * 3 / 8;
        goodsContainer = (LinearLayout) findViewById(R.id.newbie_goods_container);
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new NewBieWebViewClient(this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
    }


    @Override
    public void onChanged() {
        finish();
    }

    /**
     * A null info is ignored and leaves the page empty. Each call appends one new row per reward
     * to goodsContainer, so a second call adds a second set of rows.
     */
    @Override
    public void onInfoLoaded(NewbieInfo newbieInfo) {
        if (newbieInfo == null) {
            return;
        }
        newBieData = newbieInfo;

        webView.loadUrl(newbieInfo.getLink());
        ImageLoader.getInstance().displayImage(newbieInfo.getSubtitle(), titleImage, imageOptions);
        for (CollectGoods good : newbieInfo.getRewards()) {
            View itemView = getLayoutInflater().inflate(R.layout.item_newbie_goods, null);
            ImageView goodImg = (ImageView) itemView.findViewById(R.id.goods_img);
            TextView goodName = (TextView) itemView.findViewById(R.id.goods_name);
            View actionBtnLayout = itemView.findViewById(R.id.action_btn_layout);
            TextView actionBtn = (TextView) itemView.findViewById(R.id.action_btn);
            // Both the row and its button carry the good as their tag, because onClick reads the
            // item from the clicked view's tag.
            itemView.setTag(good);
            actionBtnLayout.setTag(good);
            actionBtnLayout.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // A sold-out good still gets a clickable button; onClick checks the stock again before
            // opening the guide.
            if (good.goodsNumber <= 0) {
                actionBtn.setText(R.string.sale_out);
            } else {
                actionBtn.setText(R.string.newbie_dialog_comfire);
            }
            goodName.setText(good.goodsName);
            ImageLoader.getInstance().displayImage(good.goodsThumb, goodImg);
            goodsContainer.addView(itemView);
        }
    }

    @Override
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }


    /**
     * Shown when the user does not qualify as a newbie and taps an action button.
     */
    public void showNoneNewbieDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(R.string.none_newbie)
                .setPositiveButton(R.string.confirm, new NewBieNoOpClickListener(this))
                .create().show();
    }

    @Override
    public void showEmptyView() {
        //活动已关闭
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(R.string.newbie_activity_close)
                .setPositiveButton(R.string.confirm, new NewBieFinishClickListener(this))
                .create().show();
    }

    @Override
    public void showFailView() {
        //加载失败
        Toast.makeText(this, R.string.loading_fail, Toast.LENGTH_SHORT).show();
    }


    /**
     * 点击事件
     * 1. 没有新手资格时弹出提示
     * 2. 有新手资格且有库存时跳转到新手任务指南
     * 3. 其它点击跳转到商品详情
     */
    @Override
    public void onClick(View view) {
        // Only reward rows and their action buttons use this listener, and both carry a
        // CollectGoods tag.
        CollectGoods item = (CollectGoods) view.getTag();
        switch (view.getId()) {
            case R.id.action_btn_layout: {
                // A user who does not qualify gets the dialog whatever the stock. A user who
                // qualifies but taps a good with zero stock gets no response.
                if (newBieData.isEnabled()){
                    if (item.goodsNumber > 0 && item != null) {
                        Intent intent = new Intent(this, NewBieTaskGuideActivity.class);
                        intent.putExtra("gooditem", item);
                        startActivity(intent);
                    }
                } else {
                    showNoneNewbieDialog();
                }
            }
            break;
            // Any other tagged view, which here is the row itself, opens the goods detail marked
            // as a newbie purchase.
            default: {
                Intent intent = new Intent(NewBieActivity.this, ShoppingGoodDetailActivity.class);
                intent.putExtra("GOOD_ID", item.goodsId);
                intent.putExtra("is_newbie", true);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newbie);
        initToolbar();
        initWebView();
        OrderApi.getInstance(this).addListener(this);
        // Built before any data is shown, because onInfoLoaded passes these options when loading
        // the title image.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        NewbieInfo newbieInfo = (NewbieInfo) getIntent().getSerializableExtra("NewBieData");
        // Data from the intent skips the request and hides the loading bar. Otherwise the
        // presenter fetches the data by user id.
        if (newbieInfo != null){
            hideLoading();
            onInfoLoaded(newbieInfo);
        } else {
            presenter = new SignInPresenter(this);
            presenter.onNewbieRequested(BaseApplication.userId);
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        // The WebView is detached from the layout before it is destroyed. The OrderApi listener is
        // removed before super.onDestroy runs.
        if (webView != null) {
            rootLayout.removeView(webView);
            webView.removeAllViews();
            webView.clearHistory();
            webView.freeMemory();
            webView.clearCache(false);
            webView.destroy();
            webView = null;
        }
        OrderApi.getInstance(this).removeListener(this);
        super.onDestroy();
    }
}
