/*
 * Builds a full-screen ad screen inside the given activity from a cached ad response. The
 * constructor parses that response, keeps only items of type 4 in adList, and records each one's
 * group title at the same index in adTitles. It then calls show(), which replaces the activity's
 * content. The body has a close button and a label, followed by either a paged banner of ads or a
 * message when offline or when there are no ads. Clicking an ad starts a download at once on
 * Wi-Fi; on other networks or offline it opens a modal card. hideOverlay removes that card, and
 * release tears the screen down.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotor.ubk.sdk.config.ResourceUrls;
import com.evnotor.ubk.sdk.config.SdkConfig;
import com.evnotor.ubk.sdk.core.AdContext;
import com.evnotor.ubk.sdk.core.model.AdGroup;
import com.evnotor.ubk.sdk.core.model.AdItem;
import com.evnotor.ubk.sdk.core.model.AdResponse;
import com.evnotor.ubk.sdk.core.model.AdResponseParser;
import com.evnotor.ubk.sdk.net.image.loader.toolbox.ImageFetcher;
import com.evnotor.ubk.sdk.net.http.request.image.ImageResult;
import com.evnotor.ubk.sdk.net.image.loader.toolbox.RemoteImageView;
import com.evnotor.ubk.sdk.ui.component.api.AdRequest;
import com.evnotor.ubk.sdk.util.DisplayUtil;
import com.evnotor.ubk.sdk.util.FileUtils;
import com.evnotor.ubk.sdk.util.NetworkUtils;
import com.evnotor.ubk.sdk.util.ResponseCache;

import java.util.ArrayList;
import java.util.List;

public class AdPopupView {

    /**
     * Static, so all instances share it; it starts true and each constructor overwrites it.
     * buildBodyLayout reads it to choose between the banner pager and the no-ad branch.
     */
    public static boolean noAds = true;
    public static int sharedCount = 0;
    /**
     * Holds the modal card while it is shown and is null otherwise; showOverlay and hideOverlay
     * both test it for null to decide whether to build or tear down.
     */
    public FrameLayout overlayFrame;
    /**
     * ID of the background image view
     */
    private final int idBackgroundImage = 9;
    /**
     * ID of the banner color layer
     */
    private final int idBannerImage = 7;
    /**
     * ID for slogan view
     */
    private final int idSloganView = 8;
    /**
     * One indicator dot per ad, in page order; buildDots refills it, and it is left empty when
     * there is one ad or none.
     */
    List<ImageView> dotViews;
    Activity activity;
    /**
     * Views keyed by page position; refreshItem looks up each page's slogan view here by
     * idSloganView. The constructor creates it only when the response holds groups, and release
     * clears it.
     */
    SparseArray<View> pageViews;
    AdActionHandler adHandler;
    ImageFetcher imageLoader;
    /**
     * Parallel to adTitles: index i in both lists refers to the same ad, so both are only ever
     * appended together.
     */
    List<AdItem> adList;
    /** The title of each ad's group, by the ad's index in adList. */
    List<String> adTitles = new ArrayList<String>();
    TextView sloganView;
    TextView continueButton;
    TextView cancelButton;
    TextView confirmButton;
    ImageView closeButton;
    RelativeLayout imageContainer;
    RemoteImageView logoImage;
    /**
     * Passed on to the AdActionHandler built in the constructor.
     */
    private AdRequest request = null;
    private FrameLayout rootFrame;
    private RelativeLayout contentLayout;
    private TextView headlineView;
    private TextView bodyView;
    private LinearLayout dotsLayout;
    private ViewPager bannerPager;
    private AdPagerAdapter bannerAdapter;
    /**
     * Sized to the pager's measured size by buildContentFrame, and stacks the backdrop below the
     * detail frame.
     */
    FrameLayout splashFrame;
    private AdContext adController;
    private AdResponse adResponse;
    private ImageView bannerImage;
    private RelativeLayout overlayLayout;
    private FrameLayout backdropFrame;
    private FrameLayout detailFrame;
    private LinearLayout bodyLayout;
    private LinearLayout cardLayout;
    private RemoteImageView backgroundImage;
    private RemoteImageView backButton;
    private TextView poweredByView;
    private TextView guessLikeView;
    /**
     * IDs of the overlay content views
     */
    private final int idOverlay = 10;
    private final int idLogo = 11;
    private final int idHeading = 12;
    private final int idSubtitle = 14;
    private TextView headingView;
    private TextView subtitleView;
    /**
     * Runs the whole setup: it parses the cache, fills adList and adTitles, sets noAds, and then
     * calls show(). The show() call must come last because buildBodyLayout reads noAds and adList.
     */
    public AdPopupView(Activity activity, AdContext adController, AdRequest request) {
        this.activity = activity;
        this.adController = adController;
        this.request = request;
        this.adHandler = new AdActionHandler(this.adController, this.activity, this.request);
        adList = new ArrayList<AdItem>();
        imageLoader = this.adController.getScheduler();

        String rawResponse = ResponseCache.read(this.adController.getContext());
        adResponse = new AdResponse();
        AdResponseParser parser = new AdResponseParser();
        // Any of three things marks the screen as having no ads: an empty cache, an envelope the
        // parser rejects, or an envelope with empty data.
        if (TextUtils.isEmpty(rawResponse)
                || !parser.parse(rawResponse)
                || TextUtils.isEmpty(parser.getData())) {
            setNoAds(true);
        } else {
            synchronized (adResponse) {
                adResponse.parse(parser.getData());
                List<AdGroup> pageDataList = adResponse.getGroups();
                // A response id of 0 or a missing or empty group list also counts as no ads.
                // Otherwise pageViews is created, but pages are not built yet.
                if (adResponse.getId() == 0 || pageDataList == null || pageDataList.size() == 0) {
                    setNoAds(true);
                } else {
                    this.pageViews = new SparseArray<View>();
                    for (AdGroup pageData : pageDataList) {
                        List<AdItem> adItemList = pageData.getItems();
                        for (AdItem adItemModel : adItemList) {
                            int adTypeMark = adItemModel.getType();
                            // Only items whose type equals 4 are kept. Each one's group title is
                            // appended in the same step, so adTitles.get(i) matches adList.get(i).
                            if (adTypeMark == 4) {
                                adList.add(adItemModel);
                                adTitles.add(pageData.getTitle());
                            }
                        }
                    }
                    // If the groups exist but none holds a type-4 item, noAds is still set to
                    // true.
                    if (adList.size() == 0) {
                        setNoAds(true);
                    } else {
                        setNoAds(false);
                    }

                }
            }

        }

        show();
    }

    /**
     * Maps an ad state to a button background image: DOWNLOAD and DOWNLOADING use the download
     * background, and INSTALL, RUN and anything else use the open background.
     */
    private String stateToKey(Enum<?> state) {
        if (state == AdState.DOWNLOAD || state == AdState.DOWNLOADING) {
            return ResourceUrls.BUTTON_DOWNLOAD_BG;
        }
        return ResourceUrls.BUTTON_OPEN_BG;
    }

    /**
     * Show popup
     */
    private void showOverlay(int i, boolean hasNetwork) {
        // Touch on the pager and the back button is blocked on every call, even when the card
        // already exists. hideOverlay undoes both. Both calls need bannerPager and backButton,
        // which buildBodyLayout creates.
        this.setPagerTouchListener(true);
        this.backButton.setClickable(false);
        // The card is built only when none is showing, so repeated clicks do not stack cards.
        if (this.overlayFrame == null) {
            overlayFrame = new FrameLayout(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            overlayFrame.setLayoutParams(layoutParams);
            overlayFrame.setBackgroundColor(Color.TRANSPARENT);
            overlayFrame.setVisibility(View.VISIBLE);

            cardLayout = new LinearLayout(activity);
            android.widget.LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            cardLayout.setLayoutParams(cardLayoutParams);
            cardLayout.setOrientation(LinearLayout.VERTICAL);
            // The weights add up to the weight sum. With a network: image 10 + headline 3 + body 3
            // + continue 3 + cancel 3 = 22. With no network: image 3 + headline 1 + body 1 +
            // confirm 1 = 6.
            if (hasNetwork) {
                cardLayout.setWeightSum(22);
            } else {
                cardLayout.setWeightSum(6);
            }
            cardLayout.setGravity(Gravity.CENTER);
            cardLayout.setBackgroundColor(Color.BLACK);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DisplayUtil.dpToPx(activity, 18));
            drawable.setColor(Color.WHITE);
            cardLayout.setBackgroundDrawable(drawable);
            cardLayout.setLayoutParams(cardLayoutParams);
            FrameLayout.LayoutParams cardOutLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            cardOutLayoutParams.gravity = Gravity.CENTER;
            // The margins centre the card. For example, on a 1080x1920 screen the margins are 135
            // px left and right and 480 px top and bottom, which leaves an 810x960 card.
            cardOutLayoutParams.setMargins(DisplayUtil.getScreenWidth(activity) / 8, DisplayUtil.getScreenHeight(activity) / 4, DisplayUtil.getScreenWidth(activity) / 8,
                    DisplayUtil.getScreenHeight(activity) / 4);
            overlayFrame.addView(cardLayout, cardOutLayoutParams);

            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            if (hasNetwork) {
                imageLayoutParams.weight = 10;
            } else {
                imageLayoutParams.weight = 3;
            }
            imageContainer = new RelativeLayout(activity);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageContainer.setLayoutParams(imageParams);
            cardLayout.addView(imageContainer, imageLayoutParams);
            // The background arrives through PanelImageCallback after loading; the sizes passed in
            // are the container's measured size at this moment.
            imageLoader.loadScaled(ResourceUrls.DIALOG_BG, new PanelImageCallback(this), imageContainer.getMeasuredWidth(), imageContainer.getMeasuredHeight(), ImageView.ScaleType.FIT_XY);

            closeButton = new RemoteImageView(activity);
            closeButton.setClickable(true);
            imageLoader.load(ResourceUrls.CLOSE_ICON, new ThumbImageCallback(this));
            closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int backButtonWidth = DisplayUtil.dpToPx(activity, 20);
            RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(backButtonWidth, backButtonWidth);
            // A value of -1 is RelativeLayout.TRUE, which turns the alignment rule on.
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            closeButtonParams.rightMargin = closeButtonParams.topMargin = DisplayUtil.dpToPx(activity, 8);
            closeButton.setLayoutParams(closeButtonParams);
            closeButton.setOnClickListener(new ConfirmClickListener(this));
            imageContainer.addView(closeButton, closeButtonParams);

            // The centred image depends on the argument: with a network but no Wi-Fi it shows the
            // no-Wi-Fi image, and offline it shows the no-network image.
            RemoteImageView imageLk = new RemoteImageView(activity);
            RelativeLayout.LayoutParams lkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lkParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            imageLk.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLk.setLayoutParams(lkParams);
            if (hasNetwork) {
                imageLk.setImageUrl(ResourceUrls.NO_WIFI_IMAGE, imageLoader);
            } else {
                imageLk.setImageUrl(ResourceUrls.NO_NETWORK_IMAGE, imageLoader);
            }
            imageContainer.addView(imageLk, lkParams);

            headlineView = new TextView(activity);
            headlineView.setGravity(Gravity.CENTER);
            headlineView.setTextSize(DisplayUtil.dpToPx(activity, 6));
            headlineView.setTextColor(Color.BLACK);
            bodyView = new TextView(activity);
            bodyView.setGravity(Gravity.CENTER);
            bodyView.setTextSize(DisplayUtil.dpToPx(activity, 6));
            bodyView.setTextColor(Color.BLACK);

            LinearLayout.LayoutParams headlineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 24));
            if (hasNetwork) {
                headlineParams.weight = 3;
            } else {
                headlineParams.weight = 1;
            }
            cardLayout.addView(headlineView, headlineParams);
            // The headline and the body share one params object, so each takes the same weight and
            // 24dp height.
            cardLayout.addView(bodyView, headlineParams);
            if (hasNetwork) {
                showDownloadPrompt(i);
            } else {
                showNoNetworkPrompt();
            }
            // rootFrame must still exist here, so this method cannot attach the card after
            // release().
            rootFrame.addView(overlayFrame);
        }
    }

    /**
     * Rebuilds dotsLayout each time and empties dotViews before refilling it. With a size of 0 or
     * 1 it returns after the empty layout is made, so a single ad shows no indicator.
     */
    private void buildDots(Context context, int size) {
        dotsLayout = new LinearLayout(context);
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotsLayout.setLayoutParams(indicatorParams);
        if (dotViews != null) {
            dotViews.clear();
        } else {
            dotViews = new ArrayList<ImageView>();
        }
        if (size == 0 || size <= 1) {
            return;
        }
        int dotWidthHeight = DisplayUtil.dpToPx(context, 8);
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotWidthHeight, dotWidthHeight);
            // These margins are 6 raw pixels, not dp, so the dot spacing varies with screen
            // density.
            dotParams.leftMargin = 6;
            dotParams.rightMargin = 6;
            imageView.setLayoutParams(dotParams);
            dotViews.add(imageView);
            dotsLayout.addView(imageView);
        }
    }

    /**
     * Restyles every dot as an oval: the dot at selectIndex gets the accent colour and every other
     * dot gets white. An empty list changes nothing, and an out-of-range index leaves all dots
     * white.
     */
    final void updateDots(Context activity, List<ImageView> imgList, int selectIndex) {
        int dotWidthHeight = DisplayUtil.dpToPx(activity, 12);
        for (int i = 0; i < imgList.size(); i++) {
            if (i == selectIndex) {
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.OVAL);
                gd.setCornerRadius(dotWidthHeight);
                gd.setColor(Color.parseColor("#fda03b"));
                imgList.get(i).setBackgroundDrawable(gd);
            } else {
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.OVAL);
                gd.setCornerRadius(dotWidthHeight);
                gd.setColor(Color.WHITE);
                imgList.get(i).setBackgroundDrawable(gd);
            }
        }
    }

    /**
     * Colours the translucent layer over the ad image. The colour string is hex without '#'; for
     * example, "FF0000" becomes "#FF0000". An empty or null string gives the default grey.
     * Color.parseColor throws on a string it cannot read.
     */
    private void setBannerColor(ImageView view, String imageColor) {
        int bgColor = 0xFFAAAAAA;
        bannerImage.setAlpha(0.5f);
        if (imageColor != null && !TextUtils.isEmpty(imageColor)) {
            bgColor = Color.parseColor("#" + imageColor);
        }
        bannerImage.setBackgroundColor(bgColor);
    }

    /**
     * Offline message that replaces the pager, shown as four lines of centred text.
     */
    private void addErrorView(LinearLayout.LayoutParams bodyParams) {
        TextView bodyText = new TextView(activity);
        setTextIfChanged(bodyText, "哎呀，网络好像没连上呢~");
        bodyText.setLines(4);
        bodyText.setTextSize(DisplayUtil.dpToPx(activity, 6));
        bodyText.setTextColor(Color.BLACK);
        bodyText.setGravity(Gravity.CENTER);
        bodyLayout.addView(bodyText, bodyParams);
    }

    /**
     * Shows a loaded image as the background of a new view in the body. The result must carry a
     * bitmap.
     */
    void addBitmapView(LinearLayout.LayoutParams bodyParams, ImageResult bitmap) {
        RemoteImageView bodyText = new RemoteImageView(activity);
        bodyText.setScaleType(ImageView.ScaleType.CENTER);
        BitmapDrawable bd = new BitmapDrawable(activity.getResources(), bitmap.getBitmap());
        bodyText.setBackgroundDrawable(bd);
        bodyLayout.addView(bodyText, bodyParams);
    }

    /**
     * Fetches the image at the given key and hands it, with the target text view, to a
     * CompoundDrawableCallback.
     */
    private void loadTextAsync(TextView tv, String finalString) {
        imageLoader.load(finalString, new CompoundDrawableCallback(this, tv));
    }

    /**
     * Passes the item's id, name, package, main URL and backup URL to the action handler's
     * download.
     */
    void bindAdItem(AdItem adItem) {
        adHandler.download(adItem.getId(), adItem.getName(),
                adItem.getPackageName(), adItem.getDownloadUrl(),
                adItem.getBackupUrl());
    }

    private void setNoAds(boolean b) {
        noAds = b;
    }

    /**
     * Chinese labels for the button: download, downloading, install, and run for any other state.
     */
    private String getButtonLabel(Enum<?> state) {
        return state == AdState.DOWNLOAD ? "下载 APP" : (
                state == AdState.DOWNLOADING ? "下载中..." : (
                        state == AdState.INSTALL ? "安装 APP" : "运行 APP"));
    }

    /**
     * The heading is the title of the group that holds the page's ad.
     */
    void bindPage(int index) {
        // Both lists are indexed in parallel, so index must be below adList.size().
        setTextIfChanged(headingView, adTitles.get(index));
        setTextIfChanged(subtitleView, adList.get(index).getDescription());
        updateDots(activity, dotViews, index);
    }

    /**
     * Skips setText when the shown text already equals the new one, which saves a redundant
     * re-layout.
     */
    private void setTextIfChanged(TextView tv, String desc) {
        if (!tv.getText().equals(desc)) {
            tv.setText(desc);
        }
    }

    /**
     * Installs a new TouchBlocker with the flag each time, replacing the previous listener.
     */
    private void setPagerTouchListener(boolean b) {
        bannerPager.setOnTouchListener(new TouchBlocker(this, b));
    }

    /**
     * The order of checks decides the result, so an active download wins over everything else. In
     * the code, isRunning holds adHandler.isInstalled(package) and isInstalled holds
     * adHandler.isDownloaded(item). Neither true gives DOWNLOAD; downloaded but not installed
     * gives INSTALL; installed gives RUN. For example, an app that is installed and also has a
     * downloaded file gives RUN.
     */
    final Enum<?> getAdState(int index) {
        boolean isRunning = adHandler.isInstalled(adList.get(index).getPackageName());
        boolean isInstalled = adHandler.isDownloaded(adList.get(index));
        if (adHandler.isDownloading(adList.get(index).getPackageName())) {
            return AdState.DOWNLOADING;
        }
        if ((isInstalled == false && isRunning == false)) {
            return AdState.DOWNLOAD;
        }
        if (isInstalled == true && isRunning == false) {
            return AdState.INSTALL;
        }
        if (isRunning == true) {
            return AdState.RUN;
        }
        return AdState.DOWNLOAD;
    }

    /**
     * Picks one of three bodies. Connected with ads gives the pager plus the powered-by label.
     * Offline gives the error text plus the label. Connected with no ads loads the no-ad image
     * asynchronously.
     */
    private void buildBodyLayout() {

        bodyLayout = new LinearLayout(activity);
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bodyLayout.setLayoutParams(params);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);

        createCloseButton();
        bodyLayout.addView(backButton);

        createGuessLabel();
        bodyLayout.addView(guessLikeView);
        if (NetworkUtils.isConnected(activity) && !noAds) {
            setupBannerPager();
            bodyLayout.addView(bannerPager);
            addPoweredBy();
        } else {
            // This fallback body gets the same weight (12) as the pager, and margins of one sixth
            // of the screen height and width. For example, on 1080x1920 that is 320 px top and
            // bottom and 180 px left and right.
            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            bodyParams.gravity = Gravity.CENTER;
            bodyParams.weight = 12;
            int innerMarginTopBottom = DisplayUtil.getScreenHeight(activity) / 6;
            int innerMarginLeftRight = DisplayUtil.getScreenWidth(activity) / 6;
            bodyParams.bottomMargin = innerMarginTopBottom;
            bodyParams.topMargin = innerMarginTopBottom;
            bodyParams.rightMargin = innerMarginLeftRight;
            bodyParams.leftMargin = innerMarginLeftRight;

            if (!NetworkUtils.isConnected(activity)) {
                addErrorView(bodyParams);
                addPoweredBy();
            } else {
                // The params are handed to the callback, so the image can be laid out with them
                // once it arrives.
                imageLoader.load(ResourceUrls.NO_AD_IMAGE, new NoAdImageCallback(this, bodyParams));
            }
        }
    }

    /**
     * Chooses by network type. Offline opens the no-network card. On Wi-Fi the download starts at
     * once and the page button is refreshed. Any other connection opens the card that asks whether
     * to continue, and its continue button carries the position.
     */
    final void onAdItemClick(int position) {
        if (!NetworkUtils.isConnected(activity)) {
            showOverlay(position, false);
        } else if (NetworkUtils.isWifi(activity)) {
            bindAdItem(adList.get(position));
            refreshItem(position);
        } else {
            showOverlay(position, true);
        }
    }

    final void addPoweredBy() {
        createPoweredByLabel();
        bodyLayout.addView(poweredByView);
    }

    /**
     * Shows the ad's image and tints the layer over it with the ad's colour.
     */
    final void loadItemImage(int position) {
        backgroundImage.setImageUrl(adList.get(position).getImageUrl(), imageLoader);
        setBannerColor(backgroundImage, adList.get(position).getColor());
    }

    /**
     * The close button is 24dp wide and aligned right. Its right margin is one twentieth of the
     * screen width, for example 54 px on a 1080-wide screen.
     */
    private void createCloseButton() {
        backButton = new RemoteImageView(activity);
        backButton.setImageUrl(ResourceUrls.CLOSE_ICON, imageLoader);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int backButtonWidth = DisplayUtil.dpToPx(activity, 24);
        android.widget.LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(backButtonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        backButtonParams.gravity = Gravity.RIGHT;
        // Weight 1 with WRAP_CONTENT height lets the button take a share of leftover space next to
        // the label, the pager and the footer.
        backButtonParams.weight = 1;
        backButtonParams.rightMargin = DisplayUtil.getScreenWidth(activity) / 20;
        backButton.setLayoutParams(backButtonParams);
        backButton.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * Fills the card for a connection without Wi-Fi: the text asks whether to keep downloading.
     * Continue retries the click for position i; cancel is handled by ActionClickListener.
     */
    private void showDownloadPrompt(int i) {
        setTextIfChanged(headlineView, "亲,没WIFI,");
        setTextIfChanged(bodyView, "你要继续下载么？");

        continueButton = new TextView(activity);
        setTextIfChanged(continueButton, "继续下载");
        continueButton.setGravity(Gravity.CENTER);
        continueButton.getPaint().setFakeBoldText(true);
        continueButton.setTextColor(Color.WHITE);
        continueButton.setTextSize(DisplayUtil.dpToPx(activity, 6));
        // The button background is applied later by FooterImageCallback, so the button first
        // appears with only its text.
        imageLoader.loadScaled(ResourceUrls.BUTTON_BG, new FooterImageCallback(this), continueButton.getMeasuredWidth(), continueButton.getMeasuredHeight(), ImageView.ScaleType.FIT_XY);
        continueButton.setOnClickListener(new AdItemClickListener(this, i));
        cancelButton = new TextView(activity);
        setTextIfChanged(cancelButton, "取消下载");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.getPaint().setFakeBoldText(true);
        cancelButton.setTextColor(Color.parseColor("#1697D7"));
        cancelButton.setTextSize(DisplayUtil.dpToPx(activity, 6));
        imageLoader.loadScaled(ResourceUrls.BUTTON_CANCEL_BG, new HeaderImageCallback(this), cancelButton.getMeasuredWidth(), cancelButton.getMeasuredHeight(), ImageView.ScaleType.FIT_XY);
        cancelButton.setOnClickListener(new ActionClickListener(this));

        LinearLayout.LayoutParams continueButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 24));
        continueButtonParams.topMargin = DisplayUtil.dpToPx(activity, 4);
        continueButtonParams.leftMargin = DisplayUtil.dpToPx(activity, 16);
        continueButtonParams.rightMargin = DisplayUtil.dpToPx(activity, 16);
        continueButtonParams.weight = 3;
        cardLayout.addView(continueButton, continueButtonParams);

        LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 24));
        cancelButtonParams.topMargin = DisplayUtil.dpToPx(activity, 16);
        cancelButtonParams.leftMargin = DisplayUtil.dpToPx(activity, 16);
        cancelButtonParams.rightMargin = DisplayUtil.dpToPx(activity, 16);
        cancelButtonParams.weight = 3;
        cancelButtonParams.bottomMargin = DisplayUtil.dpToPx(activity, 16);

        cardLayout.addView(cancelButton, cancelButtonParams);
    }

    /**
     * Builds the download path as the SDK download directory plus the file name of the ad's URL.
     * The main URL is used unless it is empty, in which case the backup URL is used. The main URL
     * must not be null.
     */
    final String getAdFilePath(int position) {

        String filePath = null;
        if (!adList.get(position).getDownloadUrl().isEmpty()) {
            filePath = SdkConfig.getDownloadDir() + "/" + FileUtils.getFileName(adList.get(position).getDownloadUrl());
        } else {
            filePath = SdkConfig.getDownloadDir() + "/" + FileUtils.getFileName(adList.get(position).getBackupUrl());
        }

        return filePath;
    }

    /**
     * The heading above the pager has height 0 and weight 1, so it takes one share of the space
     * beside the pager's 12.
     */
    private void createGuessLabel() {
        guessLikeView = new TextView(activity);
        setTextIfChanged(guessLikeView, "猜 你 喜 欢");
        guessLikeView.setTextColor(Color.DKGRAY);
        guessLikeView.setTextSize(DisplayUtil.dpToPx(activity, 7));
        LinearLayout.LayoutParams gessParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        gessParams.weight = 1;
        guessLikeView.setLayoutParams(gessParams);
        guessLikeView.setGravity(Gravity.CENTER);
    }

    /**
     * The pager starts on page 0 and is given the weight 12 that the body's space is split by. A
     * separate thread runs ShowFirstAdRunnable, and the page-change listener is attached after the
     * adapter is set.
     */
    private void setupBannerPager() {
        bannerPager = new ViewPager(activity);
        android.widget.LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        pagerParams.gravity = Gravity.CENTER;
        pagerParams.weight = 12;
        bannerPager.setLayoutParams(pagerParams);
        bannerAdapter = new AdPagerAdapter(this);

        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setCurrentItem(0);
        new Thread(new ShowFirstAdRunnable(this)).start();

        bannerPager.setOnPageChangeListener(new AdPageChangeListener(this));
    }

    /**
     * Loads the button background for the slogan view at its current measured size; sloganView
     * must already exist, which buildSloganView ensures.
     */
    final void loadSloganAd() {
        imageLoader.loadScaled(ResourceUrls.BUTTON_BG,
                new TitleImageCallback(this),
                sloganView.getMeasuredWidth(), sloganView.getMeasuredHeight(), ImageView.ScaleType.FIT_XY);
    }

    private void createPoweredByLabel() {
        poweredByView = new TextView(activity);
        setTextIfChanged(poweredByView, "Powered by UBK");
        poweredByView.setTextColor(Color.parseColor("#cccccc"));
        poweredByView.setTextSize(DisplayUtil.dpToPx(activity, 4));
        LinearLayout.LayoutParams poweredParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        poweredParams.gravity = Gravity.CENTER_HORIZONTAL;
        poweredParams.weight = 1;
        poweredByView.setLayoutParams(poweredParams);
        poweredByView.setGravity(Gravity.CENTER);
    }

    /**
     * Takes its size from the pager's measured size, so it needs a pager that has already been
     * laid out. The backdrop is added before the detail frame, so the detail is drawn on top.
     */
    final void buildContentFrame() {
        splashFrame = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerPager.getMeasuredWidth(),
                bannerPager.getMeasuredHeight());
        splashFrame.setLayoutParams(params);
        buildBackdrop();
        splashFrame.addView(backdropFrame);
        buildOverlayContent();
        splashFrame.addView(detailFrame);
    }

    /**
     * Lays out the logo, heading, subtitle and dots in a column. Each view is placed below the
     * previous one by its id, which is why the ids are set before the rules refer to them.
     */
    private void buildOverlayContent() {
        detailFrame = new FrameLayout(activity);
        // build layout panel
        contentLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setId(idOverlay);

        detailFrame.addView(contentLayout);
        logoImage = new RemoteImageView(activity);
        logoImage.setId(idLogo);
        headingView = new TextView(activity);
        headingView.setId(idHeading);
        subtitleView = new TextView(activity);
        subtitleView.setId(idSubtitle);
        contentLayout.addView(logoImage);
        contentLayout.addView(headingView);
        contentLayout.addView(subtitleView);
        // The logo is a square one third of the screen width, for example 360 px on a 1080-wide
        // screen.
        int logoWidth = (int) (DisplayUtil.getScreenWidth(activity) / 3);
        RelativeLayout.LayoutParams logoImageParams = new RelativeLayout.LayoutParams(logoWidth, logoWidth);
        logoImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, contentLayout.getId());
        logoImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, backgroundImage.getId());
        logoImage.setLayoutParams(logoImageParams);
        int margin = DisplayUtil.dpToPx(activity, 24);
        RelativeLayout.LayoutParams headingTVParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headingTVParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        headingTVParams.addRule(RelativeLayout.BELOW, logoImage.getId());
        headingTVParams.topMargin = margin;
        headingTVParams.alignWithParent = true;
        headingView.setLayoutParams(headingTVParams);
        headingView.setTextColor(Color.WHITE);
        headingView.setGravity(Gravity.CENTER_HORIZONTAL);
        headingView.setTextSize(DisplayUtil.dpToPx(activity, 7));
        headingView.getPaint().setFakeBoldText(true);

        RelativeLayout.LayoutParams subTVParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subTVParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        subTVParams.alignWithParent = true;
        subTVParams.addRule(RelativeLayout.BELOW, headingView.getId());
        subTVParams.topMargin = margin;
        subtitleView.setLayoutParams(subTVParams);

        subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setTextSize(DisplayUtil.dpToPx(activity, 6));

        buildDots(activity, adList.size());

        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The dots sit 3.5 times the 24dp margin below the subtitle, which is 84dp.
        indicatorParams.topMargin = (int) (margin * 3.5);
        indicatorParams.addRule(RelativeLayout.BELOW, subtitleView.getId());
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        indicatorParams.alignWithParent = true;
        contentLayout.addView(dotsLayout, indicatorParams);

        // The first dot is highlighted to match the pager's start on page 0.
        updateDots(activity, dotViews, 0);
    }

    /**
     * Stacks the background image and the slogan text. The slogan is 240x36dp, centred
     * horizontally, 64dp below the vertical middle of the screen.
     */
    private void buildBackdrop() {
        backdropFrame = new FrameLayout(activity);
        overlayLayout = new RelativeLayout(activity);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        backdropFrame.addView(overlayLayout, layoutParams);
        this.buildBackgroundImage();
        this.buildSloganView();
        int width = DisplayUtil.dpToPx(activity, 240);
        int height = DisplayUtil.dpToPx(activity, 36);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(width, height);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        int titleTopMargin = DisplayUtil.getScreenHeight(activity) / 2 + DisplayUtil.dpToPx(activity, 64);
        titleParams.topMargin = titleTopMargin;
        overlayLayout.addView(sloganView, titleParams);
    }

    private void buildBackgroundImage() {
        FrameLayout backImageContain = new FrameLayout(activity);
        // The container is full width and 1.35 times as tall as it is wide, and it starts one
        // sixth of the width from the top. For example, with a width of 1080 it is 1458 px tall
        // and starts 180 px down.
        RelativeLayout.LayoutParams newsPanelParams = new RelativeLayout.LayoutParams(DisplayUtil.getScreenWidth(activity), (int) (DisplayUtil.getScreenWidth(activity) * 1.35));
        newsPanelParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        newsPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        newsPanelParams.topMargin = (int) (DisplayUtil.getScreenWidth(activity) / 6);
        backImageContain.setLayoutParams(newsPanelParams);

        backgroundImage = new RemoteImageView(activity);
        backgroundImage.setId(this.idBackgroundImage);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_START);

        bannerImage = new ImageView(activity);
        bannerImage.setId(this.idBannerImage);
        // The image and the colour layer share these params and overlap exactly, at full width and
        // 0.736 of the width in height (794 px for a width of 1080).
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(DisplayUtil.getScreenWidth(activity), (int) (DisplayUtil.getScreenWidth(activity) * 0.736));
        backImageContain.addView(backgroundImage, imageViewParams);
        backImageContain.addView(bannerImage, imageViewParams);
        overlayLayout.addView(backImageContain);
    }

    /**
     * The slogan text size of 18 is passed straight to setTextSize, so it is in sp, unlike the
     * other views, which pass dpToPx values.
     */
    private void buildSloganView() {
        sloganView = new TextView(activity);
        sloganView.setId(this.idSloganView);
        int margin = DisplayUtil.dpToPx(activity, 16);
        sloganView.setGravity(Gravity.CENTER);
        sloganView.setTextSize(18);
        sloganView.setPadding(margin, 0, margin, 0);
        sloganView.setTextColor(Color.WHITE);
    }

    /**
     * Fills the card for the offline case with a single confirm button, whose click goes to
     * SecondaryClickListener.
     */
    private void showNoNetworkPrompt() {
        setTextIfChanged(headlineView, "亲,没有网络,");
        setTextIfChanged(bodyView, "请联网再试.");
        confirmButton = new TextView(activity);
        setTextIfChanged(confirmButton, "确定");
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.getPaint().setFakeBoldText(true);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTextSize(DisplayUtil.dpToPx(activity, 6));
        imageLoader.loadScaled(ResourceUrls.BUTTON_BG, new IconLoadCallback(this),
                confirmButton.getMeasuredWidth(), confirmButton.getMeasuredHeight(), ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(activity, 18));
        confirmButtonParams.topMargin = DisplayUtil.dpToPx(activity, 24);
        confirmButtonParams.leftMargin = DisplayUtil.dpToPx(activity, 16);
        confirmButtonParams.rightMargin = DisplayUtil.dpToPx(activity, 16);
        confirmButtonParams.bottomMargin = DisplayUtil.dpToPx(activity, 24);

        confirmButtonParams.gravity = Gravity.CENTER;
        confirmButtonParams.weight = 1;
        confirmButtonParams.height = DisplayUtil.dpToPx(activity, 18);
        cardLayout.addView(confirmButton, confirmButtonParams);
        confirmButton.setOnClickListener(new SecondaryClickListener(this));
    }

    /**
     * Replaces the activity's whole content view with a new white root frame, then builds the body
     * inside it.
     */
    public void show() {

        this.rootFrame = new FrameLayout(activity);

        ViewGroup.LayoutParams rootFrameParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootFrame.setLayoutParams(rootFrameParams);
        rootFrame.setBackgroundColor(Color.WHITE);

        activity.setContentView(rootFrame);

        this.buildBodyLayout();
        rootFrame.addView(bodyLayout);

    }

    /**
     * Does nothing when no pages are recorded. Otherwise it reads the ad's current state, loads
     * the matching button background into the page's slogan view, and sets the matching label.
     * This needs a view stored at that position.
     */
    public void refreshItem(int position) {
        if (pageViews == null || pageViews.size() == 0) {
            return;
        }

        Enum<?> state = getAdState(position);
        TextView tv = (TextView) pageViews.get(position).findViewById(idSloganView);
        loadTextAsync(tv, stateToKey(state));
        setTextIfChanged((TextView) pageViews.get(position).findViewById(idSloganView), getButtonLabel(state));
    }

    /**
     * Sets the visibility only when it differs, to avoid redundant invalidation.
     */
    public void setVisibilityIfChanged(View view, int value) {
        if (view.getVisibility() != value) {
            view.setVisibility(value);
        }
    }

    /**
     * Values 4 and 8 are View.INVISIBLE and View.GONE. If no card exists, the call only re-enables
     * the back button and the pager's touch handling.
     */
    public void hideOverlay() {
        if (overlayFrame != null) {
            setVisibilityIfChanged(overlayFrame, 4);
            setVisibilityIfChanged(overlayFrame, 8);
            overlayFrame.destroyDrawingCache();
            overlayFrame.removeAllViews();
            rootFrame.removeView(overlayFrame);
            cardLayout = null;
            overlayFrame = null;
        }
        this.backButton.setClickable(true);
        setPagerTouchListener(false);
    }

    /**
     * Hides and empties the root frame, then drops the page views and the root reference. After
     * this, showOverlay can no longer attach a card, so release should come last.
     */
    public void release() {

        setVisibilityIfChanged(rootFrame, 4);
        setVisibilityIfChanged(rootFrame, 8);

        rootFrame.removeAllViews();
        rootFrame.destroyDrawingCache();

        if (pageViews != null) {
            pageViews.clear();
            pageViews = null;
        }
        rootFrame = null;
    }
}
