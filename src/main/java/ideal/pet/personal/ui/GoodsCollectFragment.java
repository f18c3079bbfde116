/*
 * Shows the current user's collected goods in a pull-to-refresh list, loads them page by page in
 * background tasks, and lets a long press cancel an entry after confirmation. Requests start in
 * requestGoods and cancelCollect, which hand runnables to TaskExecutor; onResult turns result
 * codes into messages for CollectHandler, which updates goods, the paging fields and the views.
 * The goods list is shared by reference with GoodsAdapter, so changes appear after
 * notifyDataSetChanged. The fragment adds itself as a ShopApi listener in onCreateView and removes
 * itself in onDestroy.
 */
package ideal.pet.personal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.welvaNex.ShopApi;
import com.welvaNex.model2.CollectGoods;
import com.welvaNex.parser.ResponseParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.shopping.ui.ShoppingGoodDetailActivity;
import ideal.view.PaintTextView;

import java.util.ArrayList;

public class GoodsCollectFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback {

    private View rootView;
    /**
     * These package-private fields are read and written by CollectHandler and
     * CancelConfirmListener, so renaming them or making them private breaks those classes.
     */
    PullToRefreshListView listView;
    GoodsAdapter adapter;
    /**
     * The same list object is handed to GoodsAdapter; it is cleared and filled in place rather
     * than replaced, until onDestroy sets it to null.
     */
    ArrayList<CollectGoods> goods = new ArrayList<>(); //商品列表
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private TextView tipsView;
    ProgressBar loadingBar;
    private AlertDialog progressDialog;

    /**
     * currentPage is moved before a request is sent and rolled back on failure; a successful load
     * overwrites it with the page from the response.
     */
    int currentPage = 1; //当前页数
    int pageSize = 10; //每页数据条数
    int totalPages = 1; //总页数
    Activity activity;
    /**
     * Index into goods of the long-pressed row, or -1 before any long press.
     */
    int selectedPosition = -1;

    /**
     * Built in a field initializer, so the handler uses the looper of the thread that constructs
     * the fragment; results reach the views only through it.
     */
    private Handler handler = new CollectHandler(this);

    /**
     * Needs rootView already inflated; onCreateView calls it once per fragment instance.
     */
    private void initViews() {
        tipsView = (TextView) rootView.findViewById(R.id.tips_iv);
        tipsView.setOnClickListener(this);
        showTips(getString(R.string.loading), View.VISIBLE);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.searchMSResult);

        //设置长按监听器
        ListView accountLv = listView.getRefreshableView();
        // The long-click listener goes on the inner ListView taken from the pull-to-refresh
        // wrapper.
        accountLv.setOnItemLongClickListener(this);

        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        adapter = new GoodsAdapter(getActivity(), goods);
        listView.setAdapter(adapter);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
    }

    /**
     * A null text changes only the visibility and keeps the previous message; nothing happens
     * before initViews has found the view.
     */
    void showTips(String tips, int visiblity) {
        if (tipsView != null) {
            tipsView.setVisibility(visiblity);
            if (tips != null)
                tipsView.setText(tips);
        }
    }

    /**
     * The spinner replaces the tips only while the list is empty; with rows already on screen the
     * refresh indicator is the only feedback. The page number is passed to the runnable as its
     * start argument.
     */
    final void requestGoods(String userId, int currentPage, int pageSize) {
        //请求数据
        if (goods.size() == 0) {
            loadingBar.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
        }

        TaskExecutor.execute(new CollectLoadRunnable(this, userId, currentPage, pageSize));
    }

    /**
     * The progress dialog is shown before the task starts; CollectHandler hides it on both cancel
     * outcomes, codes 1004 and 1005.
     */
    void cancelCollect(String uId, String goodsId) {
        showProgress();
        TaskExecutor.execute(new CollectCancelRunnable(this, uId, goodsId));
    }

    private void showProgress() {
        // The dialog is built once and reused, and touching outside does not dismiss it.
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(activity).create();
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        // On every show the dialog's content is replaced by the progress layout with the handling
        // text.
        Window window = progressDialog.getWindow();
        window.setContentView(R.layout.dialog_progress);
        TextView progressText = (TextView) window.findViewById(R.id.dialog_content);
        progressText.setText(getString(R.string.handleing));
    }

    final void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Undoes the page advance made by onPullUpToRefresh, e.g. a failed load of page 3 returns
     * currentPage to 2, while page 1 stays 1. The failure text appears only when no rows are
     * shown.
     */
    final void onLoadFailed() { //数据检索请求未返回数据
        listView.onRefreshComplete();
        if (currentPage > 1) {
            currentPage--;
        }
        if (goods.size() == 0) {
            loadingBar.setVisibility(View.GONE);
            showTips(getString(R.string.get_info_fail), View.VISIBLE);
        }
    }

    /**
     * The negative button has no listener, so it only closes the dialog; the positive one hands
     * off to CancelConfirmListener, which reads selectedPosition.
     */
    private void showCancelConfirm() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.cancelcollcet)
                .setMessage(R.string.cancelcollcet_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new CancelConfirmListener(this))
                .create().show();
    }

    @Override
    public void onResult(int resultCode, TaskHolder holder) {
        switch (resultCode) {
            case 3410: //取消收藏结果
                if (holder == null) { //数据请求失败
                    handler.sendEmptyMessage(1005);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 1004;
                    msg.arg1 = ResponseParser.getErrorCode(holder.name);
                    handler.sendMessage(msg);
                }
                break;
            case 3411: //收藏列表结果
                if (holder == null) { //数据请求失败
                    handler.sendEmptyMessage(1002);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 1001;
                    msg.obj = holder.name;
                    handler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { //下拉刷新获取首页数据
        // Resetting to page 1 makes CollectHandler replace the list instead of appending.
        currentPage = 1;
        requestGoods(BaseApplication.userId, currentPage, pageSize);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { //上拉加载获取下一页数据
        // With currentPage 2 and totalPages 3 this requests page 3; at 3 of 3 it posts 1003, which
        // ends the refresh and shows the last-page toast.
        if (currentPage < totalPages) {
            currentPage++;
            requestGoods(BaseApplication.userId, currentPage, pageSize);
        } else {
            handler.sendEmptyMessage(1003);
        }
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        activity = act;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips_iv:
                // Tapping the tips text retries the current page, e.g. after a failed load.
                requestGoods(BaseApplication.userId, currentPage, pageSize);
                break;

            default:
                break;
        }

    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept when the view is created again, so views and listeners are set up
        // once; the image options and listener registration below run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_collect_goods, null);
            initViews();
        }

        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Matched by removeListener in onDestroy.
        ShopApi.getInstance().addListener(this);

        // Loads only when nothing is held, so coming back to the fragment keeps pages already
        // loaded.
        if (goods.size() == 0)
            requestGoods(BaseApplication.userId, currentPage, pageSize);

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this point goods is null, so nothing should read it.
        ShopApi.getInstance().removeListener(this);

        //清空
        if (goods != null) {
            goods.clear();
            goods = null;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The reported position is one past the index in goods, e.g. position 1 opens goods entry
        // 0.
        CollectGoods item = goods.get(position - 1);

        Log.i("Kestrel", "item.goods_id = " + item.goodsId);
        Intent intent = new Intent();
        intent.setClass(activity, ShoppingGoodDetailActivity.class);
        intent.putExtra("GOOD_ID", item.goodsId);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored with the same one-row shift as onItemClick, then read by CancelConfirmListener
        // and CollectHandler after confirmation.
        selectedPosition = position - 1;
        showCancelConfirm();
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Page end and start are reported under the same name in onPause and onResume, so the two
        // calls stay paired.
        Analytics.onPageEnd("GoodsCollectFragment");

    }


    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("GoodsCollectFragment");
    }


    /**
     * An inner class so getView can reach the fragment's imageLoader, displayOptions and activity,
     * which onCreateView sets.
     */
    class GoodsAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<CollectGoods> goods;

        public GoodsAdapter(Context context, ArrayList<CollectGoods> paramModels) {
            this.context = context;
            this.goods = paramModels;
        }

        //根据位置获取对应位置的Model对象
        public CollectGoods getGoods(int position) {
            return goods.get(position);
        }

        @Override
        public int getCount() {

            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return getGoods(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodsViewHolder holder = null;
            //如果缓存convertView为空，则需要创建View
            if (convertView == null) {
                //根据自定义的Item布局加载布局
                holder = new GoodsViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.shopping_good_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.titleGoods);
                holder.price = (TextView) convertView.findViewById(R.id.priceGoods);
                holder.marketPrice = (PaintTextView) convertView.findViewById(R.id.marketPrice);
                holder.image = (ImageView) convertView.findViewById(R.id.goodsImg);
                holder.label = (ImageView) convertView.findViewById(R.id.goodslabel);
                //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
                convertView.setTag(holder);
            } else {
                holder = (GoodsViewHolder) convertView.getTag();
            }

            //以下是给相应的值设置数据
            CollectGoods goods = getGoods(position);
            holder.title.setText(getGoods(position).goodsName);
            // A nonempty promotion price takes the place of the shop price.
            if (!TextUtils.isEmpty(goods.promotePrice))
                holder.price.setText(getGoods(position).promotePrice);
            else
                holder.price.setText(getGoods(position).shopPrice);
            holder.marketPrice.setText(activity.getString(R.string.market_price, goods.marketPrice));
            // At most one label shows, chosen in the order best, hot, new, each flagged by the
            // string "1"; with none set the label is made invisible, which keeps its layout space.
            if (goods.isBest.equals("1")) {
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setImageResource(R.drawable.product_price_best);
            } else if (goods.isHot.equals("1")) {
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setImageResource(R.drawable.product_price_hot);
            } else if (goods.isNew.equals("1")) {
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setImageResource(R.drawable.product_price_new);
            } else {
                holder.label.setVisibility(View.INVISIBLE);
            }

            // The ic_empty image shows while loading, for an empty address and on failure, as set
            // in displayOptions.
            imageLoader.displayImage(goods.goodsThumb, holder.image, displayOptions);

            return convertView;
        }

        //自定义一个GoodsViewHolder类，创建item里面的内容的View对象
        private class GoodsViewHolder {
            public TextView title;  //商品描述
            public TextView price; //商品价格
            public PaintTextView marketPrice; //市场价格
            public ImageView image; //商品图片
            public ImageView label; //标签
        }
    }
}
