/*
 * Lets the user pick a quantity and one value per spec for a single goods item passed in through
 * the intent, then submits it to the cart. Choices made in each spec's CheckboxGroup set the
 * selected flags on goodDetail, reprice the item and start a stock check for that combination. The
 * confirm button requires every spec to be chosen before it starts the add-to-cart task.
 * Background results reach onResult, which only packs them into Messages; CartHandler then updates
 * views, stock and buttons on the thread that created the activity. The action extra switches
 * between plain add and buy-now, which opens the cart after a successful add.
 */
package ideal.pet.shopping.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.CartApi;
import com.welvaNex.ShopApi;
import com.welvaNex.model2.GoodDetail;
import com.welvaNex.model2.GoodSpec;
import com.welvaNex.parser.ResponseParser;
import com.welvaNex.parser.ShopConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.shopping.CheckboxGroup;
import ideal.view.PaintTextView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected flags on goodDetail.specs values are the shared state here: onItemSelected writes
 * them, and getSelectedSpecs and the price calculation read them.
 */
public class Add2ShoppingCartActivity extends DialogActivity implements View.OnClickListener, ResultCallback,
        CheckboxGroup.OnItemSelectedChangeListener {
    GoodDetail goodDetail;
    TextView reduceNumView;
    AppCompatEditText numEdit;
    /**
     * Upper bound for the plus button. It starts from goodsNumber and is replaced by the per-spec
     * stock from each stock-check reply, so it stays 0 if neither parses.
     */
    int stockNum = 0;
    private TextView addNumView;
    private LinearLayout attrLayout;
    private PaintTextView fullPriceText;
    private TextView priceText;
    private TextView goodsTitle;
    private TextView stockText;
    private ImageView goodsImage;
    private DisplayImageOptions imageOptions;
    private Button bottomButton;
    private AlertDialog loadingDialog;
    private TextView titleText;
    /**
     * Created when the activity is constructed, so its messages are handled on the main thread
     * even though onResult may be called from elsewhere.
     */
    private CartHandler handler = new CartHandler(this);

    /**
     * Builds a bracketed, comma-separated list of the selected value ids across all specs; for
     * example, selected ids 12 and 30 give "[12,30]". It returns null when nothing is selected or,
     * with checkAll, when some spec has no selected value.
     */
    private String getSelectedSpecs(boolean checkAll) {
        String specs = null;
        for (GoodSpec spec : goodDetail.specs) {
            int j = spec.values.size();
            boolean hasSelected = false;
            for (int i = 0; i < j; i++) {
                GoodSpec.SpecValue specValue = spec.values.get(i);
                if (specValue.selected) {
                    if (specs == null)
                        specs = "[";
                    specs += specValue.id + ",";
                    hasSelected = true;
                }
                // The check runs after the last value of a spec has been looked at, so a selection
                // on the last value still counts. A spec with no values is never checked because
                // the inner loop does not run.
                if (checkAll && !hasSelected && i == j - 1) {
                    //提示用户没有选择规格
                    String message = getString(R.string.good_spec_empty, spec.name);
                    showAlert(message);
                    return null;
                }
            }
        }
        // Drops the trailing comma left by the loop before closing the bracket: "[12,30," becomes
        // "[12,30]".
        if (specs != null && !TextUtils.isEmpty(specs)) {
            specs = specs.substring(0, specs.length() - 1) + "]";
        }
        return specs;
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.toolbar_title);
        goodsImage = (ImageView) findViewById(R.id.goodsImg);
        goodsTitle = (TextView) findViewById(R.id.goodstitle);
        priceText = (TextView) findViewById(R.id.price);
        fullPriceText = (PaintTextView) findViewById(R.id.full_price);
        stockText = (TextView) findViewById(R.id.stock);
        reduceNumView = (TextView) findViewById(R.id.cart_single_product_num_reduce);
        addNumView = (TextView) findViewById(R.id.cart_single_product_num_add);
        numEdit = (AppCompatEditText) findViewById(R.id.cart_single_product_et_num);
        numEdit.setText("1");
        numEdit.addTextChangedListener(new AddToCartTextWatcher(this));
        numEdit.setOnClickListener(this);
        bottomButton = (Button) findViewById(R.id.bottombtn);
        bottomButton.setOnClickListener(this);
        reduceNumView.setOnClickListener(this);
        reduceNumView.setEnabled(false);
        addNumView.setOnClickListener(this);
        attrLayout = (LinearLayout) findViewById(R.id.good_attr_layout);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the progress dialog first; CartHandler hides it when any result message arrives.
     */
    private void addToCart(String id, int num, String specs) {
        showProgress();
        TaskExecutor.execute(new AddToCartRunnable(this, id, num, specs));
    }

    /**
     * Only the spec list reaches the stock-check task; the progress dialog is hidden again by
     * CartHandler.
     */
    private void addSpecsToCart(String id, String specs) {
        showProgress();
        TaskExecutor.execute(new InventoryCheckTask(this, specs));
    }

    /**
     * Does nothing until onCreate has created loadingDialog.
     */
    private void showProgress() {
        if (loadingDialog != null) {
            loadingDialog.show();
            // The dialog is shown before its window content is replaced, so the progress layout
            // goes into a window that already exists.
            Window window = loadingDialog.getWindow();
            window.setContentView(R.layout.dialog_progress);
            TextView progressText = (TextView) window
                    .findViewById(R.id.dialog_content);
            progressText.setText(getString(R.string.handleing));
        }
    }

    private void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Fills the views from goodDetail and adds one attribute row per spec. It needs initViews and
     * imageOptions to be set up first.
     */
    private void bindGoodInfo() {
        ImageLoader.getInstance().displayImage(goodDetail.goodsThumb, goodsImage, imageOptions);
        goodsTitle.setText(goodDetail.goodsName);
        fullPriceText.setText(goodDetail.marketPrice);

        // An unparsable promote price counts as 0. For example, isPromote "1" with promotePrice
        // "0" still shows shopPrice.
        float promotePrice = 0;
        try {
            promotePrice = Float.valueOf(goodDetail.promotePrice);
        } catch (Exception ignored) {
        }

        if (goodDetail.isPromote.equals("1") && promotePrice > 0) {
            priceText.setText(goodDetail.promotePrice);
        } else {
            priceText.setText(goodDetail.shopPrice);
        }
        stockText.setText(getString(R.string.good_stoke, goodDetail.goodsNumber));

        // When goodsNumber does not parse, the buttons keep the state initViews gave them.
        try {
            if (Integer.valueOf(goodDetail.goodsNumber) > 0) {

                bottomButton.setClickable(true);
            } else {
                bottomButton.setClickable(false);
                reduceNumView.setEnabled(false);
                addNumView.setEnabled(false);
                bottomButton.setText(R.string.oos);
            }
        } catch (Exception e) {
        }

        int size = goodDetail.specs.size();

        for (int i = 0; i < size; i++) {
            GoodSpec specItem = goodDetail.specs.get(i);
            Log.d("Ivanwu", "#####Good_SpecItem###############");
            LinearLayout attrLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_good_attr, null);

            TextView attrName = (TextView) attrLayout.findViewById(R.id.attr_name);
            attrName.setText(specItem.name);

            CheckboxGroup atrValues = (CheckboxGroup) attrLayout.findViewById(R.id.checkboxgroup);
            // The spec index is stored as the group's tag so onItemSelected can find which spec a
            // selection belongs to.
            atrValues.setTag(i);
            atrValues.setOnItemSelectedChangeListener(this);
            atrValues.setData(specItem.values);

            this.attrLayout.addView(attrLayout);
        }

    }

    private void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, null).show();
    }

    @Override
    public void onResult(int requestCode, TaskHolder result) {
        // Turns raw replies into messages for CartHandler instead of touching views here.
        switch (requestCode) {
            case 3201: {
                Message message = handler.obtainMessage();
                message.what = 0x3e9;
                // 0x3e7 marks a missing reply or unreadable JSON. Any nonzero arg1 is looked up in
                // ShopConstants.errorMessages by the handler.
                if (result == null) {
                    message.arg1 = 0x3e7;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result.name);
                        message.arg1 = jsonObject.getInt("error");
                        // Both the top-level error and content.error must be 0 before the cart
                        // summary is parsed into obj; otherwise obj stays null and arg1 holds the
                        // first nonzero code.
                        if (message.arg1 == 0) {
                            JSONObject contentObject = jsonObject.getJSONObject("content");
                            message.arg1 = contentObject.getInt("error");
                            if (message.arg1 == 0) {
                                message.obj = ResponseParser.parseCartSummary(result.name);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        message.arg1 = 0x3e7;
                    }
                }
                handler.sendMessage(message);
            }
            break;
            case 3413: {
                // A missing or empty reply becomes the stock-failure message 0x3eb; otherwise the
                // raw JSON text is passed on as 0x3ea.
                if (result == null || TextUtils.isEmpty(result.name)) {
                    handler.sendEmptyMessage(0x3eb);
                } else {
                    Message message = handler.obtainMessage(0x3ea);
                    message.obj = result.name;
                    handler.sendMessage(message);
                }
            }
            break;
        }
    }

    @Override
    public void onItemSelected(View parent, int opt, ArrayList<Integer> selectedIndexList) {
        if (selectedIndexList.size() == 0) {
            return;
        }

        int realPosition = (Integer) parent.getTag();
        GoodSpec specItem = goodDetail.specs.get(realPosition);
        // For opt 1 the value at the first reported index becomes the only selected value in that
        // spec; any other opt leaves the flags unchanged.
        if (opt == 1) {
            if (selectedIndexList.size() > 0) {
                GoodSpec.SpecValue value = specItem.values.get(selectedIndexList.get(0));
                value.selected = true;

                for (int j = 0; j < specItem.values.size(); j++) {
                    GoodSpec.SpecValue otherValue = specItem.values.get(j);
                    if (j == selectedIndexList.get(0)) {
                        otherValue.selected = true;
                    } else {
                        otherValue.selected = false;
                    }
                }
            }
        }

        // The base price is the promote price when isPromote is "1" and that price is above 0;
        // otherwise it is shopPrice.
        float fullPrice = 0;
        try {
            fullPrice = Float.valueOf(goodDetail.promotePrice);
        } catch (Exception ignored) {
        }

        if (!goodDetail.isPromote.equals("1") || !(fullPrice > 0)) {
            fullPrice = Float.valueOf(goodDetail.shopPrice);
        }

        // Adds the extra price of every selected value across all specs. For example, shopPrice
        // "20" with selected values priced "5" and "" shows "25.00".
        for (GoodSpec item : goodDetail.specs) {
            int size = item.values.size();

            for (int j = 0; j < size; j++) {
                GoodSpec.SpecValue specValue = item.values.get(j);
                if (specValue.selected && !TextUtils.isEmpty(specValue.price)) {
                    fullPrice += Float.valueOf(specValue.price);
                }
            }
        }

        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        priceText.setText(decimalFormat.format(fullPrice));

        // Partial selections are allowed here (checkAll false), so stock is checked even before
        // every spec is chosen.
        String specs = getSelectedSpecs(false);

        if (specs == null || TextUtils.isEmpty(specs)) {

            return;
        } else {
            addSpecsToCart(goodDetail.goodsId, specs);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottombtn: {
                String numStr = numEdit.getText().toString();

                // An empty field shows a toast and sends nothing.
                if (!TextUtils.isEmpty(numStr)) {
                    int num = Integer.parseInt(numStr);

                    if (!goodDetail.specs.isEmpty()) {
                        // getSelectedSpecs shows its own alert and returns null when a spec is
                        // unchosen, so no request is sent in that case.
                        String specs = getSelectedSpecs(true);
                        if (specs != null) {
                            addToCart(goodDetail.goodsId, num, specs);
                        }
                    } else {
                        addToCart(goodDetail.goodsId, num, null);
                    }
                    // The event is recorded for any non-empty quantity, including when the spec
                    // check stops the request.
                    Analytics.onEvent(this, "add2cartcomfirm");
                } else {
                    Toast.makeText(this, R.string.edit_num_empty_error, Toast.LENGTH_SHORT).show();
                }

            }
            break;
            case R.id.cart_single_product_num_reduce: {
                String numStr = numEdit.getText().toString();

                if (!TextUtils.isEmpty(numStr)) {
                    // The minus button stays enabled only while the new value is above 1; for
                    // example, 2 becomes 1 and disables it.
                    int num = Integer.parseInt(numStr) - 1;
                    numEdit.setText(String.valueOf(num));
                    if (num > 1) {
                        reduceNumView.setEnabled(true);
                    } else {
                        reduceNumView.setEnabled(false);
                    }
                } else {
                    Toast.makeText(this, R.string.edit_num_empty_error, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // Capped at the stock of the chosen spec (stockNum). An empty field resets to 1 and
            // disables minus.
            case R.id.cart_single_product_num_add: {
                String numStr = numEdit.getText().toString();

                if (!TextUtils.isEmpty(numStr)) {
                    int num = Integer.parseInt(numStr) + 1;
                    // With stockNum 3 and the field at "3", num becomes 4 and is capped back to 3.
                    if (num > stockNum) {
                        num = stockNum;
                    }
                    numEdit.setText(String.valueOf(num));
                    if (num > 1) {
                        reduceNumView.setEnabled(true);
                    } else {
                        reduceNumView.setEnabled(false);
                    }

                } else {
                    numEdit.setText("1");
                    reduceNumView.setEnabled(false);
                }
            }
            break;
        }
    }

    /**
     * Intent extra compared with "buy": it sets the title and button text in onCreate and decides
     * in CartHandler whether to open the cart after success.
     */
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_gooditem_cart);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Registers for task results so onResult is called; onDestroy unregisters from both.
        CartApi.getInstance(this).addListener(this);
        ShopApi.getInstance().addListener(this);

        // Must exist before any showProgress call, since showProgress and hideProgress do nothing
        // while it is null.
        loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.setCanceledOnTouchOutside(false);

        goodDetail = (GoodDetail) getIntent().getSerializableExtra("GoodDetial");

        // Sets the initial cap for the plus button; if parsing fails it stays 0.
        try {
            stockNum = Integer.parseInt(goodDetail.goodsNumber);
        } catch (Exception ignored) {
        }

        initViews();

        action = getIntent().getStringExtra("action");

        if (goodDetail == null) return;

        if (action.equals("buy")) {
            titleText.setText(R.string.buy_now);
            bottomButton.setText(R.string.comfirm_buy);
        } else {
            titleText.setText(R.string.add_cart);
        }

        // Built before bindGoodInfo, which passes these options to the image loader.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.main_menwoo_bg)
                .showImageForEmptyUri(R.drawable.main_menwoo_bg)
                .showImageOnFail(R.drawable.main_menwoo_bg)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        bindGoodInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CartApi.getInstance(this).removeListener(this);
        ShopApi.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);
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

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive. Each message first hides the progress dialog.
     */
    private static class CartHandler extends Handler {

        private final WeakReference<Add2ShoppingCartActivity> activityRef;

        public CartHandler(Add2ShoppingCartActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) return;

            activityRef.get().hideProgress();
            switch (msg.what) {
                case 0x3e9: {
                    int res = msg.arg1;
                    if (res == 0) {
                        activityRef.get().showToast(activityRef.get().getString(R.string.add_cart_succ));

                        // Slots 2 and 3 get the first two entries of the parsed cart summary; the
                        // other slots stay null.
                        String[] cartInfo = (String[]) msg.obj;
                        if (cartInfo != null) {
                            String[] attributes = new String[4];
                            attributes[2] = cartInfo[0];
                            attributes[3] = cartInfo[1];
                            CartApi.getInstance(activityRef.get()).applyAttributes(attributes);
                        }
                        // In buy mode the cart screen is opened. The activity finishes after any
                        // successful add.
                        if (!activityRef.get().action.equals("buy")) {
                            activityRef.get().showToast(activityRef.get().getString(R.string.add_cart_succ));
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(activityRef.get(), ShoppingCartActivity.class);
                            activityRef.get().startActivity(intent);
                        }
                        activityRef.get().finish();

                    } else {
                        // Nonzero codes, including 0x3e7 from onResult, are shown through the
                        // errorMessages lookup.
                        String message = ShopConstants.errorMessages.get(res);
                        activityRef.get().showToast(message);
                    }
                }
                break;
                case 0x3ea: {
                    String response = (String) msg.obj;
                    if (response != null && !TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            JSONObject contentObject = jsonObject.getJSONObject("content");
                            // content.product_num is the stock for the chosen spec combination. It
                            // replaces both the stock label and stockNum, so it becomes the new
                            // cap for the plus button.
                            String total = contentObject.getString("product_num");
                            activityRef.get().stockText.setText(activityRef.get().getString(R.string.good_stoke, total));
                            activityRef.get().stockNum = Integer.parseInt(total);
                            if (Integer.valueOf(activityRef.get().stockNum) > 0) {
                                activityRef.get().bottomButton.setClickable(true);
                                String numStr = activityRef.get().numEdit.getText().toString();
                                // Minus is enabled only when the current field holds digits and a
                                // value above 1.
                                activityRef.get().reduceNumView.setEnabled(!TextUtils.isEmpty(numStr)
                                        && TextUtils.isDigitsOnly(numStr) && Integer.parseInt(numStr) > 1);
                                activityRef.get().addNumView.setEnabled(true);
                                activityRef.get().bottomButton.setText(R.string.comfirm_add);
                            } else {
                                activityRef.get().bottomButton.setClickable(false);
                                activityRef.get().reduceNumView.setEnabled(false);
                                activityRef.get().addNumView.setEnabled(false);
                                activityRef.get().bottomButton.setText(R.string.oos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse failure becomes the same stock-failure toast as an empty
                            // reply.
                            sendEmptyMessage(0x3eb);
                        }
                    } else {
                        sendEmptyMessage(0x3eb);
                    }
                }
                break;
                case 0x3eb:
                    activityRef.get().showToast(activityRef.get().getString(R.string.get_store_fail));
                    break;
            }
        }
    }
}
