/*
 * Records one short video into the output file of a VideoRecorderView drawn on the layout's
 * surface. A MediaObject holding a single part feeds the ProgressView. The first click starts
 * recording, and the second click or the time limit calls finishRecording. That method releases
 * the recorder, returns the file path and opens the video post screen. Recorder callbacks may
 * arrive off the main thread, so each one is posted to the UI thread before it touches views or
 * finishes the activity.
 */
package ideal.pet.video.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.yixia.camera.model.MediaObject;

import ideal.pet.R;
import ideal.pet.discovery.ui.send.video.SendVideoBlogActivity;
import ideal.pet.discovery.ui.send.video.VideoRecorderView;
import ideal.pet.video.widget.ProgressView;

/**
 * Records a short video for a post (at most 10 seconds): the button starts recording, and the
 * button or the time limit stops it, and the file ("video_path") goes on to the video post screen.
 */
public class MediaRecorderActivity extends Activity implements View.OnClickListener, VideoRecorderView.RecordListener {

	private VideoRecorderView recorderView;
	private Button recordButton;
	private ProgressView progressView;
	/** The one part this screen records; its length grows with each tick. */
	private final MediaObject.MediaPart recorded = new MediaObject.MediaPart();
	private boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_recorder);
		recorderView = new VideoRecorderView(this, (SurfaceView) findViewById(R.id.recorder_surface));
		recorderView.setListener(this);
		MediaObject recording = new MediaObject();
		recording.getMediaParts().add(recorded);
		progressView = (ProgressView) findViewById(R.id.recorder_progress);
		// The limit is in milliseconds: 10 * 1000 gives the 10-second bar.
		progressView.setMaxDuration(10 * 1000);
		progressView.setData(recording);
		recordButton = (Button) findViewById(R.id.recorder_button);
		recordButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!started) {
			started = true;
			recorderView.start();
			recordButton.setText(R.string.recorder_stop);
		} else {
			finishRecording();
		}
	}

	private void finishRecording() {
		// Guards against a second call, for example a click arriving just after the time limit,
		// which would open the post screen twice.
		if (isFinishing()) {
			return;
		}
		recorderView.release();
		String videoPath = recorderView.getOutputFile().getAbsolutePath();
		setResult(RESULT_OK, new Intent().putExtra("video_path", videoPath));
		startActivity(new Intent(this, SendVideoBlogActivity.class).putExtra("video_path", videoPath));
		finish();
	}

	@Override
	public void onTick(final int elapsedTenths) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Tenths of a second become milliseconds: 35 ticks give 3500 ms, which fills 35%
				// of the bar.
				recorded.duration = elapsedTenths * 100;
				progressView.invalidate();
			}
		});
	}

	@Override
	public void onMaxDurationReached() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finishRecording();
			}
		});
	}

	@Override
	public void onRecordError(int errorCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// After a recorder error the screen closes without setting a result or opening the
				// post screen.
				recorderView.release();
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Covers leaving the screen without finishing, such as pressing back.
		recorderView.release();
		super.onDestroy();
	}
}
