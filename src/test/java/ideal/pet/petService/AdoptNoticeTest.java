package ideal.pet.petService;

import static com.welvaNex.Fresh.quiet;
import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.toast;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.service.ServiceTesting.addPhoto;
import static ideal.pet.service.ServiceTesting.addUser;
import static ideal.pet.service.ServiceTesting.pickPet;
import static ideal.pet.service.ServiceTesting.signIn;
import static ideal.pet.service.ServiceTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.model2.LocationItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Adoption notices: publishing one with a photo, finding it by filter and following the poster. */
@RunWith(RobolectricTestRunner.class)
public class AdoptNoticeTest {

    @BeforeClass
    public static void server() {
        // Runs once for the whole class. The per-test helpers below work on this server.
        StandInServer.start();
    }

    @Before
    public void accounts() throws Exception {
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        // Pet 7 belongs to u1, so u1's form can pick it, and its sex value 1 is what the filter
        // below is checked against.
        StandInServer.state().insert("pets", new JSONObject().put("pet_id", "7").put("family_id", "u1").put("name", "Mimi")
                .put("sex", 1).put("type", "dog").put("varieties", "Corgi").put("birthday", "2023-01-01"));
        LocationItem here = new LocationItem();
        here.province = "Zhejiang";
        here.city = "Hangzhou";
        // The current location is copied into the notice, as the province assertion shows.
        BaseApplication.setCurrentAccount(here);
    }

    @Test
    public void aNoticeWithAPhotoIsFoundByAnotherUserWhoFollowsThePoster() throws Exception {
        signIn("u1", "Alice");
        PetAdoptActivity list = Robolectric.buildActivity(PetAdoptActivity.class).setup().visible().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pet_service_send));
        // The send menu item starts the form for a result, and the form is built from that
        // recorded intent.
        ShadowActivity.IntentForResult send = Shadows.shadowOf(list).getNextStartedActivityForResult();
        final PetAdoptSendActivity form = Robolectric.buildActivity(PetAdoptSendActivity.class, send.intent).setup().visible().get();

        pickPet(form, "7", "Mimi");
        addPhoto(form, "mimi.jpg");
        ((EditText) form.findViewById(R.id.edit_input)).setText("Friendly corgi needs a home");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_moment_send));

        waitFor(() -> form.isFinishing());
        // The form finishes with result code 1006 after a successful send.
        assertEquals(1006, Shadows.shadowOf(form).getResultCode());
        JSONObject notice = StandInServer.state().table("notices").get(0);
        assertEquals("adopt", notice.optString("kind"));
        assertEquals("u1", notice.optString("userid"));
        assertEquals("7", notice.optString("petid"));
        assertEquals(1, notice.optInt("picnum"));
        assertEquals("Zhejiang", notice.optString("province"));
        // With picnum 1 the single photo is stored under picurl plus "_0.jpg".
        assertNotNull(StandInServer.state().file(notice.optString("picurl") + "_0.jpg"));

        signIn("u2", "Bob");
        final PetAdoptActivity found = Robolectric.buildActivity(PetAdoptActivity.class).setup().visible().get();
        final ListView rows = ((PullToRefreshListView) found.findViewById(R.id.list_notices)).getRefreshableView();
        // Before filtering, u2 sees two notices.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        ((Spinner) found.findViewById(R.id.spinner_sex)).setSelection(2);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        ((Spinner) found.findViewById(R.id.spinner_sex)).setSelection(1);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        View first = row(rows, 1);
        assertEquals("Name: Mimi", ((TextView) first.findViewById(R.id.txt_pet_name)).getText().toString());
        // Clicking that row starts the detail screen, whose intent is taken below.
        rows.performItemClick(first, 1, 0);

        Intent open = Shadows.shadowOf(found).getNextStartedActivity();
        final PetAdoptDetailActivity detail = Robolectric.buildActivity(PetAdoptDetailActivity.class, open).setup().visible().get();
        final Button follow = (Button) detail.findViewById(R.id.btn_concern);
        // The detail screen shows a loading dialog first. The follow button is checked and tapped
        // only after the dialog closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(follow.isEnabled());
        follow.performClick();
        // The button is disabled once the follow succeeds. The server then holds a follows row
        // from u2 to u1.
        waitFor(() -> !follow.isEnabled());
        assertEquals(detail.getString(R.string.user_concern_succ), toast());
        assertTrue(StandInServer.state().where("follows", "userid", "u2").get(0).optString("concernid").equals("u1"));
    }

    @Test
    public void aNoticeWithoutAPhotoIsNotSent() throws Exception {
        signIn("u1", "Alice");
        // The form is built directly, with no pet or photo chosen.
        PetAdoptSendActivity form = Robolectric.buildActivity(PetAdoptSendActivity.class).setup().visible().get();
        ((EditText) form.findViewById(R.id.edit_input)).setText("Friendly corgi needs a home");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_moment_send));
        // The missing photo is reported by a toast. After quiet() returns, the empty notices table
        // shows nothing was sent.
        assertEquals(form.getString(R.string.txt_pet_send_pic_empty), toast());
        quiet();
        assertTrue(StandInServer.state().table("notices").isEmpty());
    }
}
