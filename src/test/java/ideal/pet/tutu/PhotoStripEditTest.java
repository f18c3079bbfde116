/*
 * Opens TuTuEditActivity with two photo paths under the "data" extra and checks the strip and the
 * result that finish hands back.
 */
package ideal.pet.tutu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import ideal.pet.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The photo strip: the photos handed in, an add cell while fewer than nine, and finish hands them back. */
@RunWith(RobolectricTestRunner.class)
public class PhotoStripEditTest {

	@Test
	public void finishReturnsThePhotos() {
		ArrayList<String> photos = new ArrayList<String>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuTuEditActivity.class).putStringArrayListExtra("data", photos);
		TuTuEditActivity strip = Robolectric.buildActivity(TuTuEditActivity.class, intent).setup().get();
		RecyclerView thumbnails = (RecyclerView) strip.findViewById(R.id.tu_recycler);
		// Two photos plus the add cell, shown while there are fewer than nine, make 3 items.
		assertEquals(3, thumbnails.getAdapter().getItemCount());

		strip.findViewById(R.id.tu_finish).performClick();
		ShadowActivity shadow = Shadows.shadowOf(strip);
		// Finish sets result code 2 and returns the same two paths, in order, under "data".
		assertEquals(2, shadow.getResultCode());
		assertEquals(photos, shadow.getResultIntent().getStringArrayListExtra("data"));
	}
}
