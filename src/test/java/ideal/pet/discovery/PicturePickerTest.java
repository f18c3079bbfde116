/*
 * Drives the picture picker's screens under Robolectric, each test checking one step of the path
 * from folder list to ticked grid, single pick and review. A small content provider answers
 * media-store queries with the ten paths the setup builds, which gives the folder screen something
 * to group. The picked paths live in the shared HttpHelper entry list: the tick grid fills it, the
 * review screen trims it, and the setup empties it before each test. Screens are started directly
 * with the extras their predecessors would send, and their results are read back from the
 * activities' shadows.
 */
package ideal.pet.discovery;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.discovery.DiscoveryTesting.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import ideal.oss.HttpHelper;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.discovery.ui.send.ImageReviewActivity;
import ideal.pet.discovery.ui.send.ImageScanActivity;
import ideal.pet.discovery.ui.send.ImageShowActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/** Picking pictures on the phone: folders, a grid with ticks (at most nine), one picture, reviewing. */
@RunWith(RobolectricTestRunner.class)
public class PicturePickerTest {

    /**
     * Ten picture paths built anew for each test. The provider, the grid intents and the review
     * setup all draw on this one list, so indexes such as 0, 1 and 2 mean the same picture
     * everywhere.
     */
    private final ArrayList<String> pictures = new ArrayList<String>();

    @Before
    public void tenPicturesInTheCameraFolder() throws Exception {
        // The entry list comes from a singleton, so ticks or review deletions from one test would
        // otherwise still be there in the next; the size asserts below count from empty.
        HttpHelper.getInstance().clearEntries();
        for (int i = 0; i < 10; i++) {
            pictures.add(picture("photo" + i + ".jpg"));
        }
    }

    /** The phone's picture index, as the media store answers for these pictures. */
    public static class Pictures extends ContentProvider {
        /**
         * Must be assigned before the provider is queried: query iterates it with no null check,
         * so an unset list throws NullPointerException.
         */
        static ArrayList<String> paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one DATA column with a row per path, whatever uri, projection,
            // selection or order it asked for, so all ten pictures come back in list order.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            for (String path : paths) {
                cursor.addRow(new Object[] { path });
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theFoldersOpenAGridOfTheirPictures() throws Exception {
        Pictures.paths = pictures;
        // Registered under the media store authority so the scan screen's queries reach Pictures.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Pictures());
        // Permission and a mounted card are set before the activity is built, so both are already
        // in place when setup() creates and resumes the screen.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageScanActivity scan = Robolectric.buildActivity(ImageScanActivity.class).setup().visible().get();
        final GridView folders = (GridView) scan.findViewById(R.id.main_grid);
        // All ten paths fall in one folder, so the folder grid settles at a count of exactly one.
        waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        folders.performItemClick(row(folders, 0), 0, 0);
        // Clicking the folder starts the grid screen rather than changing this one; the shadow
        // records that intent, whose data extra carries the folder's ten paths.
        Intent grid = Shadows.shadowOf(scan).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(10, grid.getStringArrayListExtra("data").size());
    }

    @Test
    public void atMostNinePicturesAreTickedAndHandedBack() throws Exception {
        ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, new Intent()
                .putStringArrayListExtra("data", pictures).putExtra("title", "Camera")).setup().visible().get();
        GridView grid = (GridView) show.findViewById(R.id.child_grid);
        for (int i = 0; i < 10; i++) {
            View cell = row(grid, i);
            cell.findViewById(R.id.girdview_item_clickview).performClick();
        }
        // Ten taps against the cap leave exactly maxCount entries with the first path still at
        // index 0. With the cap of nine the class comment names, the tenth tap is refused rather
        // than pushing out an earlier pick.
        assertEquals(BaseApplication.maxCount, HttpHelper.getInstance().getEntries().size());
        assertEquals(pictures.get(0), HttpHelper.getInstance().getEntries().get(0));
        show.findViewById(R.id.right_button).performClick();
        // The right button confirms the picks: the screen finishes and sets result 1001 for
        // whichever screen started it.
        assertTrue(show.isFinishing());
        assertEquals(1001, Shadows.shadowOf(show).getResultCode());
    }

    @Test
    public void aSinglePickReturnsThePicturesPath() throws Exception {
        // With ImageMode 1003, a plain item click on position 2 ends with that picture's path,
        // pictures.get(2), as the avatarPath result.
        ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, new Intent()
                .putStringArrayListExtra("data", pictures).putExtra("title", "Camera").putExtra("ImageMode", 1003)).setup().visible().get();
        GridView grid = (GridView) show.findViewById(R.id.child_grid);
        grid.performItemClick(row(grid, 2), 2, 2);
        assertEquals(pictures.get(2), Shadows.shadowOf(show).getResultIntent().getStringExtra("avatarPath"));
    }

    @Test
    public void reviewingDeletesAPictureFromThePickedOnes() throws Exception {
        // Two picks in the shared list, so the review can delete one and the test can see which
        // remains.
        HttpHelper.getInstance().addEntry(pictures.get(0));
        HttpHelper.getInstance().addEntry(pictures.get(1));
        // The intent gets a copy of the entries, so the shared list's final contents show what the
        // review itself removed, apart from the list it hands back.
        ImageReviewActivity review = Robolectric.buildActivity(ImageReviewActivity.class, new Intent()
                .putStringArrayListExtra("data", new ArrayList<String>(HttpHelper.getInstance().getEntries()))
                .putExtra("position", 1)).setup().visible().get();
        // Position 1 opens on the second picture, and the right button deletes that one.
        review.findViewById(R.id.right_button).performClick();
        // Leaving through the home item sets result 1002 with the remaining paths under imagelist:
        // two picks minus one gives one, and pictures.get(0) is the only shared entry left.
        review.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(1002, Shadows.shadowOf(review).getResultCode());
        assertEquals(1, Shadows.shadowOf(review).getResultIntent().getStringArrayListExtra("imagelist").size());
        assertEquals(pictures.get(0), HttpHelper.getInstance().getEntries().get(0));
        assertEquals(1, HttpHelper.getInstance().getEntries().size());
    }
}
