/*
 * Plays one video in a SurfaceView through a MediaPlayer. The constructor only registers for
 * surface events. When the surface is first created, the player is built and VideoLoader is
 * started. The loader then calls play, which resets the player, sets the source and prepares it
 * asynchronously. onPrepared resizes the surface to the screen width and starts playback, and
 * onCompletion restarts it so the video loops. Buffering, readiness, completion and errors are
 * forwarded to one PlaybackCallback.
 */
package ideal.pet.discovery.ui.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import ideal.pet.api.AppUtil;
import ideal.pet.async.task.VideoLoader;
import ideal.util.Logger;

import java.io.IOException;

/**
 * 视频播放控制器，负责视频预览文件下载和播放
 */
public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        SurfaceHolder.Callback, VideoLoader.LoadCallback {
    private Context context;
    /**
     * The default source, played when play receives a null or empty path.
     */
    private String url = "";
    private PlaybackCallback callback;
    // 视频播放控制对象
    public MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    // 视频分辨率
    private int videoWidth = 0, videoHeight = 0;

    public VideoPlayer(final Context context, final SurfaceView surfaceView, final String url) {
        this.context = context;
        this.url = url;
        this.surfaceView = surfaceView;
        this.surfaceHolder = surfaceView.getHolder();
        this.surfaceHolder.addCallback(this);
        // Push buffers are needed for MediaPlayer video output on older Android versions; newer
        // versions ignore this setting.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 开始播放
     */
    private void startPlayback(String path) {

        if (mediaPlayer != null) {
            try {
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                // reset returns the player to the idle state, so setDataSource is legal even when
                // the player was already prepared or playing.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                // The outcome arrives later through onPrepared or onError.
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError();
                }
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * 设置回调
     */
    public void setCallback(PlaybackCallback callback) {
        // A null argument is ignored, so clearCallback is the only way to remove the callback.
        if (callback != null){
            this.callback = callback;
        }
    }

    /**
     * 直接播放，路径为空时播放默认地址
     */
    @Override
    public void play(String path) {
        // TextUtils.isEmpty is already true for null, so both cases fall back to the constructor's
        // url.
        if (path == null || TextUtils.isEmpty(path)){
            startPlayback(url);
        }else {
            startPlayback(path);
        }
    }

    /**
     * 继续播放
     */
    public void resume() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mediaPlayer != null) {
            // Setting the field to null makes later pause, resume and release calls do nothing. A
            // later surfaceCreated would then build a new player.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 清理播放回调
     */
    public void clearCallback() {
        this.callback = null;
    }

    /**
     * 视频播放中视频已读取区域回调
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) {
            callback.onProgress(percent);
        }
    }

    /**
     * 播放完成回调
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The video restarts from the beginning at once, and the callback is told about completion
        // on every pass.
        mp.start();// 重复播放
        if (callback != null) {
            callback.onCompletion();
        }
    }

    /**
     * 播放过程中出错回调
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (callback != null) {
            callback.onError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion after it.
        return true;
    }

    /**
     * 就绪时回调，设置视频播放界面为视频高、宽
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == null) {
            return;
        }
        // 获取到视频的高、宽
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        // When a dimension is zero, the surface is not resized, onPrepared is not forwarded and
        // playback is not started. For example, a 1280x720 video on a 1080-pixel-wide screen gets
        // a height of 720*1080/1280 = 607, because integer division drops the fraction.
        if (videoHeight != 0 && videoWidth != 0) {
            // 设置视频播放区域为屏幕宽 * 视频高 / 视频宽
            int screenWidth = AppUtil.getScreenWidth(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, (videoHeight * screenWidth / videoWidth));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(lp);
            if (callback != null) {
                callback.onPrepared();
            }
            // 播放
            mp.start();
        }
    }

    /**
     * 在 surface 的大小发生改变时激发
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.debug("width*height=" + width + "*" + height);
    }

    /**
     * 当Surface第一次创建后会立即调用该函数
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Only the first creation builds the player and starts loading. After the surface is
            // destroyed and created again, the existing player is just pointed at the new holder.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The loader reports back through the LoadCallback methods implemented here,
                // including play.
                new VideoLoader(context).load(url, this);
            } else {
                surfaceHolder = holder;
                mediaPlayer.setDisplay(holder);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError();
            }
            Log.e("mediaPlayer", "error", e);
        }
    }

    /**
     * 当 Surface 被摧毁前会调用该函数，该函数被调用后就不能继续使用Surface 了，一般在该函数中来清理使用的资源
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Playback is not stopped here; the display is attached again in surfaceCreated.
        Log.e("mediaPlayer", "surface destroyed");
    }

    /**
     * 播放器回调接口
     */
    public interface PlaybackCallback {

        public void onPrepared();

        public void onError();

        public void onProgress(int p);

        public void onCompletion();

    }
}
