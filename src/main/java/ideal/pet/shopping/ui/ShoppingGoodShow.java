/*
 * Shows a paged, sortable list of shop goods, with a brand filter panel, a keyword search box and
 * a cart count. Each query goes through requestGoods to the presenter. Results come back on
 * onBundleReady and failures on onStringReady, and both post to ShowHandler, which updates the
 * list. The fields page, totalPage, sortField, sortOrder, keywords and selectedBrands together
 * describe the current query, and each action that changes the query sets page back to 1 before
 * reloading. Brand choices are staged in pendingAdded and pendingRemoved, and they reach
 * selectedBrands only when the confirm button is pressed.
 */
package ideal.pet.shopping.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.CartApi;
import com.welvaNex.OrderApi;
import com.welvaNex.model2.CollectGoods;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.async.task.ImageDisplayer;
import ideal.pet.async.task.cache.ImageCacheParams;
import ideal.pet.model.AppConstants;
import ideal.pet.shopping.model.Brand;
import ideal.pet.shopping.listener.ResultListener;
import ideal.pet.shopping.presenter.ShoppingInfoCallback;
import ideal.pet.shopping.presenter.ShoppingInfoPresenter;
import ideal.util.PreferencesHelper;
import ideal.view.PaintTextView;
import ideal.view.RecyclingImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The activity implements the editor, item-click, cart, order, pull-to-refresh and result listener
 * interfaces itself, so all of these callbacks arrive on this instance.
 */
public class ShoppingGoodShow extends DialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, CartApi.CartListener, OrderApi.Listener , PullToRefreshBase.OnRefreshListener2<ListView>
                                                                , ResultListener {
    EditText searchInput;
    private ProgressBar loadingBar;
    private ImageDisplayer imageFetcher;
    private int thumbnailSize;
    private ShoppingInfoCallback presenter;
    private LinearLayout brandsFilter;
    private GridView brandsGrid;
    private PullToRefreshListView goodsList;

    private GoodAdapter goodAdapter;
    private RelativeLayout cartLayout;
    private TextView cartCountText;
    private CheckBox showPriceBox;
    private CheckBox showDefaultBox;
    private CheckBox showSalesBox;
    private ArrayList<CollectGoods> goods = new ArrayList<>();
    /**
     * These query values come from the launching intent in onCreate, and any that are absent go to
     * the presenter as null.
     */
    private String category = null;
    /**
     * page is the last page requested, counting from 1, and totalPage is the page count from the
     * last successful bundle. The handler overwrites both from each bundle that carries a goods
     * list.
     */
    private int page = 1;
    private int totalPage = 1;
    private int sumListView = 0;
    String keywords = null;
    private String brand = null;
    private ListView goodsListView = null;
    private TextView tipsView;
    /**
     * A null sortField means the default order. The sales and price checkboxes set it to
     * "sales_num" or "shop_price", with sortOrder "ASC" or "DESC".
     */
    private String sortField = null;
    private String sortOrder = "ASC";
    private String filterType = null;

    private BrandAdapter brandAdapter;
    private ArrayList<Brand> brands = new ArrayList<Brand>();
    /**
     * selectedBrands is the committed filter sent with every query. The two pending lists hold
     * toggles made while the panel is open: confirm applies them, and hiding the panel discards
     * them.
     */
    private ArrayList<Brand> selectedBrands = new ArrayList<Brand>();
    private ArrayList<Brand> pendingAdded = new ArrayList<Brand>();
    private ArrayList<Brand> pendingRemoved = new ArrayList<Brand>();

    /**
     * Every presenter callback is routed through this handler, so list and view updates run on the
     * thread whose looper it was bound to.
     */
    private ShowHandler handler = new ShowHandler(this);

    /**
     * The handler holds the activity only through a weak reference, so a message still in the
     * queue does not keep a finished activity reachable.
     */
    private static class ShowHandler extends Handler {
        private final WeakReference<ShoppingGoodShow> activityRef;

        /**
         * The no-argument super constructor binds to the looper of the constructing thread. This
         * handler is built as a field initializer while the activity is created, so that is the
         * main thread.
         */
        public ShowHandler(ShoppingGoodShow activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShoppingGoodShow activity = activityRef.get();
            // onDestroy sets goods to null, so a message that arrives after destruction is dropped
            // here.
            if (activity != null && activity.goods != null) {
                // Every message first ends the loading state, hiding both the tip and the spinner,
                // before its own case runs.
                activityRef.get().showTips(null, View.GONE);
                activityRef.get().loadingBar.setVisibility(View.GONE);
                switch (msg.what) {
                    case 1001:
                        Bundle data = (Bundle)msg.obj;
                        ArrayList<Brand> brandList = (ArrayList<Brand>)data.getSerializable("brandlist");
                        // Brands are taken only while the grid is still empty. The first response
                        // fills it, and later pages or refreshes leave the grid and any staged
                        // toggles unchanged.
                        if (brandList != null && activityRef.get().brands.isEmpty()) {
                            activityRef.get().brands.clear();
                            activityRef.get().brands.addAll(brandList);
                            activityRef.get().brandAdapter.notifyDataSetChanged();
                        }

                        ArrayList<CollectGoods> goodList = (ArrayList<CollectGoods>)data.getSerializable("goodlist");

                        if (goodList != null) {
                            activityRef.get().goodsList.setVisibility(View.VISIBLE);
                            // page still holds the page that was requested. Page 1 replaces the
                            // list, and later pages append: for example, 20 items on page 2 after
                            // 20 already shown gives 40 rows.
                            if (activityRef.get().page == 1) {
                                activityRef.get().goods.clear();
                                activityRef.get().goods.addAll(goodList);
                                activityRef.get().goodAdapter.notifyDataSetChanged();
                                activityRef.get().goodsList.onRefreshComplete();
                            } else {
                                activityRef.get().goods.addAll(goodList);
                                activityRef.get().goodAdapter.notifyDataSetChanged();
                                activityRef.get().goodsList.onRefreshComplete();
                            }

                            // The empty-result tip appears only when the whole list is empty after
                            // the merge, not merely when a later page adds nothing.
                            if (activityRef.get().goods.size() == 0) {
                                activityRef.get().showTips(activityRef.get().getString(R.string.search_empty), View.VISIBLE);
                            }
                            // The server's page and total_page replace the local counters, so the
                            // next pull-up compares against what the server reported.
                            activityRef.get().totalPage = data.getInt("total_page");
                            activityRef.get().page = data.getInt("page");
                        } else {
                            // A bundle without a goods list is handled the same way as a failed
                            // request.
                            activityRef.get().onLoadFailed();
                        }
                        break;
                    case 1002:
                        activityRef.get().onLoadFailed();
                        break;
                    case 1003:
                        // Message 1003 comes from onPullUpToRefresh when no page remains. It only
                        // stops the pull indicator and shows a toast.
                        activityRef.get().goodsList.onRefreshComplete();
                        Toast.makeText(activityRef.get(),R.string.last_page, Toast.LENGTH_SHORT).show();
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Hiding the panel throws away any unconfirmed toggles and redraws the grid, so the highlights
     * fall back to the committed selectedBrands.
     */
    private void toggleBrandFilter(int visibility) {
        if (visibility != View.VISIBLE) {
            pendingAdded.clear();
            pendingRemoved.clear();
            brandAdapter.notifyDataSetChanged();
        }
        brandsFilter.setVisibility(visibility);
    }

    /**
     * A null text changes only the visibility and keeps whatever text the tip already shows.
     */
    private void showTips(String tips, int visibility) {
        if (tipsView != null) {
            tipsView.setVisibility(visibility);
            if (tips != null) {
                tipsView.setText(tips);
            }
        }
    }

    /**
     * Builds the brand part of the query and hands everything to the presenter. This screen passes
     * null for intro, the price range and promotion on every call.
     */
    private void requestGoods(String category, String brand, ArrayList<Brand> selectedBrands, String intro, String price_min, String price_max,
                              String keywords, String filter, String promotion, String page, String sort, String order) {

        // The spinner appears only when nothing is shown yet, so refreshes and page loads over an
        // existing list do not cover it.
        if (goods.size() == 0) {
            loadingBar.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
        }
        String strBrandsId = null;
        // The selected brands go as one JSON array string of their ids; numeric ids 3 and 7 give
        // "[3,7]". With no selection the value stays null.
        if (selectedBrands != null && !selectedBrands.isEmpty()) {
            JSONArray brandsId = new JSONArray();
            for (Brand item : selectedBrands) {
                brandsId.put(item.id);
            }
            strBrandsId = brandsId.toString();
        }
        presenter.searchGoods(category, brand, strBrandsId, intro, price_min, price_max, keywords, filter, promotion, page, sort, order);
        }

    /**
     * This must run before loadGoods, because requestGoods uses loadingBar, tipsView and the
     * adapters that are created here.
     */
    private void initViews() {
        loadingBar = (ProgressBar)findViewById(R.id.loading_bar);
        tipsView = (TextView)findViewById(R.id.tips_iv);
        tipsView.setOnClickListener(this);
        // The loading tip stays visible until the first handler message hides it. Tapping the tip
        // later retries loadGoods through onClick.
        showTips(getString(R.string.loading), View.VISIBLE);

        goodsList = (PullToRefreshListView)findViewById(R.id.searchMSResult);
        goodsListView = goodsList.getRefreshableView();
        goodsList.setOnRefreshListener(this);
        goodsList.setOnItemClickListener(this);

        brandsFilter = (LinearLayout)findViewById(R.id.brands_filter);
        brandsFilter.setOnClickListener(this);
        brandsGrid = (GridView)findViewById(R.id.brands_list);
        brandAdapter = new BrandAdapter(this, brands);
        brandsGrid.setAdapter(brandAdapter);
        brandsGrid.setOnItemClickListener(this);
        findViewById(R.id.reset_btn).setOnClickListener(this);
        findViewById(R.id.comfirm_btn).setOnClickListener(this);
        goodAdapter = new GoodAdapter(this, goods);
        goodsList.setAdapter(goodAdapter);
        showPriceBox = (CheckBox)findViewById(R.id.show_price);
        showPriceBox.setOnClickListener(this);
        showDefaultBox = (CheckBox)findViewById(R.id.show_default);
        showDefaultBox.setOnClickListener(this);
        showSalesBox = (CheckBox)findViewById(R.id.show_salenum);
        showSalesBox.setOnClickListener(this);
        cartLayout = (RelativeLayout)findViewById(R.id.toCart);
        cartLayout.setOnClickListener(this);
        cartCountText = (TextView)findViewById(R.id.cartGoodsNum);
        // The third element of the cart ids array is shown as the cart count, and
        // onChanged(String[]) later updates the same index.
        cartCountText.setText(CartApi.getInstance(this).getItemIds()[2]);

        searchInput = (EditText)findViewById(R.id.searchSMSResult);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        // Keywords passed in from the search screen prefill the box, and the cursor is placed
        // after the last character.
        if (keywords != null) {
            searchInput.setText(keywords);
            searchInput.setSelection(searchInput.length());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_good_show);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Intent intent = getIntent();
        // Each extra may be absent, in which case the matching query value stays null.
        category = intent.getStringExtra("category");
        keywords = intent.getStringExtra("keywords");
        brand = intent.getStringExtra("brand");
        filterType = intent.getStringExtra("filter_type");
        presenter = new ShoppingInfoPresenter(this, this);

        // These listeners are registered here and removed in onDestroy, which keeps the two calls
        // paired.
        OrderApi.getInstance(this).addListener(this);
        CartApi.getInstance(this).addListener(this);

        // The views must exist before the first request, because requestGoods changes the spinner
        // and tip visibility.
        initViews();
        loadGoods();

        // The thumbnail loader uses its own "goods_thumbs" cache, sized from the thumbnail
        // dimension, and its fade-in is turned off.
        ImageCacheParams cacheParams = new ImageCacheParams(this, "goods_thumbs");
        cacheParams.setMemCacheSizePercent(0.25f);
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        imageFetcher = new ImageDisplayer(this, thumbnailSize);
        // 设置加载图片
        imageFetcher.setLoadingImage(R.drawable.image_loading1);
        imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

        imageFetcher.setImageFadeIn(false);

        Analytics.onEvent(this, "GoodsList");

        // The flag is saved before the guide is shown, so the brand guide appears only on the
        // first visit.
        if (!PreferencesHelper.getBoolean(this, "newbie_guide_shopping_brand", false)) {
            PreferencesHelper.putBoolean(this, "newbie_guide_shopping_brand", true);
            showGuide(showDefaultBox, R.drawable.guide_shopping_brand, AppConstants.GUIDE_TYPE);
        }
    }

    /**
     * Reloads using the current page and the stored filter and sort state; callers set page before
     * calling it.
     */
    private void loadGoods() {
        requestGoods(category, brand, selectedBrands, null, null, null, keywords, filterType, null, page + "", sortField, sortOrder);
    }

    /**
     * The cart and order listeners are removed and goods is set to null, so ShowHandler skips any
     * result that is still queued. Pending handler messages are cleared as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CartApi.getInstance(this).removeListener(this);
        OrderApi.getInstance(this).removeListener(this);
        if (goods != null) {
            goods.clear();
            goods = null;
        }
        if (goodAdapter != null) {
            goodAdapter = null;
        }
        imageFetcher.closeCache();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the keyboard's search action starts a new search from page 1 with the box's text. Any
     * other action returns false so the default handling applies.
     */
    @Override
    public boolean onEditorAction(TextView arg0, int id, KeyEvent key) {
        if (id == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager)arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(arg0.getApplicationWindowToken(), 0);
            }
            keywords = searchInput.getText().toString();
            page = 1;
            loadGoods();
            return true;
        }
        return false;
    }

    /**
     * A failed page load steps page back, so the next pull-up asks for the same page again. For
     * example, if loading page 3 fails, page becomes 2 and the next pull-up requests 3 again. The
     * failure tip appears only when no goods are shown.
     */
    private void onLoadFailed() {
        goodsList.onRefreshComplete();
        if (page > 1) {
            --page;
        }
        if (goodAdapter.getCount() == 0) {
            showTips(getString(R.string.get_info_fail), View.VISIBLE);
        }
    }

    /**
     * The no-argument change callback closes this screen.
     */
    @Override
    public void onChanged() {
        finish();
    }

    /**
     * Results are forwarded to ShowHandler as message 1001, so the bundle is applied there rather
     * than on the calling thread.
     */
    @Override
    public void onBundleReady(Bundle data) {
        Message msg = handler.obtainMessage(1001);
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * Pulling down always restarts from page 1 with the current filters, and the handler then
     * replaces the list.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        requestGoods(category, brand, selectedBrands, null, null, null, keywords, filterType, null, page + "", sortField, sortOrder);
    }

    /**
     * The brand grid and the goods list share this listener, and the parent's id tells the two
     * apart.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int parentId = parent.getId();
        switch (parentId) {
            case R.id.brands_list:
                brandAdapter.toggleBrand(position);
                break;
            default:
                Analytics.onEvent(this, "GoodDetail");
                // The position is reduced by one because the refreshable list places a header row
                // before the goods, so position 1 maps to goods[0].
                CollectGoods item = goods.get(position - 1);
                Log.i("Jdoe", "item.goods_id = " + item.goodsId);
                Intent goodsIntent = new Intent();
                goodsIntent.setClass(ShoppingGoodShow.this, ShoppingGoodDetailActivity.class);
                goodsIntent.putExtra("GOOD_ID", item.goodsId);
                startActivity(goodsIntent);
                break;
        }
    }

    /**
     * The error text is ignored; every failure reaches onLoadFailed through message 1002.
     */
    @Override
    public void onStringReady(String err) {
        handler.sendEmptyMessage(1002);
    }

    @Override
    public void onChanged(String[] cartData) {
        cartCountText.setText(cartData[2]);
    }

    /**
     * items is the same list object as brands, so the handler fills the grid by changing brands
     * and calling notifyDataSetChanged.
     */
    private class BrandAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Brand> items;

        public BrandAdapter(Context context, ArrayList<Brand> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * A tap flips the brand's pending state relative to the committed selection. For a
         * selected brand, the first tap stages its removal and a second tap cancels it. For an
         * unselected brand, the taps stage and cancel an addition.
         */
        public void toggleBrand(int position) {
            Brand brand = items.get(position);
            if (selectedBrands.contains(brand)) {
                if (pendingRemoved.contains(brand)) {
                    pendingRemoved.remove(brand);
                } else {
                    pendingRemoved.add(brand);
                }

            } else {
                if (pendingAdded.contains(brand)) {
                    pendingAdded.remove(brand);
                } else {
                    pendingAdded.add(brand);
                }
            }
            notifyDataSetChanged();
        }
        public Brand getBrand(int position) {
            return items.get(position);
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getBrand(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BrandViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new BrandViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_shippingshow_brand, null);
                viewHolder.brandName = (TextView)convertView.findViewById(R.id.brand_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder  = (BrandViewHolder)convertView.getTag();
            }
            Brand brand = getBrand(position);
            viewHolder.brandName.setText(brand.name);
            // A brand is highlighted when it is staged for addition, or when it is selected and
            // not staged for removal, so the grid shows the state that confirm would produce.
            if (pendingAdded.contains(brand) || (selectedBrands.contains(brand) && !pendingRemoved.contains(brand))) {
                viewHolder.brandName.setTextColor(ContextCompat.getColor(context,  R.color.primary));
            } else {
                viewHolder.brandName.setTextColor(ContextCompat.getColor(context,  R.color.text_color_38));
            }
            return convertView;
        }

        private class BrandViewHolder {
            public TextView brandName;
        }
    }

    /**
     * items is the activity's goods list, so the handler's clear and addAll calls change what this
     * adapter shows.
     */
    private class GoodAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<CollectGoods> items;

        public GoodAdapter(Context context, ArrayList<CollectGoods> items) {
            this.context = context;
            this.items = items;
        }

        public CollectGoods getGood(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getGood(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new GoodViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.shopping_good_item, null);
                viewHolder.titleText = (TextView)convertView.findViewById(R.id.titleGoods);
                viewHolder.briefText = (TextView)convertView.findViewById(R.id.goods_brief);
                viewHolder.priceText = (TextView)convertView.findViewById(R.id.priceGoods);
                viewHolder.salesText = (TextView)convertView.findViewById(R.id.sellNumberGoods);
                viewHolder.salesText.setVisibility(View.VISIBLE);
                viewHolder.marketPriceText = (PaintTextView)convertView.findViewById(R.id.marketPrice);
                viewHolder.goodsImage = (RecyclingImageView)convertView.findViewById(R.id.goodsImg);
                viewHolder.labelImage = (ImageView)convertView.findViewById(R.id.goodslabel);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GoodViewHolder)convertView.getTag();
            }
            CollectGoods item = getGood(position);
            viewHolder.titleText.setText(getGood(position).goodsName);
            // The brief row is hidden when the brief is empty, so rows without one take up less
            // height.
            if (item.goodsBrief != null && !TextUtils.isEmpty(item.goodsBrief)) {
                viewHolder.briefText.setVisibility(View.VISIBLE);
                viewHolder.briefText.setText(item.goodsBrief);                Log.d("Jdoe", "goods_brief:" + item.goodsBrief);
            } else {
                viewHolder.briefText.setVisibility(View.GONE);
            }
            viewHolder.marketPriceText.setText(item.marketPrice);
            viewHolder.salesText.setText(context.getString(R.string.sale_num, item.salesNum));
            // A promotion wins over everything else: it shows the promote label and the promote
            // price. Otherwise the shop price is shown, with the best, hot or new label in that
            // order of priority.
            if(!TextUtils.isEmpty(item.promotePrice)) {
                viewHolder.labelImage.setVisibility(View.VISIBLE);
                viewHolder.labelImage.setImageResource(R.drawable.product_price_promote);
                viewHolder.priceText.setText(getGood(position).promotePrice);
            } else {
                viewHolder.priceText.setText(getGood(position).shopPrice);
                if (item.isBest.equals("1")) {
                    viewHolder.labelImage.setVisibility(View.VISIBLE);
                    viewHolder.labelImage.setImageResource(R.drawable.product_price_best);
                } else if (item.isHot.equals("1")){
                    viewHolder.labelImage.setVisibility(View.VISIBLE);
                    viewHolder.labelImage.setImageResource(R.drawable.product_price_hot);
                } else if (item.isNew.equals("1")) {
                    viewHolder.labelImage.setVisibility(View.VISIBLE);
                    viewHolder.labelImage.setImageResource(R.drawable.product_price_new);
                } else {
                    // INVISIBLE keeps the label's space, and each branch sets visibility so that a
                    // recycled row does not keep the previous item's label.
                    viewHolder.labelImage.setVisibility(View.INVISIBLE);
                }
            }
            // The loader fills the recycled image view from the thumbnail URL and shows its
            // loading image until the picture arrives.
            imageFetcher.loadImage(item.goodsThumb, viewHolder.goodsImage);
            return convertView;
        }
        private class GoodViewHolder {
            public TextView titleText;
            public TextView briefText;
            public TextView priceText;
            public TextView salesText;
            public PaintTextView marketPriceText;
            public RecyclingImageView goodsImage;
            public ImageView labelImage;
        }
    }

    /**
     * More pages are requested only while page is below totalPage. For example, with totalPage 3
     * and page 3, a pull-up sends 1003, which ends the pull and shows the last-page toast.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (page < totalPage) {
            ++page;
            requestGoods(category, brand, selectedBrands, null, null, null, keywords, filterType, null, "" + page, sortField, sortOrder);
        } else {
            handler.sendEmptyMessage(1003);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {
            case R.id.tips_iv:
                loadGoods();
                break;
            case R.id.brands_filter:
                // A tap on the panel's background closes it and discards any unconfirmed toggles.
                if (brandsFilter.getVisibility() == View.VISIBLE) {
                    toggleBrandFilter(View.GONE);
                }
                break;
            case R.id.reset_btn:
                // Reset stages every loaded brand for removal without changing selectedBrands.
                // Nothing is applied until confirm is pressed.
                pendingRemoved.clear();
                pendingRemoved.addAll(brands);
                brandAdapter.notifyDataSetChanged();
                break;
            case R.id.comfirm_btn:
                // Additions are applied before removals, so a brand staged both ways ends up
                // unselected. The query then restarts from page 1.
                for (Brand b : pendingAdded) {
                    if (!selectedBrands.contains(b)) {
                        selectedBrands.add(b);
                    }
                }
                for (Brand b : pendingRemoved) {
                    if (selectedBrands.contains(b)) {
                        selectedBrands.remove(b);
                    }
                }
                toggleBrandFilter(View.GONE);
                page = 1;
                loadGoods();
                break;
            case R.id.toCart:
                intent.setClass(ShoppingGoodShow.this, ShoppingCartActivity.class);
                startActivity(intent);
                break;
            case R.id.show_default:
                // The arrow icon follows the checkbox state, which flips on every tap.
                if (showDefaultBox.isChecked()) {
                    Drawable up_icon = getResources().getDrawable(R.drawable.arrow_down_select);
                    showDefaultBox.setCompoundDrawablesWithIntrinsicBounds(null, null, up_icon, null);
                } else {
                    Drawable up_icon = getResources().getDrawable(R.drawable.arrow_up_select);
                    showDefaultBox.setCompoundDrawablesWithIntrinsicBounds(null, null, up_icon, null);
                }
                // When the default order is already active, the tap only opens or closes the brand
                // panel and no reload happens.
                if (sortField == null) {
                    if (brandsFilter.getVisibility() == View.VISIBLE) {
                        toggleBrandFilter(View.GONE);
                    } else {
                        toggleBrandFilter(View.VISIBLE);
                    }
                    break;
                }

                // Going back to the default clears the sort field, sets ascending order, greys out
                // the other two boxes and reloads page 1.
                sortOrder = "ASC";
                showDefaultBox.setTextColor(getResources().getColor(R.color.text_orange));
                showSalesBox.setTextColor(getResources().getColor(R.color.text_color_38));
                showPriceBox.setTextColor(getResources().getColor(R.color.text_color_38));
                showSalesBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                showPriceBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                sortField = null;
                page = 1;
                requestGoods(category, brand, selectedBrands, null, null, null, keywords, filterType, null, "" + page, sortField, sortOrder);
                break;
            case R.id.show_salenum:
                // Sorting by sales first closes the brand panel, which discards any staged
                // toggles.
                if (brandsFilter.getVisibility() == View.VISIBLE) {
                    toggleBrandFilter(View.GONE);
                }
                // A checked box sorts by sales in descending order and an unchecked box in
                // ascending order, so each tap reverses the direction.
                if (showSalesBox.isChecked()) {
                    Drawable icon = getResources().getDrawable(R.drawable.high_icon_sel);
                    showSalesBox.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                    sortOrder = "DESC";
                } else {
                    Drawable icon = getResources().getDrawable(R.drawable.low_icon_sel);
                    showSalesBox.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                    sortOrder = "ASC";
                }

                showSalesBox.setTextColor(getResources().getColor(R.color.text_orange));
                showDefaultBox.setTextColor(getResources().getColor(R.color.text_color_38));
                showPriceBox.setTextColor(getResources().getColor(R.color.text_color_38));
                showPriceBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // The default box gets the plain arrow, which marks it as inactive while another
                // sort is chosen.
                Drawable icon = getResources().getDrawable(R.drawable.arrow_up);
                showDefaultBox.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);

                sortField = "sales_num";
                page = 1;

                loadGoods();
                break;
            case R.id.show_price:
                // This works like the sales sort, but on "shop_price". The checked state again
                // chooses DESC and the unchecked state ASC.
                if (brandsFilter.getVisibility() == View.VISIBLE) {
                    toggleBrandFilter(View.GONE);
                }
                if (showPriceBox.isChecked()) {
                    Drawable priceIcon = getResources().getDrawable(R.drawable.high_icon_sel);
                    showPriceBox.setCompoundDrawablesWithIntrinsicBounds(null, null, priceIcon, null);
                    sortOrder = "DESC";
                } else {
                    Drawable priceIcon = getResources().getDrawable(R.drawable.low_icon_sel);
                    showPriceBox.setCompoundDrawablesWithIntrinsicBounds(null, null, priceIcon, null);
                    sortOrder = "ASC";
                }
                showPriceBox.setTextColor(getResources().getColor(R.color.text_orange));
                showSalesBox.setTextColor(getResources().getColor(R.color.text_color_38));
                showDefaultBox.setTextColor(getResources().getColor(R.color.text_color_38));
                showSalesBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                Drawable icon1 = getResources().getDrawable(R.drawable.arrow_up);
                showDefaultBox.setCompoundDrawablesWithIntrinsicBounds(null, null, icon1, null);

                sortField = "shop_price";
                page = 1;

                loadGoods();
                break;
            default:
                break;
        }
    }

    /**
     * While paused, image tasks are told to exit early and the cache is flushed. onResume lets
     * tasks run again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    /**
     * This turns off early exit, so thumbnail loading resumes after onPause stopped it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        imageFetcher.setExitTasksEarly(false);
    }

}
