/*
 * Video screen. It picks a local file when one is passed in, otherwise a remote URL, and hands
 * that to a VideoPlayer on the layout's SurfaceView. It reacts to the player's callbacks: a
 * progress bar follows buffering, a tip appears when the video ends, and an error opens a dialog
 * that closes the screen. Pause, resume and destroy are forwarded to the player, and tapping the
 * video closes the screen.
 */
package ideal.pet.discovery.ui.player;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ideal.pet.DialogActivity;
import ideal.pet.R;

/**
 * 视频播放页面
 */
public class VideoPlayerActivity extends DialogActivity implements VideoPlayer.PlaybackCallback, View.OnClickListener {

    private RelativeLayout playerLayout;
    private TextView tipText;
    private SurfaceView surfaceView;
    private VideoPlayer player;
    private ProgressBar progressBar;
    // 远程地址和本地
    private String remotePath = "";
    private String localPath = "";
    private String playUrl = "";

    /**
     * 视频播放错误时提示
     */
    @Override
    public void onError() {
        // 提示并退出页面
        if (!this.isFinishing()) {
            // The dialog is skipped when the activity is already finishing, because showing a
            // window at that point can fail. The dialog cannot be cancelled, so its OK button,
            // which finishes the activity, is the only way out.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.video_play_error)
                    .setPositiveButton(R.string.ok, new ExitClickListener(this))
                    .create().show();
        }
    }

    /**
     * 播放进度
     */
    @Override
    public void onProgress(int p) {
        // p is the buffering percentage. The bar is hidden only at exactly 100 and shown again for
        // any lower value.
        progressBar.setProgress(p);
        if (p == 100) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 视频准备就绪
     */
    @Override
    public void onPrepared() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 视频播放结束
     */
    @Override
    public void onCompletion() {
        // 显示提示文字
        tipText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_player);
        // 远程地址
        remotePath = getIntent().getStringExtra("remotepath");
        localPath = getIntent().getStringExtra("localpath");
        // This URL is built even when a local path is given, but it is only played when localPath
        // is empty.
        remotePath = "http://videos.example/" + remotePath + ".mp4";
        // 播放地址
        if (!TextUtils.isEmpty(localPath)) {
            // 播放本地视频文件
            playUrl = localPath;
        } else {
            // 播放网络视频文件
            playUrl = remotePath;
        }
        // 播放控制
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        playerLayout = (RelativeLayout) findViewById(R.id.video_player_layout);
        tipText = (TextView) findViewById(R.id.video_player_tip);
        surfaceView.setOnClickListener(this);
        playerLayout.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressView);
        // Creating the player only registers for surface events; loading and playback start once
        // the surface exists.
        player = new VideoPlayer(VideoPlayerActivity.this, surfaceView, playUrl);
        player.setCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release, the player's MediaPlayer is null, so a second release, such as the one
        // after an exit tap, does nothing.
        player.release();
        player.clearCallback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPause(VideoPlayerActivity.this);
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onResume(VideoPlayerActivity.this);
        // Does nothing while the player has no MediaPlayer, and starts playback again only when it
        // is not already playing.
        player.resume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击退出
            case R.id.surfaceView:
                if (null != player){
                    try {
                        player.release();
                    } catch (Exception e) {
                    }
                }
                finish();
                break;
            default:
                break;
        }
    }

}
