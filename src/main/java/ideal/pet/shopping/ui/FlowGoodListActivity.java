/*
 * Shows a list of ordered goods: taken from the GOODS_LIST extra or, for type 2 without a list,
 * loaded by order_id in the background. Load results (3307) and comment-submission results (3408)
 * arrive through onResult and are handed to GoodListHandler as messages, which fills the adapter
 * or marks a good as commented. On back or up the current list is returned as the activity result
 * so the caller sees updated commented flags. Listeners are removed in onPause and added again in
 * onResume.
 */
package ideal.pet.shopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.OrderApi;
import com.welvaNex.ShopApi;
import com.welvaNex.model2.CartGoods;
import com.welvaNex.parser.OrderJsonParser;
import com.welvaNex.parser.ResponseParser;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.shopping.OrderGoodsAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowGoodListActivity extends DialogActivity implements AdapterView.OnItemClickListener, ResultCallback {

    /**
     * Shared between the adapter, the click handler and the result intent; GoodListHandler
     * replaces it when a load finishes.
     */
    ArrayList<CartGoods> goodsList = new ArrayList<>();
    private ListView goodsListView;
    private OrderGoodsAdapter goodsAdapter;
    private ProgressBar loadingBar;
    private GoodListHandler handler = new GoodListHandler(this);

    /**
     * Creates a new adapter for the list each time and hides the loading bar.
     */
    private void showGoods(int type, ArrayList<CartGoods> goodsList) {
        goodsAdapter = new OrderGoodsAdapter(this, goodsList, 2, type);
        goodsListView.setAdapter(goodsAdapter);
        loadingBar.setVisibility(View.GONE);
    }

    private void loadOrderGoods(String id) {
        TaskExecutor.execute(new OrderGoodsLoadTask(this, id));
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(int requestCode, TaskHolder result) {
        switch (requestCode) {
            case 3307: {
                // Entries of content.list that OrderJsonParser cannot turn into a CartGoods are
                // dropped. A JSON failure posts nothing, so the loading bar stays visible.
                if (result != null && !TextUtils.isEmpty(result.name)) {
                    try {
                        JSONObject mainObject = new JSONObject(result.name);
                        JSONArray array = mainObject.getJSONObject("content").getJSONArray("list");
                        ArrayList<CartGoods> goodList = new ArrayList<>();
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            String productEntityStr = array.getString(i);
                            CartGoods cartGoods = OrderJsonParser.parseCartGoods(productEntityStr);

                            if (cartGoods != null) {
                                goodList.add(cartGoods);
                            }
                        }
                        Message msg = handler.obtainMessage(0x1776);
                        msg.obj = goodList;
                        handler.sendMessage(msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case 3408: {
                // The result is forwarded as is, even when null; the handler shows the failure
                // toast in that case.
                Message msg = handler.obtainMessage(0x1775);
                msg.obj = result;
                handler.sendMessage(msg);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the list, including any commented flags changed here, under the same GOODS_LIST
        // key it was passed in with.
        Intent i = new Intent();
        i.putExtra("GOODS_LIST", goodsList);
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_good_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }

        ShopApi.getInstance().addListener(this);
        OrderApi.getInstance(this).addListener(this);

        Intent intent = getIntent();
        // Type defaults to 3; only type 2 without a list triggers loading by order id.
        int type = intent.getIntExtra("TYPE", 3);
        goodsListView = (ListView) findViewById(R.id.goods_list);
        goodsListView.setOnItemClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);

        goodsList = (ArrayList<CartGoods>) getIntent().getSerializableExtra("GOODS_LIST");

        // A missing order_id leaves the loading bar visible with nothing loaded.
        if (goodsList == null && type == 2) {
            loadingBar.setVisibility(View.VISIBLE);
            String orderId = getIntent().getStringExtra("order_id");
            if (orderId != null)
                loadOrderGoods(orderId);
        } else {
            showGoods(type, goodsList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending handler messages are removed as well, so a late message cannot use the cleared
        // list.
        if (goodsList != null) {
            goodsList.clear();
            goodsList = null;
        }

        if (goodsAdapter != null) {
            goodsAdapter = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CartGoods cartGoods = goodsList.get(position);
        Intent intent = new Intent();
        intent.setClass(this, ShoppingGoodDetailActivity.class);
        // The goods id is sent as a string under GOOD_ID.
        intent.putExtra("GOOD_ID", "" + cartGoods.goodsId);

        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns the same result as onBackPressed before finishing.
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent();
            i.putExtra("GOODS_LIST", goodsList);
            setResult(RESULT_OK, i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both listeners are removed here. onResume adds both back.
        ShopApi.getInstance().removeListener(this);
        OrderApi.getInstance(this).removeListener(this);
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShopApi.getInstance().addListener(this);
        OrderApi.getInstance(this).addListener(this);
        Analytics.onResume(this);
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive;
     * each message is ignored once the activity is gone.
     */
    private static class GoodListHandler extends Handler {

        private final WeakReference<FlowGoodListActivity> activityRef;

        public GoodListHandler(FlowGoodListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityRef.get() == null) return;

            switch (msg.what) {
                case 0x1776: {
                    ArrayList<CartGoods> goodList = (ArrayList<CartGoods>) msg.obj;
                    if (goodList != null) {
                        // The loaded list replaces goodsList so clicks and the returned result use
                        // the same list as the adapter.
                        activityRef.get().goodsList = goodList;
                        activityRef.get().showGoods(2, goodList);
                    }
                }
                break;
                case 0x1775: {
                    TaskHolder result = (TaskHolder) msg.obj;
                    // The adapter's progress indicator is hidden for every comment result, success
                    // or not.
                    if (activityRef.get().goodsAdapter != null) {
                        activityRef.get().goodsAdapter.hideProgress();
                    }
                    if (result == null) {
                        activityRef.get().showToast(activityRef.get().getString(R.string.commit_comment_fial));
                        return;
                    }
                    int error = ResponseParser.getErrorCode(result.name);
                    if (error == 0) {
                        activityRef.get().showToast(activityRef.get().getString(R.string.commit_comment_succ));
                        if (activityRef.get().goodsAdapter != null) {
                            // The adapter's selected position indexes goodsList, since the adapter
                            // was built from that same list; that entry is marked as commented and
                            // the list is redrawn.
                            int position = activityRef.get().goodsAdapter.getSelectedPosition();
                            activityRef.get().goodsList.get(position).commented = 1;
                            activityRef.get().goodsAdapter.notifyDataSetChanged();
                        }

                    } else {
                        activityRef.get().showToast(activityRef.get().getString(R.string.commit_comment_fial));
                    }
                }
                break;
            }
        }
    }
}
