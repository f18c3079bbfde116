/*
 * Shows one lost-pet post received as a serialized PetLose extra: the poster's avatar and name,
 * the post time, the pet's name, variety, sex with age, where and when it was lost, a description,
 * and a pager of its photos. Viewers other than the poster get follow and chat controls, while the
 * poster gets a delete menu item behind a confirm dialog. Server replies come into onResult keyed
 * by request id. onResult turns each reply into a numbered message for ActivityHandler, so every
 * view update runs on the thread that created the handler in onCreate. A successful delete returns
 * result code 1007 with list_id to the caller and closes the screen.
 */
package ideal.pet.petService;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.api.AppUtil;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.api.TaskHolder;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.model2.BlogItem;
import ideal.pet.petService.api.PetLose;
import ideal.pet.petService.list.PicPagerAdapter;
import ideal.util.Logger;
import ideal.util.ToastHelper;
import ideal.view.CircleImageView;
import ideal.view.PageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 失踪详情
 */
public class PetLoseDetailActivity extends BasePetServiceActivity {

    /**
     * The post being shown, read from the "pet_lose_item" extra in onCreate. If that extra is
     * missing it stays null, onCreate fills no views, and the delete menu item is hidden.
     */
    PetLose item;

    private CircleImageView avatarView;
    private TextView userNameView;
    private TextView timeView;
    private TextView petNameView;
    private TextView varietiesView;
    private TextView sexAgeView;
    private TextView loseAddressView;
    private TextView loseTimeView;
    private TextView detailView;

    private Button concernButton;
    private TextView chatButton;

    /**
     * Position of this post in the caller's list, read from the "list_id" extra (0 when absent).
     * After a delete it is sent back with result code 1007 so the caller can locate the row.
     */
    private int listId;

    private PageIndicator indicator;
    private ViewPager pager;
    private PicPagerAdapter adapter;
    /**
     * Created in onCreate before any request is sent, so onResult always has a handler to post to.
     */
    private ActivityHandler handler;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_pet_lose_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Views must be bound before the post's data is written into them below.
        initViews();

        handler = new ActivityHandler(this);
        item = (PetLose) getIntent().getSerializableExtra("pet_lose_item");
        listId = getIntent().getIntExtra("list_id", 0);
        if (item != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // The avatar path from the post is appended to a fixed server base. The default avatar
            // shows while loading, for an empty path and on failure, and only the disk cache is
            // used.
            ImageLoader.getInstance().displayImage("http://api.sample.example/pethouse" + item.avatar, avatarView, options);
            userNameView.setText(AppUtil.maskPhone(item.userName));
            timeView.setText(DateTimeUtils.formatDate(this, item.time));
            petNameView.setText(item.petName);
            varietiesView.setText(item.variety);
            // Sex code 1 selects one suffix; every other value, including 0 or an unknown code,
            // selects the other.
            if(item.sex == 1){
                sexAgeView.setText(DateTimeUtils.formatAge(this, item.age) + " GG");
            }else{
                sexAgeView.setText(DateTimeUtils.formatAge(this, item.age) + " MM");
            }

            loseAddressView.setText(item.loseAddress);
            loseTimeView.setText(item.loseTime);
            detailView.setText(item.detail);

            // Photo names are built from picId and an index: picId "abc" with imageCount 3 gives
            // abc_0.jpg, abc_1.jpg and abc_2.jpg. An imageCount of 0 or less leaves the list
            // empty.
            List<String> data = new ArrayList<>();
            for (int i = 0; i < item.imageCount; i++) {
                data.add(item.picId + "_" + i + ".jpg");
            }
            // The adapter is created only once, so it keeps the list built on the first pass.
            if (adapter == null) {
                adapter = new PicPagerAdapter(this, data);
            }
            pager.setAdapter(adapter);
            indicator.setViewPager(pager);


            // Poster and viewer ids are compared ignoring case. A different viewer sees follow and
            // chat plus a progress indicator, which stays until a handler message dismisses it;
            // the poster sees neither control.
            if(!BaseApplication.getCurrentUser().getUserId().equalsIgnoreCase(item.userId)) {
                concernButton.setVisibility(View.VISIBLE);
                chatButton.setVisibility(View.VISIBLE);

                // 请求用户是否关注该动物的状态
                showProgress("", true);
            }else{
                concernButton.setVisibility(View.GONE);
                chatButton.setVisibility(View.GONE);
            }
            // Runs for both the poster and other viewers, passing the viewer id, poster id, post
            // id and loseAction.
            submitPet(BaseApplication.getCurrentUser().getUserId(), item.userId, item.id, loseAction);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_pet_service_detial, menu);
        // Delete is hidden and disabled unless the post's user id matches BaseApplication.userId,
        // ignoring case. With no post it is always hidden.
        if(item == null || !item.userId.equalsIgnoreCase(BaseApplication.userId)){
            MenuItem deleteItem = menu.findItem(R.id.menu_pet_service_delete);
            deleteItem.setEnabled(false);
            deleteItem.setVisible(false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discards queued result messages so they are not applied to a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item is handled here. Every item, delete included, is then passed to the
        // superclass.
        if(item.getItemId() == R.id.menu_pet_service_delete){
            showConfirmDialog(getString(R.string.dialog_delete_pet_lose));
        }
        return super.onOptionsItemSelected(item);
    }

    private void showConfirmDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(msg)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Progress is shown before the delete is dispatched; handler messages 1004
                        // and 1005 dismiss it.
                        showProgress("", false);
                        // Uses the activity's own post, so the item deleted is the one on screen.
                        dispatchAction(item.id, loseAction);
                    }
                })
                .setCancelable(true).create().show();
    }

    private void initViews() {
        avatarView = (CircleImageView) findViewById(R.id.img_user_avatar);
        userNameView = (TextView) findViewById(R.id.txt_user_name);
        timeView = (TextView) findViewById(R.id.txt_time);
        petNameView = (TextView) findViewById(R.id.txt_pet_name);
        varietiesView = (TextView) findViewById(R.id.txt_pet_varieties);
        sexAgeView = (TextView) findViewById(R.id.txt_pet_sex_age);
        loseAddressView = (TextView) findViewById(R.id.txt_pet_lose_address);
        loseTimeView = (TextView) findViewById(R.id.txt_pet_lose_time);
        detailView = (TextView) findViewById(R.id.txt_pet_detail);

        concernButton = (Button) findViewById(R.id.btn_concern);
        chatButton = (TextView) findViewById(R.id.txt_chat);

        indicator = (PageIndicator) findViewById(R.id.indicator);
        indicator.setFocusDot(R.drawable.dot_focus);
        indicator.setNormalDot(R.drawable.dot_normal);

        pager = (ViewPager) findViewById(R.id.pager);

        // Pager height is four fifths of the screen width. Multiplying before dividing keeps
        // integer math from collapsing 4/5 to 0: a 1080 px width gives 1080*4/5 = 864 px.
        pager.getLayoutParams().height = AppUtil.getScreenWidth(this) * 4 / 5;
        // The activity itself is the click listener, and onClick branches on the view id.
        avatarView.setOnClickListener(this);
        concernButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
    }

    @Override
    public void onResult(int id, final TaskHolder result) {
        // Only parses the reply and posts a message code; all view changes happen in
        // ActivityHandler.
        switch (id) {
            case 255: // concern request
                // A null reply, a non-zero errorcode and unparsable JSON are all treated as a
                // failed follow and produce message 1003.
                if(result == null){
                    handler.sendEmptyMessage(1003);
                }else{
                    try {
                        JSONObject json = new JSONObject(result.name);
                        // errorcode is compared as the text "0", ignoring case.
                        if(json.getString("errorcode").equalsIgnoreCase("0")){
                            handler.sendEmptyMessage(1002);
                        }else{
                            handler.sendEmptyMessage(1003);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1003);
                    }
                }
                break;
            case 1061: // delete request
                // Delete uses the same scheme: 1004 when errorcode is "0", and 1005 for a null
                // reply, any other code or bad JSON.
                if(result == null){
                    handler.sendEmptyMessage(1005);
                }else{
                    try {
                        JSONObject json = new JSONObject(result.name);
                        if(json.getString("errorcode").equalsIgnoreCase("0")){
                            handler.sendEmptyMessage(1004);
                        }else{
                            handler.sendEmptyMessage(1005);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1005);
                    }
                }
                break;
            case 1062: // detail request carrying the concern status
                if(result == null){
                    handler.sendEmptyMessage(1001);
                }else{
                    try {
                        JSONObject json = new JSONObject(result.name);
                        if(json.getString("errorcode").equalsIgnoreCase("0")){
                            // content holds a nested JSON string, so it is parsed a second time to
                            // read is_concern.
                            String jString = json.getString("content");
                            int status = new JSONObject(jString).getInt("is_concern");
                            Message msg = handler.obtainMessage(1000);
                            // The status is boxed into msg.obj as an Integer, and case 1000
                            // unboxes it.
                            msg.obj = status;
                            handler.sendMessage(msg);
                        }else{
                            handler.sendEmptyMessage(1001);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Logger.debug("onClick-");
        switch (v.getId()) {
            // Opens the poster's personal page by copying their id, name and avatar into a new
            // BlogItem, with type passed as the string "3".
            case R.id.img_user_avatar:
                Intent user = new Intent(this, BlogPersonalActivity.class);
                BlogItem bean = new BlogItem();
                bean.userId = item.userId;
                bean.nickname = item.userName;
                bean.avatar = item.avatar;
                user.putExtra("blog_item", bean);
                user.putExtra("type", String.valueOf(3));
                startActivity(user);
                break;
            case R.id.btn_concern:
                // Following requires a session. Logged-out users are sent to login instead, and
                // the button is left unchanged.
                if (SessionManager.getInstance(this).isLoggedIn()) {
                    showProgress(getString(R.string.user_concern_ing), false);
                    // Sends the viewer and poster ids; the outcome arrives as message 1002 or
                    // 1003.
                    submitComment(BaseApplication.getCurrentUser().getUserId(), item.userId);
                } else {
                    startActivity(new Intent(this, UserLoginActivity.class));
                }
                break;
            case R.id.txt_chat:
                if (SessionManager.getInstance(this).isLoggedIn()) {
                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                    intent.putExtra("nick", item.userName);
                    intent.putExtra("avatarSmall", item.avatar);
                    intent.putExtra("userId", item.userId);
                    try{
                        String from = getIntent().getStringExtra("from");
                        // When the "from" extra equals "from_chatactivity_adapter", ignoring case,
                        // this screen closes itself before the chat opens. If the extra is absent,
                        // the call on null throws, the exception is caught, and the chat still
                        // opens.
                        if(from.equalsIgnoreCase("from_chatactivity_adapter")){
                            finish();
                        }
                    }catch (Exception e){
                        //do nothing
                    }
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, UserLoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive.
     * Each branch reads the activity through the reference after the null check.
     */
    private static class ActivityHandler extends Handler{
        private WeakReference<PetLoseDetailActivity> activityRef;
        private ActivityHandler(PetLoseDetailActivity activity){
            activityRef = new WeakReference<PetLoseDetailActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns early once the activity has been collected, so no message touches a dead
            // instance.
            if(activityRef.get() == null){
                return;
            }
            switch (msg.what){
                case 1000:
                    activityRef.get().dismissProgress();
                    // A status of 1 means already followed: the button shows the followed text and
                    // is disabled. Any other value restores the enabled follow button.
                    int result = (int)msg.obj;
                    if(result == 1){
                        activityRef.get().concernButton.setText(R.string.had_concern);
                        activityRef.get().concernButton.setEnabled(false);
                        activityRef.get().concernButton.setBackgroundResource(R.drawable.btn_pressed);
                    }else{
                        activityRef.get().concernButton.setText(R.string.user_concern);
                        activityRef.get().concernButton.setEnabled(true);
                        activityRef.get().concernButton.setBackgroundResource(R.drawable.btn_selector);
                    }
                    break;
                case 1001:
                    activityRef.get().dismissProgress();
                    break;
                case 1002:
                    activityRef.get().dismissProgress();
                    // Sets the same followed state as a status of 1 in case 1000, and adds a
                    // success toast.
                    activityRef.get().concernButton.setText(R.string.had_concern);
                    activityRef.get().concernButton.setEnabled(false);
                    activityRef.get().concernButton.setBackgroundResource(R.drawable.btn_pressed);
                    ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.user_concern_succ));
                    break;
                case 1003:
                    activityRef.get().dismissProgress();
                    ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.user_concern_fail));
                    break;
                case 1004:
                    // Reuses the launching intent, adds list_id, and returns it with code 1007
                    // before finishing with a slide-out animation.
                    Intent intent = activityRef.get().getIntent();
                    intent.putExtra("list_id", activityRef.get().listId);
                    activityRef.get().setResult(1007, intent);
                    activityRef.get().dismissProgress();
                    ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.deletesucc));
                    activityRef.get().finish();
                    activityRef.get().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                    break;
                case 1005:
                    // A failed delete keeps the screen open; only the toast and the progress
                    // indicator change.
                    ToastHelper.showToast(activityRef.get(), activityRef.get().getString(R.string.deletefail));
                    activityRef.get().dismissProgress();
                    break;
            }
        }
    }
}
