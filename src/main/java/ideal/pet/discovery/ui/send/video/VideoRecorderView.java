/*
 * Drives the camera preview and MP4 video recording onto a SurfaceView. The surface callback opens
 * the camera when the surface appears and releases it when the surface goes away. start() prepares
 * a MediaRecorder on a background AsyncTask, then starts recording and a 100 ms timer back on the
 * UI thread, and a RecordListener receives ticks and error codes. The camera, recorder, timer and
 * elapsed count are state shared by these paths, so release() stops and frees the recorder before
 * it frees the camera. Opening the camera and tapping the surface each queue a delayed auto-focus
 * through the handler.
 */
package ideal.pet.discovery.ui.send.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import ideal.pet.api.MediaPathManager;
import ideal.pet.discovery.ui.a.CameraUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class VideoRecorderView implements MediaRecorder.OnErrorListener, View.OnClickListener {
    /**
     * The video size.
     */
    private int videoWidth;
    private int videoHeight;

    private int frameRate;

    /**
     * Needed fields for video recording
     */
    Camera camera;
    /**
     * switchCamera toggles this between 0 and 1, and the value picks both the camera id and the
     * recorder's orientation hint.
     */
    private int cameraFacing = 0x0; //0代表后置
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaRecorder recorder;
    private Context context;

    private File outputFile;

    /**
     * Only the constructor assigns this, setting it to true, so the surface callback opens and
     * closes the camera.
     */
    private boolean previewEnabled;
    private boolean recording = false;
    //录制不能超过10s
    int maxDurationSeconds;
    private Timer timer;
    /**
     * Counts the 100 ms timer ticks since recording started; 25 means 2.5 s, which
     * getElapsedSeconds reports as 2.
     */
    int elapsedTenths;

    RecordListener listener;

    /**
     * The Handler binds to the looper of the constructing thread, so auto-focus runs are posted
     * there.
     */
    final Handler handler = new Handler();

    private Runnable focusRunnable = new AutoFocusRunnable(this);

    /**
     * Starts with 15 fps, 640x480 and a 10 s limit; configureCameraParams may overwrite the frame
     * rate and size once a camera is open.
     */
    public VideoRecorderView(Context context, SurfaceView surfaceView) {
        frameRate = 15;
        this.context = context;
        videoWidth = 640;
        videoHeight = 480;
        previewEnabled = true;
        maxDurationSeconds = 10;

        this.surfaceView = surfaceView;
        surfaceHolder = this.surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceCallback());
        // Older Android versions need push-buffer surfaces for a camera preview; newer versions
        // ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        this.surfaceView.setOnClickListener(this);

    }

    /**
     * Returns true at once when a camera is already open; otherwise it returns false if opening,
     * starting the preview or reading the parameters throws.
     */
    private boolean openCamera() {
        boolean result = true;
        if (camera == null) {
            try {
                if (cameraFacing == 0x0) {
                    camera = Camera.open(0);
                } else {
                    camera = Camera.open(1);
                }
                // The preview is rotated for portrait, matching the 90-degree recording hint used
                // for camera 0.
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                // Runs after the preview starts and only updates frameRate and the video size that
                // prepareRecorder reads later; no parameters are written back to the camera.
                configureCameraParams();

                // The first auto-focus is queued to run 200 ms later instead of inline.
                handler.postDelayed(focusRunnable, 200);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();

            }
        }
        return result;
    }

    /**
     * Runs on PrepareRecorderTask's background thread; every failure path calls releaseRecorder,
     * so recorder is null whenever this returns false.
     */
    private boolean prepareRecorder() {
        recorder = new MediaRecorder();
        recorder.reset();
        if (null != camera) {
            // The camera is unlocked so MediaRecorder can take it over; releaseCamera locks it
            // again before releasing it.
            camera.unlock();
            recorder.setCamera(camera);
        }

        try {
            recorder.setOnErrorListener(this);
            // This must be set before any other recording options.
            // setOutputFormat() call must set the audio source first, the
            // output format, and then the audio encoder.
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(videoWidth, videoHeight);
            recorder.setVideoFrameRate(frameRate);
            // 384 * 1000 = 384,000 bit/s for the video track.
            recorder.setVideoEncodingBitRate(384 * 1000);
            // Output from the front camera is tagged 270 degrees and output from the rear camera
            // 90 degrees, so players rotate the footage upright.
            if (cameraFacing == 0x1) {  //前置摄像
                recorder.setOrientationHint(270);
            } else {
                recorder.setOrientationHint(90);
            }

            // This is the same temp path that getOutputFile returns, which is where callers find
            // the finished recording.
            recorder.setOutputFile(MediaPathManager.getInstance(context).getVideoTempPath());
        } catch (Exception e) {
            releaseRecorder();
            return false;
        }

        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            Log.d("VideoRecorderView", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (Exception e) {
            Log.d("VideoRecorderView", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }
        return true;
    }

    /**
     * Resets the count and ticks every 100 ms with no initial delay, so the first tick reports 1.
     */
    private void startTimer() {
        elapsedTenths = 0;
        timer = new Timer();
        timer.schedule(new RecordTimerTask(this), 0, 100);
    }

    private void startPrepareTask() {
        PrepareRecorderTask prepareRecorderTask = new PrepareRecorderTask();

        prepareRecorderTask.execute(new Void[]{null, null, null});
    }

    /**
     * Cancels the tick timer and stops the recorder, swallowing stop errors; the recorder object
     * stays allocated until releaseRecorder runs.
     */
    private void stopRecording() {

        if (timer != null) {
            timer.cancel();
        }
        if (recorder != null) {
            // Detaching the error listener first keeps a failing stop from also reaching onError
            // and reporting error 2.
            recorder.setOnErrorListener(null);
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.setPreviewDisplay(null);
        }
    }

    private void releaseRecorder() {
        if (null != recorder) {
            recorder.setOnErrorListener(null);
            try {
                recorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder = null;
        }
    }

    /**
     * lock() takes the camera back from MediaRecorder after prepareRecorder unlocked it; nulling
     * the field lets openCamera open a camera again.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    /**
     * Uses 15 fps if it is listed, else the lowest rate after sorting; for example, rates [30, 24,
     * 20] give 20.
     */
    private void configureCameraParams() {
        if (camera != null) {
            Camera.Parameters cameraParams = camera.getParameters();

            List<Integer> frameRates = cameraParams.getSupportedPreviewFrameRates();
            if (frameRates != null && frameRates.size() > 0) {
                Collections.sort(frameRates);
                boolean frameSupported = false;
                for (int i = 0; i < frameRates.size(); i++) {
                    if (frameRates.get(i) == 15) {
                        frameSupported = true;
                    }
                }
                if (frameSupported) {
                    frameRate = 15;
                } else {
                    frameRate = frameRates.get(0);
                }
            }

            // use 640x480 if supported, otherwise the middle preview size.
            List<Camera.Size> sizes = CameraUtils.getPreviewSizes(camera);
            if (sizes != null && sizes.size() > 0) {
                Collections.sort(sizes, new CameraUtils.SizeComparator());

                boolean exactResFound = false;
                for (int i = 0; i < sizes.size(); i++) {
                    Camera.Size size = sizes.get(i);
                    if (size != null && size.width == 640 && size.height == 480) {
                        videoWidth = size.width;
                        videoHeight = size.height;
                        exactResFound = true;
                        break;
                    }
                }
                // Falls back to the middle entry of the list as ordered by
                // CameraUtils.SizeComparator; 5 sizes give index 2, and so do 4.
                if (!exactResFound) {
                    int mediaIndex = sizes.size() / 2;
                    if (mediaIndex >= sizes.size()) mediaIndex = sizes.size() - 1;
                    Camera.Size size = sizes.get(mediaIndex);
                    videoWidth = size.width;
                    videoHeight = size.height;

                }
            }
        }
    }

    /**
     * Built from the temp path on the first call and cached for later calls.
     */
    public File getOutputFile() {
        if (outputFile == null) {
            outputFile = new File(MediaPathManager.getInstance(context).getVideoTempPath());
        }
        return outputFile;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

        // Each tap queues another auto-focus 200 ms later; AutoFocusRunnable removes any pending
        // copies when it runs.
        handler.postDelayed(focusRunnable, 200);
    }

    /**
     * Resets the failing recorder, clears the recording flag and reports error 2, the same code
     * used for prepare and start failures.
     */
    @Override
    public void onError(MediaRecorder mediaRecorder, int i, int i1) {
        if (null != mediaRecorder) {
            try {
                mediaRecorder.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        recording = false;
        if (listener != null) {
            listener.onRecordError(2);
        }
    }

    public void setViewClickable(boolean clickable) {

        surfaceView.setClickable(clickable);
    }

    /**
     * While previewEnabled is true the surface callback supplies the camera, so this opens it only
     * when preview is disabled; a new recorder is prepared only if none is held.
     */
    public void start() {
        if (!previewEnabled) {
            openCamera();
        }
        if (recorder == null) {
            startPrepareTask();
        }
    }

    /**
     * The recorder is stopped and released before the camera is locked and released, because the
     * recorder holds the unlocked camera.
     */
    public void release() {
        recording = false;
        stopRecording();
        releaseRecorder();
        releaseCamera();
    }

    public boolean isRecording() {// 判断相机是否使用
        return recording;
    }

    /**
     * Resets the count and reopens the camera; openCamera returns at once if camera is still set.
     */
    public void restartPreview() {
        elapsedTenths = 0;
        openCamera();
    }

    /**
     * Toggles the facing, releases any open camera and opens the other one; unlike openCamera, it
     * reapplies neither frame rate and size nor auto-focus.
     */
    public void switchCamera() {
        if (cameraFacing == 0) {
            cameraFacing = 1;
        } else {
            cameraFacing = 0;
        }
        elapsedTenths = 0;
        if (camera != null) {
            releaseCamera();
        }

        try {

            if (cameraFacing == 0) {
                camera = Camera.open(0);
            } else {
                camera = Camera.open(1);
            }
        } catch (Exception e) {
            camera = null;
            if (listener != null) {
                // 1: camera could not be opened
                listener.onRecordError(1);
            }
            return;
        }

        try {
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            // A preview failure frees the new camera without reporting an error, leaving camera
            // null.
            camera.release();
            camera = null;
        }

    }

    /**
     * Integer division truncates, so 97 tenths give 9 seconds.
     */
    public int getElapsedSeconds() {
        return elapsedTenths / 10;
    }

    /**
     * Ties the camera's lifetime to the surface: it is opened on creation and released on
     * destruction, both only when previewEnabled is set.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (previewEnabled) {
                if (!openCamera()) {
                    if (listener != null) {
                        recording = false;
                        // 1: camera could not be opened
                        listener.onRecordError(1);
                    }
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (previewEnabled) {
                releaseCamera();
            }
        }
    }

    /**
     * Prepares the recorder off the UI thread, then starts recording and the timer in
     * onPostExecute on the UI thread.
     */
    class PrepareRecorderTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if (prepareRecorder()) {
                return true;
            } else {
                releaseRecorder();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                try {
                    // If start throws, the recorder is released and error 2 is reported, so a
                    // later start() can prepare a fresh recorder.
                    recorder.start();
                    startTimer();
                    recording = true;
                } catch (Exception e) {
                    Log.e("Tomlee", "e:" + e.toString());
                    releaseRecorder();
                    recording = false;
                    if (listener != null) {
                        listener.onRecordError(2);
                    }

                }
            } else {
                recording = false;
                if (listener != null) {
                    // 2: recorder failed
                    listener.onRecordError(2);
                }
            }
        }
    }

    /**
     * onTick receives tenths of a second; errorCode is 1 when a camera will not open and 2 when
     * the recorder fails to prepare, start or run.
     */
    public interface RecordListener {
        void onTick(int elapsedTenths);

        void onMaxDurationReached();

        void onRecordError(int errorCode);
    }

}
