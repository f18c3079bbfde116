/*
 * Checks PicDetailActivity's save button. With download enabled, the button must be visible and
 * must write the shown picture to external storage. When the activity is opened with mode 3 and no
 * enableDownload extra, the button must be hidden. The first test grants the storage permission,
 * opens picture 1 of 3 under "blog/42", taps save, and then looks in the "sampleapp" folder.
 */
package ideal.pet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.welvaNex.Fresh;

import ideal.pet.R;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The picture viewer: the picture on screen is saved to the phone when the user taps save. */
@RunWith(RobolectricTestRunner.class)
public class PictureSaveTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void savesTheShownPicture() throws Exception {
		// The write permission is granted on the application's shadow before the activity is
		// built, so the save can write to storage.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicDetailActivity.class)
				.putExtra("mode", 1).putExtra("picurl", "blog/42").putExtra("picnum", 3).putExtra("picindex", 1)
				.putExtra("enableDownload", true);
		PicDetailActivity viewer = Robolectric.buildActivity(PicDetailActivity.class, intent).setup().get();
		View save = viewer.findViewById(R.id.downloadpic);
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();

		// list() returns null while the folder does not exist yet, which is why the wait condition
		// checks for null before it checks the length.
		final File dir = new File(Environment.getExternalStorageDirectory(), "sampleapp");
		Fresh.waitFor(() -> dir.list() != null && dir.list().length > 0);
		// One tap yields exactly one .jpg file, and the toast is the savepicsucc string filled in
		// with that file's absolute path.
		assertEquals(1, dir.list().length);
		assertTrue(dir.list()[0].endsWith(".jpg"));
		assertEquals(viewer.getString(R.string.savepicsucc, new File(dir, dir.list()[0]).getAbsolutePath()), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveIsHiddenUnlessAllowed() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicDetailActivity.class)
				.putExtra("mode", 3).putExtra("picurl", "avatar.jpg").putExtra("picnum", 1);
		// Only the mode and picture extras are given here, so no download flag is set.
		PicDetailActivity viewer = Robolectric.buildActivity(PicDetailActivity.class, intent).setup().get();
		assertEquals(View.GONE, viewer.findViewById(R.id.downloadpic).getVisibility());
	}
}
