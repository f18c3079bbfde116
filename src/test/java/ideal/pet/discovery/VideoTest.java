/*
 * Covers the recorder and the player, neither of which has a real surface or real media under
 * Robolectric. showSurface calls surfaceCreated on the callbacks the screen registered on the
 * SurfaceView's fake holder. filled measures the progress bar by drawing it onto a canvas and
 * reading back the rectangles painted in title_background_color. The recording test taps the
 * record button twice and expects SendVideoBlogActivity with an .mp4 path. The playback test
 * stores a video on the server, sets how ShadowMediaPlayer reports media, and waits for the player
 * to fetch the file into its cache.
 */
package ideal.pet.discovery;

import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.discovery.DiscoveryTesting.addUser;
import static ideal.pet.discovery.DiscoveryTesting.signIn;
import static ideal.pet.discovery.DiscoveryTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import ideal.pet.R;
import ideal.pet.discovery.ui.player.VideoPlayerActivity;
import ideal.pet.discovery.ui.send.video.SendVideoBlogActivity;
import ideal.pet.video.ui.MediaRecorderActivity;
import ideal.pet.video.widget.ProgressView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/** Short videos: recording one for a post, and playing a post's video from the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void signedIn() throws Exception {
        startServer();
        addUser("u1", "Alice");
        signIn("u1", "Alice");
    }

    /** The screen's surface comes up, as the device shows it. */
    private static void showSurface(View view) {
        SurfaceView surface = (SurfaceView) view;
        // Without this call the registered callbacks never learn the surface exists; the list is
        // read at call time, so the activity must already be set up.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /** How wide the recording's progress bar is filled (in its played colour), as it draws itself. */
    private static float filled(ProgressView bar) {
        // The bitmap matches the bar's size, so the bar must be laid out: createBitmap throws on a
        // zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        float right = 0;
        // Keeps the right edge furthest out among rectangles in the played colour. For example,
        // such rectangles ending at 0 and 42 give 42; other colours are ignored, and none at all
        // gives 0.
        for (int i = 0; i < Shadows.shadowOf(canvas).getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = Shadows.shadowOf(canvas).getDrawnRect(i);
            if (rect.paint.getColor() == bar.getResources().getColor(R.color.title_background_color)) {
                right = Math.max(right, rect.right);
            }
        }
        return right;
    }

    @Test
    public void aRecordingFillsItsProgressBarAndGoesOnToTheVideoPostScreen() throws Exception {
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class).setup().visible().get();
        showSurface(recorder.findViewById(R.id.recorder_surface));
        ProgressView bar = (ProgressView) recorder.findViewById(R.id.recorder_progress);
        // Before recording, nothing is drawn in that colour.
        assertEquals(0, filled(bar), 0);
        recorder.findViewById(R.id.recorder_button).performClick();
        // The bar fills while recording, so the wait ends once any width is drawn; the second tap
        // then stops recording.
        waitFor(() -> filled(bar) > 0);
        recorder.findViewById(R.id.recorder_button).performClick();
        // Stopping finishes the recorder at once, with no wait, and starts the post screen.
        assertTrue(recorder.isFinishing());
        Intent next = Shadows.shadowOf(recorder).getNextStartedActivity();
        assertEquals(SendVideoBlogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("video_path").endsWith(".mp4"));
    }

    @Test
    public void aPostsVideoIsFetchedAndPlayed() throws Exception {
        // Eight bytes are saved as /walk.mp4 with type video/mp4, while the player below is given
        // only "walk".
        StandInServer.state().saveFile("/walk.mp4", "video/mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        // The device's player: any source is a one-second 640x480 video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            // Each new player's shadow gets its video size set by reflection on these fields.
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 480);
        });
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("remotepath", "walk")).setup().visible().get();
        final View progress = player.findViewById(R.id.progressView);
        showSurface(player.findViewById(R.id.surfaceView));
        // Hiding progressView marks the video as fetched and ready.
        waitFor(() -> progress.getVisibility() == View.GONE);
        File[] fetched = player.getCacheDir().listFiles((dir, name) -> name.startsWith("video_") && name.endsWith(".mp4"));
        // There must be exactly one video_*.mp4 in the cache, of 8 bytes, the same length as the
        // saved array, so the whole file was copied.
        assertEquals(1, fetched.length);
        assertEquals(8, fetched[0].length());
        player.findViewById(R.id.surfaceView).performClick();
        // Tapping the surface closes the player.
        assertTrue(player.isFinishing());
    }
}
