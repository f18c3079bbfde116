/*
 * Drives the lost-pet notice screens end to end under Robolectric against StandInServer. The list
 * starts the send form for a result. The form posts a notice, which the test reads back from the
 * server's notices table. Handed the form's result, the list reloads and opens the detail page,
 * where the owner deletes the notice. Each activity is built from the intent the one before it
 * started, and each result is routed back with receiveResult, so the steps follow the screens' own
 * order.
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
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;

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

/** Lost-pet notices: publishing one with where and when the pet was lost, and deleting it again. */
@RunWith(RobolectricTestRunner.class)
public class LostNoticeTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class. The per-test setup below adds the user and the pet, then signs
        // the user in.
        StandInServer.start();
    }

    @Before
    public void owner() throws Exception {
        startServer();
        addUser("u1", "Alice");
        // The pet belongs to u1 through family_id. This lets the signed-in owner pick pet 7 in the
        // form and later count as the notice's poster.
        StandInServer.state().insert("pets", new JSONObject().put("pet_id", "7").put("family_id", "u1").put("name", "Mimi")
                .put("sex", 0).put("type", "cat").put("varieties", "Ragdoll").put("birthday", "2022-05-01"));
        signIn("u1", "Alice");
    }

    @Test
    public void theOwnerPublishesALostNoticeAndDeletesItFromItsPage() throws Exception {
        final PetLoseActivity list = Robolectric.buildActivity(PetLoseActivity.class).setup().visible().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pet_service_send));
        // The intent recorded here is kept so the form's result can later be routed back to the
        // list under the same request.
        ShadowActivity.IntentForResult send = Shadows.shadowOf(list).getNextStartedActivityForResult();
        final PetLoseSendActivity form = Robolectric.buildActivity(PetLoseSendActivity.class, send.intent).setup().visible().get();
        pickPet(form, "7", "Mimi");
        addPhoto(form, "lost.jpg");
        ((EditText) form.findViewById(R.id.edit_pet_lose_address)).setText("West Lake park");
        ((EditText) form.findViewById(R.id.edit_pet_lose_time)).setText("Sunday evening");
        ((EditText) form.findViewById(R.id.edit_input)).setText("Grey ragdoll with a blue collar");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_moment_send));
        // Sending is asynchronous and the form finishes only once the server has answered, so the
        // result code is read after waitFor.
        waitFor(() -> form.isFinishing());
        assertEquals(1006, Shadows.shadowOf(form).getResultCode());
        // Setup inserts no notices, so row 0 is the one just posted. Its fields are checked
        // against the typed text and the picked pet id.
        JSONObject notice = StandInServer.state().table("notices").get(0);
        assertEquals("lose", notice.optString("kind"));
        assertEquals("West Lake park", notice.optString("lose_address"));
        assertEquals("Sunday evening", notice.optString("lose_time"));
        assertEquals("7", notice.optString("petid"));

        // The result is passed with null data, so the new row can only appear through the list's
        // own reload.
        Shadows.shadowOf(list).receiveResult(send.intent, 1006, null);
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_notices)).getRefreshableView();
        // The adapter holds one extra row at position 0 besides the notices. One notice therefore
        // gives a count of 2, with the notice at position 1.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        View first = row(rows, 1);
        assertEquals("Lost at: West Lake park", ((TextView) first.findViewById(R.id.txt_pet_lose_address)).getText().toString());
        rows.performItemClick(first, 1, 0);

        ShadowActivity.IntentForResult open = Shadows.shadowOf(list).getNextStartedActivityForResult();
        final PetLoseDetailActivity detail = Robolectric.buildActivity(PetLoseDetailActivity.class, open.intent).setup().visible().get();
        assertEquals("Sunday evening", ((TextView) detail.findViewById(R.id.txt_pet_lose_time)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_concern).getVisibility());
        // Delete asks for confirmation first, and the positive button of the latest dialog
        // confirms it.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pet_service_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> detail.isFinishing());
        // The page finishes with 1007 only after the server has removed the notice, which the
        // empty table confirms.
        assertEquals(1007, Shadows.shadowOf(detail).getResultCode());
        assertTrue(StandInServer.state().table("notices").isEmpty());

        Shadows.shadowOf(list).receiveResult(open.intent, 1007, Shadows.shadowOf(detail).getResultIntent());
        // This is asserted without waitFor, so handling the 1007 result must drop the row at once,
        // leaving only the extra row at position 0.
        assertEquals(1, rows.getAdapter().getCount());
    }
}
