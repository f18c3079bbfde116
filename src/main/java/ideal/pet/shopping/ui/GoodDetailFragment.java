/*
 * Shows one shop item's detail page: a square photo pager, title, prices and badges, favourite
 * toggle, label grid, a first page of comments, and pages of related goods six at a time.
 * newInstance stores the GoodDetail in the arguments. onCreateView inflates the layout once, wires
 * views in bindViews, fills them in bindGood, and starts the related-goods and comment loads on
 * TaskExecutor. Results come back through onResult, which turns each action code into a
 * GoodDetailHandler message so all view updates happen on the handler's thread. The host activity
 * must be ShoppingGoodDetailActivity, because both pagers cast it to get its image loader.
 */
package ideal.pet.shopping.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.CartApi;
import com.welvaNex.OrderApi;
import com.welvaNex.ShopApi;
import com.welvaNex.SessionManager;
import com.welvaNex.model2.CollectGoods;
import com.welvaNex.model2.GoodDetail;
import com.welvaNex.model2.ProfileInfo;
import com.welvaNex.model2.ResultInfo;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;
import com.welvaNex.ui.UserLoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.AppUtil;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.async.task.DeviceInfo;
import ideal.pet.async.task.ImageDisplayer;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.shopping.model.Comment;
import ideal.view.MyGridView;
import ideal.view.ObservableScrollView;
import ideal.view.PageIndicator;
import ideal.view.PaintTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        CartApi.CartListener, OrderApi.Listener, ResultCallback, ObservableScrollView.OnScrollChangedListener {

    /**
     * Page size for comment requests; loadComments is called with page currentPage and this many
     * comments per page.
     */
    private static int MAX_COMMENTNUM = 10;

    private ViewPager photoPager;

    private PageIndicator photoIndicator;

    private TextView titleView, saleView, priceView, commentTitleView, subTitleView;

    private PaintTextView fullPriceView;

    private LinearLayout commentLayout, commentListLayout;

    private LinearLayout commentList;

    private TextView emptyCommentView, addToCartView, cartCountView, moreCommentView;

    private PhotoPagerAdapter photoAdapter;

    /**
     * The same list object is handed to PhotoPagerAdapter, so bindGood refills it in place rather
     * than replacing it.
     */
    private ArrayList<ProfileInfo> photoList = new ArrayList<ProfileInfo>();

    private GoodDetail goodItem;

    private String goodId = null;

    private ArrayList<Comment> comments = new ArrayList<Comment>();

    private ImageView commentIcon, labelImage;

    private TextView beanPriceView;

    private RelativeLayout toCartLayout;

    private ObservableScrollView scrollView;

    private LinearLayout titleLayout;

    private LinearLayout contentLayout;

    /**
     * Both are reassigned in updateLayoutOffset and onScrollPositionChanged, and those two methods
     * put different views' heights into them.
     */
    private int photoHeight, titleHeight;

    private LinearLayout relatedLayout;

    // 收藏
    private AppCompatCheckBox collectBox;

    // 相关推荐
    ViewPager relatedPager;

    /**
     * Shared by reference with RelatedPagerAdapter and each RelatedGoodsAdapter page; onItemClick
     * indexes into it with page * 6 + position.
     */
    private ArrayList<CollectGoods> relatedGoods = new ArrayList<CollectGoods>();

    private RelatedPagerAdapter relatedAdapter;

    private PageIndicator relatedIndicator;

    /**
     * Holds the fragment only weakly, so a queued message cannot keep a destroyed fragment alive;
     * onDestroy also clears its queue.
     */
    private GoodDetailHandler handler = new GoodDetailHandler(this);

    /**
     * Added to the scroll view's tree observer in bindViews and removed in onDestroy, so the same
     * instance must be used for both calls.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutReadyListener(this);

    /**
     * Set in onAttach, which runs before onCreate, so the CartApi and OrderApi registration in
     * onCreate already has a context.
     */
    Activity hostActivity;

    /**
     * Comment paging state, overwritten from the server's page info in the handler; the first load
     * always asks for page 1.
     */
    private int currentPage = 1;

    private int totalPage = 1;

    private MyGridView labelGrid;

    private GoodsLabelAdapter labelAdapter;// 标签;

    private View rootView;// 整个界面布局

    /**
     * Makes startCustomerChat attach the good to the chat intent only the first time chat is
     * opened from this fragment.
     */
    private boolean goodDetailSent = false;

    /**
     * Builds one row for the comment list, or returns null when info is null; the handler skips
     * null rows.
     */
    private View createCommentView(Comment info) {
        View cv = null;
        if (info != null) {
            // Inflated without a parent, so the caller adds the row itself with addView.
            cv = LayoutInflater.from(hostActivity).inflate(R.layout.shopping_comment_item, null);
            TextView name = (TextView) cv.findViewById(R.id.shopping_commnet_item_name);
            TextView time = (TextView) cv.findViewById(R.id.shopping_commnet_item_time);
            AppCompatRatingBar score = (AppCompatRatingBar) cv.findViewById(R.id.shopping_commnet_item_score);
            TextView content = (TextView) cv.findViewById(R.id.shopping_commnet_item_content);
            TextView replyComment = (TextView) cv.findViewById(R.id.shopping_commnet_item_replyComment);
            cv.findViewById(R.id.driver).setVisibility(View.VISIBLE);

            // Masks the name by keeping its first half and appending four stars, e.g. "abcdef"
            // becomes "abc****" and "abcde" becomes "ab****". The masked value is written back
            // into info.userName.
            if (info.userName.length() > 0) { info.userName = info.userName.substring(0, info.userName.length() / 2) + "****"; }

            name.setText(info.userName);
            time.setText(info.time);
            content.setText(info.content);

            // A rank that is not an integer throws here and is ignored, leaving the rating bar at
            // its default.
            try {
                score.setRating(Integer.parseInt(info.rank));
            } catch (Exception e) {}

            if (!TextUtils.isEmpty(info.reply)) {
                replyComment.setVisibility(View.VISIBLE);
                replyComment.setText(hostActivity.getString(R.string.good_comment_answer, info.reply));
            } else replyComment.setVisibility(View.GONE);
        }
        return cv;
    }

    /**
     * Arguments go in a Bundle because the framework keeps them when it recreates the fragment;
     * onCreateView reads "GOOD_ITEM" and onClick reads "is_newbie".
     */
    static GoodDetailFragment newInstance(GoodDetail good,boolean isNewbie) {

        GoodDetailFragment detail = new GoodDetailFragment();

        // Pass the good and the newbie flag as arguments.
        Bundle args = new Bundle();
        args.putSerializable("GOOD_ITEM", good);
        args.putBoolean("is_newbie",isNewbie);
        detail.setArguments(args);

        return detail;
    }

    /**
     * Looks up and wires every view under rootView; it must run before bindGood, which writes into
     * the views found here. width is the screen width, used to make the photo pager square.
     */
    private void bindViews(int width) {
        rootView.findViewById(R.id.online_chat_layout).setOnClickListener(this);
        rootView.findViewById(R.id.menwoo_phone_layout).setOnClickListener(this);

        commentLayout = (LinearLayout) rootView.findViewById(R.id.comment_layout);
        commentListLayout = (LinearLayout) rootView.findViewById(R.id.comment_list_layout);

        commentLayout.setOnClickListener(this);

        commentIcon = (ImageView) rootView.findViewById(R.id.comment_icon);

        commentTitleView = (TextView) rootView.findViewById(R.id.comment_title);
        commentList = (LinearLayout) rootView.findViewById(R.id.comment_list);

        emptyCommentView = (TextView) rootView.findViewById(R.id.comment_empty);

        collectBox = (AppCompatCheckBox) rootView.findViewById(R.id.collect);
        collectBox.setOnClickListener(this);

        photoPager = (ViewPager) rootView.findViewById(R.id.shopping_good_detail_photo);

        // Keeps two photo pages on each side of the current one alive, so swiping back does not
        // reload them.
        photoPager.setOffscreenPageLimit(2);
        // 调整ViewPager的高度
        ViewGroup.LayoutParams params = photoPager.getLayoutParams();
        // Sets the pager height equal to the screen width, matching the square ImageViews built in
        // PhotoPagerAdapter.
        params.height = width;

        if (photoAdapter == null) photoAdapter = new PhotoPagerAdapter(photoList);
        photoPager.setAdapter(photoAdapter);

        photoIndicator = (PageIndicator) rootView.findViewById(R.id.pageindicator);
        photoIndicator.setStyle(2);
        photoIndicator.setFocusDot(R.drawable.dot_focus);
        photoIndicator.setNormalDot(R.drawable.ad_point_normal);
        photoIndicator.setViewPager(photoPager);

        fullPriceView = (PaintTextView) rootView.findViewById(R.id.full_price);
        priceView = (TextView) rootView.findViewById(R.id.detail_price);
        titleView = (TextView) rootView.findViewById(R.id.detail_title);
        saleView = (TextView) rootView.findViewById(R.id.sale);
        addToCartView = (TextView) rootView.findViewById(R.id.add2cart);
        addToCartView.setOnClickListener(this);
        subTitleView = (TextView) rootView.findViewById(R.id.sub_detail_title);

        toCartLayout = (RelativeLayout) rootView.findViewById(R.id.toCart);
        toCartLayout.setOnClickListener(this);

        cartCountView = (TextView) rootView.findViewById(R.id.cartGoodsNum);
        // Index 2 of the cart's item ids is the same value onChanged(String[]) later puts in this
        // badge.
        cartCountView.setText(CartApi.getInstance(hostActivity).getItemIds()[2]);

        moreCommentView = (TextView) rootView.findViewById(R.id.comment_more);
        moreCommentView.setOnClickListener(this);

        titleLayout = (LinearLayout) rootView.findViewById(R.id.detail_title_layout);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.detail_continter);

        scrollView = (ObservableScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
        // The global layout listener is what later measures the photo and title heights; it is
        // removed in onDestroy.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        scrollView.addOnScrollChangedListener(this);

        labelImage = (ImageView) rootView.findViewById(R.id.good_label);

        beanPriceView = (TextView) rootView.findViewById(R.id.detail_bean_price);

        relatedLayout = (LinearLayout) rootView.findViewById(R.id.related_good_layout);

        relatedPager = (ViewPager) rootView.findViewById(R.id.related_goods_viewpaper);
        relatedAdapter = new RelatedPagerAdapter(relatedGoods);
        relatedPager.setAdapter(relatedAdapter);

        relatedIndicator = (PageIndicator) rootView.findViewById(R.id.related_good_indicator);

        relatedIndicator.setFocusDot(R.drawable.red_rect_indicator);
        relatedIndicator.setNormalDot(R.drawable.grey_rect_indicator);
        relatedIndicator.setViewPager(relatedPager);

        // 相关商品
        if (!relatedGoods.isEmpty()) relatedLayout.setVisibility(View.VISIBLE);
        else relatedLayout.setVisibility(View.GONE);

        // 商品标签
        labelGrid = (MyGridView) rootView.findViewById(R.id.grid_label_gv);
    }

    /**
     * Copies the good's fields into the views bound in bindViews; expects isPromote, goodsNumber,
     * collectId, isBest, isHot, isNew and labels to be non-null.
     */
    private void bindGood(GoodDetail good) {
        // 商品详情
        titleView.setText(good.goodsName);

        fullPriceView.setText(good.marketPrice);

        if (good.goodsBrief != null && !TextUtils.isEmpty(good.goodsBrief)) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(good.goodsBrief);
        }

        // 价格
        float promoPriceF = 0.0f;
        // A missing or non-numeric promotion price leaves promoPriceF at 0, which counts as no
        // promotion below.
        try {
            promoPriceF = Float.valueOf(good.promotePrice);
        } catch (Exception e) {}

        // Shows the promotion price only when isPromote is "1" and that price is above zero. For
        // example "19.9" is shown, while "0" or an unparsable value falls back to the formatted
        // shop price.
        if (good.isPromote.equals("1") && promoPriceF > 0) priceView.setText(good.promotePrice);
        else priceView.setText(good.shopPriceFormatted);

        // 销量
        saleView.setText(getString(R.string.good_sale_num, good.salesNum));

        // 库存足不足
        if (good.goodsNumber.equals("0")) {
            // 库存不足
            addToCartView.setText(R.string.oos);
            // setOnClickListener in bindViews made the view clickable; clearing it afterwards
            // stops the add-to-cart click for out-of-stock goods.
            addToCartView.setClickable(false);
        }

        // 收藏 未收藏为-1
        if (good.collectId.equals("-1")) collectBox.setChecked(false);
        else collectBox.setChecked(true);

        // 萌豆数量
        beanPriceView.setText(getString(R.string.good_detail_bean_num, good.integral));

        // 商品标签
        if (good.isPromote.equals("1") && promoPriceF > 0) {
            // Badge priority is promotion, then best, then hot, then new; the first match wins and
            // the badge is hidden when none applies.
            labelImage.setVisibility(View.VISIBLE);
            labelImage.setImageResource(R.drawable.product_price_promote);
        } else {
            if (good.isBest.equals("1")) {
                labelImage.setVisibility(View.VISIBLE);
                labelImage.setImageResource(R.drawable.product_price_best);
            } else if (good.isHot.equals("1")) {
                labelImage.setVisibility(View.VISIBLE);
                labelImage.setImageResource(R.drawable.product_price_hot);
            } else if (good.isNew.equals("1")) {
                labelImage.setVisibility(View.VISIBLE);
                labelImage.setImageResource(R.drawable.product_price_new);
            } else labelImage.setVisibility(View.GONE);
        }

        // 商品主页轮播图
        ArrayList<ProfileInfo> resultInfoList = ResponseParser.parseImageList(good.goodsGallery);

        // A null parse result leaves the previous photos untouched, while a non-null empty list
        // clears the pager.
        if (resultInfoList != null) {
            if (photoList != null) {
                photoList.clear();
                photoList.addAll(resultInfoList);
                photoAdapter.notifyDataSetChanged();
            }

            if (photoIndicator != null) photoIndicator.updateIndicators();
        }

        // 商品标签
        if (!goodItem.labels.isEmpty()) {
            labelGrid.setVisibility(View.VISIBLE);
            if (labelAdapter == null) {
                labelAdapter = new GoodsLabelAdapter(goodItem.labels, hostActivity);
                labelGrid.setAdapter(labelAdapter);
            } else labelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call; any
     * failure, such as no app handling the intent, is swallowed.
     */
    private void dialPhone(String phoneNum) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));

            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Each of these three loaders hands a task to TaskExecutor with this fragment as its callback
     * target; results come back through onResult with action codes 3412, 3406, 3409 and 3410.
     */
    private void loadRelatedGoods(String goodId, int number) {
        TaskExecutor.execute(new RelatedGoodsLoadTask(this, goodId, number));
    }

    private void loadComments(String productId, int commentpage, int commentnum) {
        TaskExecutor.execute(new GoodCommentsLoadTask(this, productId, commentpage, commentnum));
    }

    private void collectGood(String good_id, String user_id) {
        TaskExecutor.execute(new CollectAddTask(this, good_id, user_id));
    }

    /**
     * Logged-out users are sent to the login screen instead of the chat. The chat target id is a
     * fixed customer-service id.
     */
    private void startCustomerChat() {
        if (SessionManager.getInstance(hostActivity).isLoggedIn()) {
            Intent intent = new Intent(hostActivity, ChatActivity.class);
            intent.putExtra("nick", getString(R.string.menwoo_offical_customservice));
            intent.putExtra("avatarSmall", "");
            String from = "official_0";
            intent.putExtra("userId", from);

            // Only the first chat opened from this fragment carries the good and logs the
            // analytics event.
            if (!goodDetailSent) {
                goodDetailSent = true;
                Analytics.onEvent(hostActivity,"ShopOnLineChat");

                intent.putExtra("goodDetail", goodItem);
            }
            startActivity(intent);
        } else {
            startActivity(new Intent(hostActivity, UserLoginActivity.class));
        }

    }

    private void cancelCollect(String user_id, String collect_id) {
        TaskExecutor.execute(new CollectDeleteTask(this, user_id, collect_id));
    }

    /**
     * The no-argument change callback closes the whole host activity, not just this fragment.
     */
    @Override
    public void onChanged() {
        hostActivity.finish();
    }

    /**
     * Pushes the content below the photo and title by making its top margin their combined height.
     * For example, a 1080 px pager plus a 200 px title gives a 1280 px margin. It then places the
     * title once as if scroll were at the top.
     */
    final void updateLayoutOffset() {
        photoHeight = photoPager.getHeight();
        titleHeight = titleLayout.getHeight();
        // 内容区域的上边距
        ViewGroup.MarginLayoutParams seScrollParams = (ViewGroup.MarginLayoutParams) contentLayout
                .getLayoutParams();
        // Changing the existing params object does not request a new layout by itself; the value
        // is used at the next layout pass.
        seScrollParams.topMargin = photoHeight + titleHeight;

        onScrollPositionChanged(0, 0);
    }

    @Override
    public void onScrollPositionChanged(int l, int t) {
        // Both arguments are ignored; the current scroll offset is read from the scroll view
        // instead.
        t = scrollView.getScrollY();

        photoHeight = titleLayout.getHeight();
        titleHeight = photoPager.getHeight();
        // The title's translation never goes below the pager height. For example, with a 1080 px
        // pager a scroll of 300 gives 1080, and a scroll of 1500 gives 1500.
        t = Math.max(titleHeight, t);

        titleLayout.setTranslationY(t);
    }

    @Override
    public void onResult(int action, TaskHolder taskHolder) {

        switch (action) {
            case 3406:
                // comment list
                if (taskHolder == null) {
                    // A null result for the comment load becomes message 1001, which the handler's
                    // switch has no case for.
                    handler.sendEmptyMessage(1001);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.obj = taskHolder.name;
                    msg.what = 1002;
                    handler.sendMessage(msg);
                }
                break;
            case 3409:
                // collect
                Message msg1 = handler.obtainMessage(2004);
                // The holder may be null here; the handler's 2004 case treats null as a failed
                // favourite request.
                msg1.obj = taskHolder;
                handler.sendMessage(msg1);

                break;
            case 3410:
                // cancel collect
                Message msg2 = handler.obtainMessage(2005);
                msg2.obj = taskHolder;
                handler.sendMessage(msg2);

                break;
            case 3412:
                // 相关商品
                if (taskHolder != null) {
                    Message msg3 = handler.obtainMessage(2006);
                    msg3.obj = taskHolder.name;
                    handler.sendMessage(msg3);
                }
                break;
            default:
        }
    }

    @Override
    public void onChanged(String[] values) {
        // values[2] is the cart count, the same element bindViews reads from getItemIds.
        cartCountView.setText(values[2]);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onClick(View arg0) {

        // One Intent is created up front and only the branches that start an activity fill it in.
        int id = arg0.getId();
        Intent i3 = new Intent();
        switch (id) {
            case R.id.collect:
                Analytics.onEvent(hostActivity,"collectgood");

                if (!SessionManager.getInstance(hostActivity).isLoggedIn()) {
                    i3.setClass(hostActivity, UserLoginActivity.class);
                    startActivity(i3);
                } else {
                    // By the time onClick runs the checkbox has already toggled, so its new state
                    // tells which request to send.
                    boolean isUnchecked = !collectBox.isChecked();
                    if (isUnchecked) {
                        // 点击之后未选择，需要取消收藏
                        cancelCollect(BaseApplication.userId, goodItem.collectId);
                    } else {
                        // 点击之后选中，需要收藏
                        collectGood(goodId, BaseApplication.userId);
                    }
                }
                break;
            case R.id.add2cart:
                // The "is_newbie" argument from newInstance turns the add-to-cart button into a
                // tip toast.
                if(getArguments().getBoolean("is_newbie",false)){
                    Toast.makeText(hostActivity,R.string.newbie_tips,Toast.LENGTH_SHORT).show();
                }else {
                    Analytics.onEvent(hostActivity,"add2cartPre");
                    i3.setClass(hostActivity, Add2ShoppingCartActivity.class);
                    i3.putExtra("GoodDetial", goodItem);
                    i3.putExtra("action", "addtocart");
                    startActivity(i3);
                }
                break;
            case R.id.toCart:
                Analytics.onEvent(hostActivity,"tocart");
                i3.setClass(hostActivity, ShoppingCartActivity.class);
                startActivity(i3);
                break;
            case R.id.comment_layout:
                Analytics.onEvent(hostActivity,"lookcomment");
                break;
            case R.id.menwoo_phone_layout:
                Analytics.onEvent(hostActivity,"shop_phonecall_menwoo");

                dialPhone(getString(R.string.custom_phome));
                break;
            case R.id.online_chat_layout:
                startCustomerChat();
                break;
            case R.id.comment_more:
                // Switches the host's own pager to its third page, index 2, with animation; other
                // host types ignore the tap.
                if (hostActivity instanceof ShoppingGoodDetailActivity) {
                    ((ShoppingGoodDetailActivity) hostActivity).getViewPager().setCurrentItem(2, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered as two separate listener types on the same CartApi; onDestroy removes both
        // with the same casts.
        CartApi.getInstance(hostActivity).addListener((ResultCallback) this);
        CartApi.getInstance(hostActivity).addListener((CartApi.CartListener) this);
        OrderApi.getInstance(hostActivity).addListener((OrderApi.Listener) this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance. When the view is recreated the
        // same rootView and its bound data are returned, and the loads are not repeated.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.shopping_good_detail_layout,
                    null);

            // Passes the screen width so the photo pager can be made square.
            bindViews(hostActivity.getWindowManager().getDefaultDisplay().getWidth());


            GoodDetail good = (GoodDetail) getArguments().getSerializable("GOOD_ITEM");

            if (good != null) {
                goodItem = good;
                goodId = goodItem.goodsId;
                bindGood(goodItem);
                // Listens before the loads start, so replies that come before onResume are not
                // lost.
                ShopApi.getInstance().addListener(this);
                // Loads are skipped when data is already present; 20 is the count passed to the
                // related-goods request.
                if (relatedGoods.isEmpty()) loadRelatedGoods(goodId, 20);
                if (comments.isEmpty()) loadComments(goodId, currentPage, MAX_COMMENTNUM);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations in onCreate with the same casts so each listener type is
        // removed.
        CartApi.getInstance(hostActivity).removeListener((ResultCallback) this);
        CartApi.getInstance(hostActivity).removeListener((CartApi.CartListener) this);
        OrderApi.getInstance(hostActivity).removeListener((OrderApi.Listener) this);
        if (scrollView != null) {
            if (scrollView.getViewTreeObserver().isAlive()) {
                // Before Jelly Bean only the older removeGlobalOnLayoutListener method exists, so
                // the call is picked by API level.
                if (DeviceInfo.hasJellyBean()) {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                } else {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            }
            // Drops queued result messages so none runs against views of a destroyed fragment;
            // this only happens when the view was created.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ShopApi.getInstance().removeListener(this);
        Analytics.onPause(hostActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(hostActivity);
        // After the first loads, the ShopApi listener is registered only while resumed. Results
        // that arrive while paused do not reach onResult.
        ShopApi.getInstance().addListener(this);
    }

    /**
     * Runs result handling on the thread that created the fragment. Message codes: 1002 is the
     * comment page, 2004 is favourite added, 2005 is favourite removed, 2006 is related goods.
     */
    private static class GoodDetailHandler extends Handler {

        private final WeakReference<GoodDetailFragment> activityRef;

        public GoodDetailHandler(GoodDetailFragment activity) {
            activityRef = new WeakReference<GoodDetailFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityRef.get() != null) {
                switch (msg.what) {
                    case 1002:
                        String collectS = (String) msg.obj;
                        // An error code of 0 means success; any other code leaves the comment
                        // views as they were.
                        int errorCode = ResponseParser.getErrorCode(collectS);
                        if (errorCode == 0) {
                            ArrayList<Comment> resultInfoList1 = ResponseParser.parseCommentList(collectS);
                            int[] pageInfo = ResponseParser.parsePageInfo(collectS);

                            // pageInfo[1] is the total page count and pageInfo[2] the current
                            // page.
                            if (pageInfo != null) {
                                activityRef.get().totalPage = pageInfo[1];
                                activityRef.get().currentPage = pageInfo[2];
                            }

                            // The "more" link hides on the last page. For example, total 3 and
                            // current 1 shows it, while total 1 and current 1 hides it.
                            if (activityRef.get().currentPage == activityRef.get().totalPage) activityRef.get().moreCommentView.setVisibility(View.GONE);
                            else activityRef.get().moreCommentView.setVisibility(View.VISIBLE);

                            // Only a first-page response replaces the list and rebuilds the rows;
                            // responses for other pages just update paging and visibility.
                            if (activityRef.get().currentPage == 1) {
                                activityRef.get().comments.clear();
                                if (resultInfoList1 != null) {
                                    activityRef.get().comments.addAll(resultInfoList1);
                                    if (activityRef.get().commentList != null) {
                                        activityRef.get().commentList.removeAllViews();
                                        for (Comment info1 : activityRef.get().comments) {
                                            View view = activityRef.get().createCommentView(info1);
                                            if (view != null)
                                                activityRef.get().commentList.addView(view);
                                        }
                                    }
                                }
                            }

                            if (activityRef.get().comments.size() == 0) activityRef.get().emptyCommentView.setVisibility(View.VISIBLE);
                            else activityRef.get().emptyCommentView.setVisibility(View.GONE);

                            // The comment section starts hidden and appears after the first
                            // successful response, even when it only shows the empty text.
                            if (activityRef.get().commentListLayout.getVisibility() == View.GONE) {
                                activityRef.get().commentListLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 2004:
                        TaskHolder holder1 = (TaskHolder) msg.obj;
                        if (holder1 == null) {
                            Toast.makeText(activityRef.get().hostActivity, R.string.collect_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            int errorCode1 = ResponseParser.getErrorCode(holder1.name);
                            if (errorCode1 == 0) {
                                Toast.makeText(activityRef.get().hostActivity, R.string.collect_succ, Toast.LENGTH_SHORT).show();
                                try {
                                    // The new collect_id is kept on goodItem so a later uncheck
                                    // can send it to cancelCollect.
                                    JSONObject jsonobject = new JSONObject(holder1.name);
                                    JSONObject jsonObject1 = jsonobject.getJSONObject("content");
                                    activityRef.get().goodItem.collectId = jsonObject1.getString("collect_id");
                                    activityRef.get().collectBox.setChecked(true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Server error codes are mapped to text through
                                // ShopConstants.errorMessages.
                                Toast.makeText(activityRef.get().hostActivity, ShopConstants.errorMessages.get(errorCode1), Toast.LENGTH_SHORT).show();
                            }

                        }

                        break;
                    case 2005:
                        TaskHolder holder2 = (TaskHolder) msg.obj;
                        if (holder2 == null) {
                            Toast.makeText(activityRef.get().hostActivity, R.string.cancelcollcet_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            int errorCode1 = ResponseParser.getErrorCode(holder2.name);
                            if (errorCode1 == 0) {
                                // "-1" is the not-collected marker that bindGood checks.
                                activityRef.get().goodItem.collectId = "-1";
                                activityRef.get().collectBox.setChecked(false);
                                Toast.makeText(activityRef.get().hostActivity, R.string.cancelcollcet_succ, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activityRef.get().hostActivity, ShopConstants.errorMessages.get(errorCode1), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 2006:
                        String response = (String) msg.obj;
                        if (response != null) {
                            // A null parse result leaves the current related goods as they were;
                            // an empty list hides the section.
                            ArrayList<CollectGoods> goods = ResponseParser.parseGoodsMap(response);
                            if (goods != null) {
                                activityRef.get().relatedGoods.clear();
                                activityRef.get().relatedGoods.addAll(goods);
                                if (activityRef.get().relatedGoods.size() != 0) {
                                    activityRef.get().relatedLayout.setVisibility(View.VISIBLE);
                                    activityRef.get().relatedAdapter.notifyDataSetChanged();
                                    // The indicator must be refreshed after the adapter, since it
                                    // builds its dots from the pager's new page count.
                                    activityRef.get().relatedIndicator.updateIndicators();
                                } else activityRef.get().relatedLayout.setVisibility(View.GONE);
                            }
                        }
                        break;

                }

            }
        }
    }

    /**
     * Only related-goods grids use this listener. Each grid's tag is its page index and each page
     * holds six items. For example, page 1, position 2 opens relatedGoods[8].
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof MyGridView) {
            int index = (Integer) parent.getTag();

            CollectGoods item = relatedGoods.get(index * 6 + position);

            if (item != null) {
                Intent intent = new Intent(hostActivity, ShoppingGoodDetailActivity.class);
                intent.putExtra("GOOD_ID", item.goodsId);
                startActivity(intent);
            }
        }
    }

    private static class RelatedGoodsViewHolder {
        public ImageView imageView;

        public TextView nameView;

        public TextView priceView;

        public TextView saleView;
    }

    /**
     * Shows one page of at most six goods from the shared list, starting at page * 6.
     */
    private static class RelatedGoodsAdapter extends BaseAdapter {

        private Activity activity;

        private ArrayList<CollectGoods> goods;

        private int page = 0;

        private int pageCount = 0;

        private ImageDisplayer imageLoader;

        public RelatedGoodsAdapter(Activity activity, ArrayList<CollectGoods> goods, int page, ImageDisplayer imageLoader) {
            this.activity = activity;
            this.goods = goods;
            // Counts pages as size / 6 + 1. For example, 7 goods give 2 pages, with the last
            // holding 7 % 6 = 1 item. The pager only creates ceil(size / 6) pages, so an exact
            // multiple of six never asks for the extra page.
            pageCount = this.goods.size() / 6 + 1;
            this.page = page;
            if (this.imageLoader == null) this.imageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            // Full pages report 6 items and the last page reports the remainder, e.g. pages of 6
            // and 1 for 7 goods.
            return goods == null ? 0 : page < pageCount - 1 ? 6 : goods.size() % 6;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelatedGoodsViewHolder holder = null;
            if (convertView == null) {
                holder = new RelatedGoodsViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_related_goods1, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.related_good_Img);
                // Three square images per row, sized from the screen width minus
                // AppUtil.dpToPx(activity, 50). For example, if that returns 150 on a 1080 px
                // screen, each image is (1080 - 150) / 3 = 310 px.
                int width = (activity.getWindowManager().getDefaultDisplay().getWidth() - AppUtil.dpToPx(activity,
                        50.0F)) / 3;
                holder.imageView.getLayoutParams().width = width;
                holder.imageView.getLayoutParams().height = width;

                holder.nameView = (TextView) convertView.findViewById(R.id.related_good_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.related_good_price);
                holder.saleView = (TextView) convertView.findViewById(R.id.related_good_salenum);

                convertView.setTag(holder);
            } else holder = (RelatedGoodsViewHolder) convertView.getTag();

            // position is local to the page, so the page offset is added to index the shared list.
            CollectGoods item = goods.get(page * 6 + position);

            imageLoader.display(item.goodsThumb, holder.imageView);
            holder.nameView.setText(item.goodsName);

            // The promotion price is shown whenever it is non-empty; otherwise the shop price is
            // shown.
            if (!TextUtils.isEmpty(item.promotePrice)) holder.priceView.setText(item.promotePrice);
            else holder.priceView.setText(item.shopPrice);

            holder.saleView.setText(activity.getString(R.string.sale_num, item.salesNum));

            return convertView;
        }

    }

    /**
     * Each pager page is a grid showing up to six related goods.
     */
    class RelatedPagerAdapter extends PagerAdapter {
        final GoodDetailFragment fragment = GoodDetailFragment.this;

        private ArrayList<CollectGoods> goods;

        public RelatedPagerAdapter(ArrayList<CollectGoods> data) {
            goods = data;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.i("devtest", "destroyItem position = " + position);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Rounds up to whole pages of six: 0 goods give 0 pages, 6 give 1, 7 give 2.
            return goods == null ? 0 : (int) Math.ceil(Double.valueOf(goods.size()) / 6);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LinearLayout layout = (LinearLayout) LayoutInflater.from(hostActivity).inflate(R.layout.item_related_goods, null);

            MyGridView gv = (MyGridView) layout.findViewById(R.id.related_goods_gv);
            // The page index stored here is what onItemClick reads to find the item's position in
            // relatedGoods.
            gv.setTag(position);
            gv.setOnItemClickListener(GoodDetailFragment.this);

            if (position == 0) {
                // 监听第一页网格的布局
                gv.getViewTreeObserver().addOnGlobalLayoutListener(new GridHeightLayoutListener(this, gv));
            }

            // Requires the host to be ShoppingGoodDetailActivity, since its image loader is taken
            // through this cast.
            gv.setAdapter(new RelatedGoodsAdapter(hostActivity, goods, position, ((ShoppingGoodDetailActivity) hostActivity).getImageLoader()));

            container.addView(layout);

            return layout;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is its root view, so identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved; pages are rebuilt from the list after recreation.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {

        }

    }

    /**
     * Pages over the fragment's photoList; bindGood refills that list in place and calls
     * notifyDataSetChanged.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        final GoodDetailFragment fragment = GoodDetailFragment.this;

        ArrayList<ProfileInfo> photos;

        public PhotoPagerAdapter(ArrayList<ProfileInfo> photos) {
            this.photos = photos;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.i("devtest", "destroyItem position = " + position);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.i("devtest", "instantiateItem position = " + position);

            ImageView view = new ImageView(hostActivity);

            int wid = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
            // Each page is a square as wide as the screen, matching the pager height set in
            // bindViews.
            view.setLayoutParams(new ViewGroup.LayoutParams(wid, wid));

            view.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // The page's position goes with the click listener so the tapped photo can be
            // identified.
            view.setOnClickListener(new GalleryImageClickListener(this, position));

            ((ShoppingGoodDetailActivity) hostActivity).getImageLoader().display(photos.get(position).url, view);

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {

        }

    }

    /**
     * Fills the label grid with one icon and name per ResultInfo: the key is the text and the
     * value is the image URL.
     */
    static class GoodsLabelAdapter extends BaseAdapter {
        private Context context;

        private ArrayList<ResultInfo> labels;

        DisplayImageOptions displayOptions;

        static class LabelViewHolder {
            ImageView iconView;

            TextView nameView;
        }

        public GoodsLabelAdapter(ArrayList<ResultInfo> data, Context cxt) {
            labels = data;
            context = cxt;
            // One placeholder covers loading, an empty URI and failure. Images are cached on disk
            // but not in memory, and are decoded as RGB_565, which uses two bytes per pixel and no
            // alpha.
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.image_loading).showImageForEmptyUri(R.drawable.image_loading)
                    .showImageOnFail(R.drawable.image_loading).cacheInMemory(false).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            return labels == null ? 0 : labels.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LabelViewHolder holder = null;
            if (convertView == null) {
                holder = new LabelViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_label, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.label_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.label_name);
                convertView.setTag(holder);
            } else holder = (LabelViewHolder) convertView.getTag();

            // labels is the same list as goodItem.labels, so it must not shrink without
            // notifyDataSetChanged.
            ResultInfo info = labels.get(position);
            holder.nameView.setText(info.key);
            ImageLoader.getInstance().displayImage(info.value, holder.iconView, displayOptions);
            return convertView;
        }

    }

}
