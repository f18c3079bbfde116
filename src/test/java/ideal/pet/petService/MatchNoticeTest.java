/*
 * Runs the match-notice screens under Robolectric against StandInServer. The first test has u1
 * publish a notice whose province and city come from the area picker. That picker reads an area
 * database copied from the app's assets before each test. The test then signs in u2, finds the
 * notice in the list and opens a chat with the poster from its detail page. The second test checks
 * that a camera photo still reaches the send form when the form is recreated while the camera is
 * open.
 */
package ideal.pet.petService;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.service.ServiceTesting.addPhoto;
import static ideal.pet.service.ServiceTesting.addUser;
import static ideal.pet.service.ServiceTesting.pickPet;
import static ideal.pet.service.ServiceTesting.signIn;
import static ideal.pet.service.ServiceTesting.startServer;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.api.MediaPathManager;
import ideal.pet.chat.ui.ChatActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Match notices: published with a place picked from the area list, and answered by chat. */
@RunWith(RobolectricTestRunner.class)
public class MatchNoticeTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void accounts() throws Exception {
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        // Setup signs nobody in, so each test chooses its user with signIn.
        StandInServer.state().insert("pets", new JSONObject().put("pet_id", "7").put("family_id", "u1").put("name", "Rex")
                .put("sex", 1).put("type", "dog").put("varieties", "Husky").put("birthday", "2021-03-01"));
        installAreaData();
    }

    /** The area list the app copies from its assets at start, in this test's own data folder. */
    private static void installAreaData() throws Exception {
        // getDatabasePath points into the test application's data folder, where the picker opens
        // AreaData. mkdirs is needed because the databases folder may not exist yet.
        File db = RuntimeEnvironment.getApplication().getDatabasePath("AreaData");
        db.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("AreaData")) {
            // REPLACE_EXISTING lets the copy run before every test without failing on the file an
            // earlier test left.
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void aMatchNoticeIsPublishedWithItsPlaceAndAnotherUserChatsWithThePoster() throws Exception {
        signIn("u1", "Alice");
        PetMatchActivity list = Robolectric.buildActivity(PetMatchActivity.class).setup().visible().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pet_service_send));
        ShadowActivity.IntentForResult send = Shadows.shadowOf(list).getNextStartedActivityForResult();
        final PetMatchSendActivity form = Robolectric.buildActivity(PetMatchSendActivity.class, send.intent).setup().visible().get();
        pickPet(form, "7", "Rex");
        addPhoto(form, "rex.jpg");
        form.findViewById(R.id.txt_pet_location).performClick();
        // The location field starts the picker with startActivity, not for a result. The picker's
        // result code and intent are therefore read off its shadow and handed to the form by hand.
        Intent places = Shadows.shadowOf(form).getNextStartedActivity();
        SelectProvinceActivity picker = Robolectric.buildActivity(SelectProvinceActivity.class, places).setup().visible().get();
        ListView areas = (ListView) picker.findViewById(R.id.list_area);
        // The picker shows provinces first. The name of row 0 is kept before the click, because
        // the click swaps the list over to that province's cities.
        String province = areas.getAdapter().getItem(0).toString();
        areas.performItemClick(row(areas, 0), 0, 0);
        // The same list now holds the cities. Row 0 is taken again, and this second click
        // completes the pick.
        String city = areas.getAdapter().getItem(0).toString();
        areas.performItemClick(row(areas, 0), 0, 0);
        Shadows.shadowOf(form).receiveResult(places, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        ((EditText) form.findViewById(R.id.edit_input)).setText("Husky looking for a mate");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_moment_send));
        waitFor(() -> form.isFinishing());
        assertEquals(1006, Shadows.shadowOf(form).getResultCode());
        JSONObject notice = StandInServer.state().table("notices").get(0);
        assertEquals("match", notice.optString("kind"));
        // The stored province and city must equal the names the picker rows showed.
        assertEquals(province, notice.optString("province"));
        assertEquals(city, notice.optString("city"));

        // Switching to u2 shows the notice to a user other than its poster.
        signIn("u2", "Bob");
        final PetMatchActivity found = Robolectric.buildActivity(PetMatchActivity.class).setup().visible().get();
        final ListView rows = ((PullToRefreshListView) found.findViewById(R.id.list_notices)).getRefreshableView();
        // The extra row at position 0 comes first, so the single notice is row 1 and the count is
        // 2.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        View first = row(rows, 1);
        assertEquals("Details: Husky looking for a mate", ((TextView) first.findViewById(R.id.txt_pet_detail)).getText().toString());
        rows.performItemClick(first, 1, 0);
        Intent open = Shadows.shadowOf(found).getNextStartedActivity();
        PetMatchDetailActivity detail = Robolectric.buildActivity(PetMatchDetailActivity.class, open).setup().visible().get();
        assertEquals("Husky", ((TextView) detail.findViewById(R.id.txt_pet_varieties)).getText().toString());
        // the page's follow query (its progress dialog covers the page until the answer) has been answered
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.txt_chat).performClick();
        Intent chat = Shadows.shadowOf(detail).getNextStartedActivity();
        // The chat is addressed to u1, the notice's poster, not to the signed-in u2.
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u1", chat.getStringExtra("userId"));
    }

    @Test
    public void aPhotoTakenWhileTheFormIsRecreatedIsAdded() throws Exception {
        Fresh.fileFolders();
        signIn("u1", "Alice");
        // With the camera permission granted, the camera entry starts the capture activity instead
        // of asking for permission.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<PetMatchSendActivity> opened = Robolectric.buildActivity(PetMatchSendActivity.class).setup().visible();
        GridView grid = (GridView) opened.get().findViewById(R.id.grid_imglist);
        // row is called for its effect on the grid before getChildAt reads its first child. On a
        // fresh form, tapping position 0 opens the photo popup, and the popup's first entry starts
        // the capture.
        Fresh.row(grid, 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pop_container)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult capture = Shadows.shadowOf(opened.get()).getNextStartedActivityForResult();
        // the camera gets a content URI to write to, as from Android 7 a file URI is refused
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The test writes the photo itself, into the storage folder under the file name the
        // content URI ends with.
        File photo = new File(MediaPathManager.getInstance(opened.get()).getStorageDir(), output.getLastPathSegment());
        Files.copy(Fresh.photo("rex.jpg").toPath(), photo.toPath());
        // the system drops the form while the camera is open, and makes it again for the result
        PetMatchSendActivity form = opened.recreate().get();
        // The result carries no data intent. The recreated form has only what it kept about the
        // pending capture to find the photo.
        Shadows.shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The two grid items are the photo just taken and the item that was at position 0 before.
        assertEquals(2, ((GridView) form.findViewById(R.id.grid_imglist)).getAdapter().getCount());
    }
}
