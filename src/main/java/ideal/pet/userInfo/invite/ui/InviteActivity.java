/*
 * Screen that loads the user's invite details and lets them share an invite. onPostCreate queues
 * InviteRequestTask on TaskExecutor behind a progress dialog, and NotificationApi reports back
 * through onResult. onResult passes the raw JSON to InviteHandler, so parsing and view updates
 * happen on the handler's thread. The handler hides the dialog, parses with InviteInfoParser and
 * either fills the views or shows a failure toast. The share button builds share content from the
 * stored inviteInfo, using app resources for blank fields.
 */
package ideal.pet.userInfo.invite.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.AppUtil;
import ideal.pet.api.NotificationApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.share.ShareHelper;
import ideal.pet.userInfo.invite.InviteInfo;
import ideal.pet.userInfo.invite.InviteInfoParser;

import java.lang.ref.WeakReference;

public class InviteActivity extends DialogActivity implements View.OnClickListener, ResultCallback {
    //描述图片
    private ImageView descImage;
    // 描述 简介文字
    private TextView descView;
    //邀请码内容
    private TextView codeView;
    // 点击分享好友
    private Button shareButton;

    /**
     * Set only by showInviteInfo after a successful parse; while it is null, share does nothing.
     */
    InviteInfo inviteInfo = null;
    private AlertDialog progressDialog;
    /**
     * Created while the activity is constructed, so it runs on that thread's Looper; it holds the
     * activity only weakly.
     */
    private InviteHandler handler = new InviteHandler(this);

    private DisplayImageOptions imageOptions;

    /**
     * 初始化界面
     */
    private void initViews() {

        descImage = (ImageView) findViewById(R.id.invite_desc_img);
        // Image height is three fifths of the screen width, e.g. a 1080-pixel-wide screen gives
        // 3240 / 5 = 648 pixels; multiplying first keeps the integer division from losing more.
        descImage.getLayoutParams().height = AppUtil.getScreenWidth(this) * 3 / 5;

        descView = (TextView) findViewById(R.id.invite_desc_tv);
        codeView = (TextView) findViewById(R.id.invite_code_tv);
        // A TextView only scrolls a marquee while selected, so this lets a long code scroll if the
        // layout enables marquee.
        codeView.setSelected(true);
        shareButton = (Button) findViewById(R.id.invite_share_btn);
        shareButton.setOnClickListener(this);
    }

    private void showInviteInfo(InviteInfo inviteInfo) {
        // A null result leaves the views and the stored inviteInfo unchanged.
        if (inviteInfo == null) {
            return;
        }
        this.inviteInfo = inviteInfo;
        descView.setText(this.inviteInfo.desc);
        codeView.setText(this.inviteInfo.inviteCode);
        // imageOptions is built in onCreate, before loading starts in onPostCreate, so it is set
        // whenever a result is shown.
        ImageLoader.getInstance().displayImage(this.inviteInfo.descImage, descImage, imageOptions);
    }


    /**
     * 获取邀请数据
     *
     * @param userId
     */
    private void loadInviteInfo(final String userId) {
        // The dialog is shown before the task is queued; only InviteHandler hides it, once it
        // handles a success or failure message.
        showProgress();
        TaskExecutor.execute(new InviteRequestTask(this, userId));
    }

    private void showProgress() {
        // The dialog is built once and reused; later calls just show it again.
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this).create();
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Content is swapped only after show, because AlertDialog installs its own layout when
        // first shown and would replace a view set earlier.
        progressDialog.show();
        Window window = progressDialog.getWindow();
        window.setContentView(R.layout.dialog_progress);
        TextView content = (TextView) window.findViewById(R.id.dialog_content);
        content.setText(R.string.connect_server);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 好友分享
     */
    private void share() {
        // Nothing is shared until an invite has been loaded and shown.
        if (inviteInfo == null) {
            return;
        }
        ShareHelper shareHelper = new ShareHelper(this);
        String defaultImage = "http://petapp.example/web/images/app_logo.png";
        // Each share field falls back when the server value is empty: the thumbnail to a fixed
        // logo image, the title to app name plus tagline, the summary to a built-in introduction,
        // the link to the download URL resource.
        String image = TextUtils.isEmpty(inviteInfo.shareThumb) ? defaultImage : inviteInfo.shareThumb;
        String name = getString(R.string.app_name) + "——" + getString(R.string.menwoodesc);
        String title = TextUtils.isEmpty(inviteInfo.shareTitle) ? name : inviteInfo.shareTitle;
        String introduction = getString(R.string.mengwo_introduction);
        // In server text every "###" becomes the invite code, e.g. "Use ### to join" with code
        // 123456 gives "Use 123456 to join".
        String Summary = TextUtils.isEmpty(inviteInfo.shareDesc) ? introduction : inviteInfo.shareDesc.replace("###", inviteInfo.inviteCode);

        String link = TextUtils.isEmpty(inviteInfo.shareUrl) ? getString(R.string.mengwo_download_url) : inviteInfo.shareUrl;
        shareHelper.setShareContent(title, Summary, image, link);
        shareHelper.showShareDialog();
    }

    /**
     * 请求结果的回调
     */
    @Override
    public void onResult(int code, TaskHolder result) {
        // Only code 4909 is handled; any other code this listener receives is ignored.
        switch (code) {
            case 4909:
                // Success needs a holder whose name has text, which is passed on as the invite
                // JSON; a null holder or empty name becomes a fail message.
                if (result != null && !TextUtils.isEmpty(result.name)) {
                    Message msg = handler.obtainMessage(InviteHandler.INVITE_REQUEST_SUCCESS);
                    msg.obj = result.name;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(InviteHandler.INVITE_REQUEST_FAIL);
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_share_btn:
                //分享邀请函
                share();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_share);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        initViews();
        // Paired with removeListener in onDestroy, so NotificationApi stops calling this activity
        // once it is destroyed.
        NotificationApi.getInstance().addListener(this);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationApi.getInstance().removeListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading starts after onCreate has built the views and imageOptions, so both exist when
        // results come back.
        loadInviteInfo(BaseApplication.userId);
    }

    /**
     * Static with a WeakReference, so messages still queued do not keep a finished activity alive.
     */
    private static class InviteHandler extends Handler {
        public static final int INVITE_REQUEST_FAIL = 5001;//'加载数据失败';
        public static final int INVITE_REQUEST_SUCCESS = 5002;//请求数据成功

        private final WeakReference<InviteActivity> activityRef;

        public InviteHandler(InviteActivity activity) {
            this.activityRef = new WeakReference<InviteActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are dropped.
            if (activityRef.get() != null) {
                // The dialog is hidden for every message, before the case is chosen.
                activityRef.get().hideProgress();
                switch (msg.what) {
                    case INVITE_REQUEST_FAIL:
                        Toast.makeText(activityRef.get(), R.string.loading_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case INVITE_REQUEST_SUCCESS:
                        //解析返回数据
                        String json = (String) msg.obj;
                        InviteInfo inviteInfo = InviteInfoParser.parse(json);
                        if (inviteInfo != null) {
                            activityRef.get().showInviteInfo(inviteInfo);
                        } else {
                            // A parse failure is re-queued as a fail message, so the toast shows
                            // on the next pass, after hideProgress runs a second time.
                            sendEmptyMessage(INVITE_REQUEST_FAIL);
                        }
                        break;
                }
            }
        }
    }
}
