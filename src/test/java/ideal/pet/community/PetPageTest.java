package ideal.pet.community;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.community.CommunityTesting.addUser;
import static ideal.pet.community.CommunityTesting.signIn;
import static ideal.pet.community.CommunityTesting.startServer;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.model.PetInfo;
import ideal.pet.community.ui.EditPetDetailActivity;
import ideal.pet.community.ui.OwnPetsActivity;
import ideal.pet.community.ui.PetDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** A pet's page, opened from the owner's pet list: the owner renames the pet there. */
@RunWith(RobolectricTestRunner.class)
public class PetPageTest {

    @Before
    public void alicesPet() throws Exception {
        startServer();
        addUser("u1", "Alice");
        // Storing the pet for u1 through the API lets its page be reached from the owner's list
        // without going through the add form.
        CommunityApi.getInstance().addPet("u1", "Mimi", "mimi-photo", 0, "2020-5-1", "1", "Ragdoll", "4", "Calm");
    }

    /**
     * Opens the owner's list, waits for the first pet at position 1 after the refresh header, and
     * builds the detail page from the intent the tap records.
     */
    private PetDetailActivity openFromOwnPets() throws Exception {
        final OwnPetsActivity pets = Robolectric.buildActivity(OwnPetsActivity.class).setup().visible().get();
        final ListView list = ((PullToRefreshListView) pets.findViewById(R.id.pets_listview)).getRefreshableView();
        waitFor(() -> row(list, 1) != null);
        list.performItemClick(row(list, 1), 1, 1);
        Intent page = Shadows.shadowOf(pets).getNextStartedActivity();
        return Robolectric.buildActivity(PetDetailActivity.class, page).setup().visible().get();
    }

    @Test
    public void theEditedPetSummaryShowsThePet() throws Exception {
        // The summary page takes its pet only from the "pet_detail_data" extra, so this test needs
        // no pet on the server.
        PetInfo pet = new PetInfo();
        pet.name = "Mimi";
        pet.sex = 1;
        pet.birthday = "2020-5-1";
        pet.breed = "Ragdoll";
        pet.weight = "4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPetDetailActivity.class).putExtra("pet_detail_data", pet);
        EditPetDetailActivity activity = Robolectric.buildActivity(EditPetDetailActivity.class, intent).setup().visible().get();
        assertEquals("Mimi", ((TextView) activity.findViewById(R.id.edit_detail_pet_name_show_tv)).getText().toString());
        // Sex 1 is shown as the text asserted here, and the weight "4" gets a "kg" suffix.
        assertEquals("公", ((TextView) activity.findViewById(R.id.edit_detail_pet_sex_show_tv)).getText().toString());
        assertEquals("4kg", ((TextView) activity.findViewById(R.id.edit_detail_pet_weight_show_tv)).getText().toString());
    }

    @Test
    public void theOwnerRenamesThePet() throws Exception {
        // u1 owns the pet, so the list opened below is the one that holds it.
        signIn("u1", "Alice");
        final PetDetailActivity activity = openFromOwnPets();
        final TextView name = (TextView) activity.findViewById(R.id.pet_detail_name_tv);
        assertEquals("Mimi", name.getText().toString());
        activity.findViewById(R.id.pet_show_detail_edit_name_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getWindow().findViewById(R.id.edit_pet_edt)).setText("Momo");
        // The rename goes to the server on sure; the wait below covers the reply before the label
        // changes.
        dialog.getWindow().findViewById(R.id.edit_pet_sure_tv).performClick();
        waitFor(() -> "Momo".equals(name.getText().toString()));
        // The server row must hold the new name too, not only the label.
        assertEquals("Momo", StandInServer.state().table("pets").get(0).optString("name"));
    }
}
