package ideal.pet.community;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.community.CommunityTesting.addUser;
import static ideal.pet.community.CommunityTesting.signIn;
import static ideal.pet.community.CommunityTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.community.model.PetInfo;
import ideal.pet.community.ui.AddPetActivity;
import ideal.pet.community.ui.OwnPetsActivity;
import ideal.pet.community.ui.PetsActivity;

import java.io.File;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The user's pets: adding one with its photo, listing, picking one for a notice, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class MyPetsTest {

    @Before
    public void signedIn() throws Exception {
        startServer();
        addUser("u1", "Alice");
        // The session set here is what makes pets saved by the form carry family_id "u1".
        signIn("u1", "Alice");
        // the birthday picker opens on today: 1 June 2024
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2024, 5, 1).getTimeInMillis());
    }

    /**
     * Picks a photo the way a user does: the avatar tap opens a dialog whose second option starts
     * another activity, and that activity's reply is fed back by hand with the photo's path under
     * "avatarPath" and 1004 as the result code.
     */
    private static void choosePhoto(AddPetActivity activity) throws Exception {
        activity.findViewById(R.id.pet_detail_pet_avatar_img).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pop_container)).getChildAt(1).performClick();
        Intent album = Shadows.shadowOf(activity).getNextStartedActivity();
        File photo = Fresh.photo("mimi.jpg");
        // receiveResult matches the reply to its request through the started intent, so album must
        // be the intent the dialog option started.
        Shadows.shadowOf(activity).receiveResult(album, 1004, new Intent().putExtra("avatarPath", photo.getAbsolutePath()));
    }

    /**
     * Months are zero-based as in DatePicker, so (2020, 4, 1) is 1 May 2020, which the app stores
     * as "2020-5-1".
     */
    private static void chooseBirthday(AddPetActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.pet_detail_birthday_data_tv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.getWindow().findViewById(R.id.select_time_picker)).updateDate(year, month, day);
        // Tapping sure is what hands the picked date to the form and to its date check.
        dialog.getWindow().findViewById(R.id.select_time_sure).performClick();
    }

    /**
     * With the dog box checked, the breed list rows are scanned for the breed and the match is
     * tapped; a missing breed fails with the AssertionError below rather than saving some other
     * breed.
     */
    private static void chooseDogBreed(AddPetActivity activity, String breed) {
        ((CheckBox) activity.findViewById(R.id.pet_detail_kind_dog_cb)).setChecked(true);
        ListView kinds = (ListView) activity.findViewById(R.id.pet_detail_kind_listview);
        for (int i = 0; i < kinds.getAdapter().getCount(); i++) {
            TextView name = (TextView) row(kinds, i).findViewById(R.id.select_item_data_item);
            assertFalse(activity.getString(R.string.dog_kind).equals(name.getText().toString())); // the prompt is no breed
            if (breed.equals(name.getText().toString())) {
                name.performClick();
                return;
            }
        }
        throw new AssertionError("no breed " + breed);
    }

    /**
     * Fills every field the form checks and taps save; the save runs in the background, and the
     * activity finishing is taken as the sign it is done, so the server's pets table is ready to
     * read afterwards.
     */
    private static AddPetActivity addPet(String name) throws Exception {
        final AddPetActivity activity = Robolectric.buildActivity(AddPetActivity.class).setup().visible().get();
        choosePhoto(activity);
        ((EditText) activity.findViewById(R.id.pet_detail_name_edit)).setText(name);
        chooseBirthday(activity, 2020, 4, 1);
        ((CheckBox) activity.findViewById(R.id.pet_detail_man_checkbox)).setChecked(true);
        chooseDogBreed(activity, "Corgi");
        activity.findViewById(R.id.pet_detail_provider_tv).performClick();
        waitFor(() -> activity.isFinishing());
        return activity;
    }

    @Test
    public void aPetIsAddedWithItsPhotoNameBirthdaySexAndBreed() throws Exception {
        AddPetActivity activity = addPet("Mimi");
        // RESULT_OK is the result the owning list receives, as myPetsAddsAPetAndListsIt hands back
        // by hand.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        JSONObject pet = StandInServer.state().table("pets").get(0);
        assertEquals("u1", pet.optString("family_id"));
        assertEquals("Mimi", pet.optString("name"));
        assertEquals("2020-5-1", pet.optString("birthday"));
        // The man checkbox gives sex 1, and the dog box gives type "0".
        assertEquals(1, pet.optInt("sex"));
        assertEquals("0", pet.optString("type"));
        assertEquals("Corgi", pet.optString("varieties"));
        // The uploaded photo is stored on the server under the pet's avatar key with "_0s.jpg"
        // appended; null there means the upload never reached the server.
        assertTrue(StandInServer.state().file(pet.optString("avatar") + "_0s.jpg") != null);
    }

    @Test
    public void aPetNeedsItsPhotoAndABirthdayInThePast() throws Exception {
        // Nothing is filled in, so the photo is the first check to fail, and saving only shows a
        // toast.
        AddPetActivity activity = Robolectric.buildActivity(AddPetActivity.class).setup().visible().get();
        activity.findViewById(R.id.pet_detail_provider_tv).performClick();
        assertEquals(activity.getString(R.string.choose_pet_avatar), ShadowToast.getTextOfLatestToast());
        // Month 5 day 2 is 2 June 2024, one day after the fixed clock's 1 June, so the date is
        // refused with a toast and the field stays empty.
        chooseBirthday(activity, 2024, 5, 2);
        assertEquals(activity.getString(R.string.can_not_out_of_date), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.pet_detail_birthday_data_tv)).getText().toString());
    }

    private static ListView list(PetsActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pets_listview)).getRefreshableView();
    }

    /**
     * Only the first pet row, position 1 after the refresh header, is checked; a null row means
     * the list has not loaded or is empty.
     */
    private static boolean shows(PetsActivity activity, String name) {
        View row = row(list(activity), 1);
        return row != null && name.equals(((TextView) row.findViewById(R.id.pets_item_name_tv)).getText().toString());
    }

    @Test
    public void myPetsAddsAPetAndListsIt() throws Exception {
        final OwnPetsActivity pets = Robolectric.buildActivity(OwnPetsActivity.class).setup().visible().get();
        pets.findViewById(R.id.pets_add_btn).performClick();
        // The add page is started for a result; addPet builds its own form instead of using this
        // intent, and the result is then handed back by receiveResult so the list reloads from the
        // server.
        Intent add = Shadows.shadowOf(pets).getNextStartedActivityForResult().intent;
        assertEquals(AddPetActivity.class.getName(), add.getComponent().getClassName());
        addPet("Mimi");
        Shadows.shadowOf(pets).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> shows(pets, "Mimi"));
    }

    @Test
    public void aNoticePicksOneOfThePets() throws Exception {
        addPet("Mimi");
        ActivityController<PetsActivity> controller = Robolectric.buildActivity(PetsActivity.class).create();
        final PetsActivity activity = controller.get();
        // A calling activity is set after create and before start, so the page runs as one opened
        // for a result; the tap below then finishes it with the picked pet in its result under
        // "petdetail".
        Shadows.shadowOf(activity).setCallingActivity(new ComponentName(activity, PetsActivity.class));
        controller.start().resume().visible();
        waitFor(() -> shows(activity, "Mimi"));
        list(activity).performItemClick(row(list(activity), 1), 1, 1);
        assertTrue(activity.isFinishing());
        PetInfo picked = (PetInfo) Shadows.shadowOf(activity).getResultIntent().getSerializableExtra("petdetail");
        assertEquals("Mimi", picked.name);
        // The picked pet carries the server's pet_id, so the notice can refer to the stored pet.
        assertEquals(StandInServer.state().table("pets").get(0).optString("pet_id"), picked.petId);
    }

    @Test
    public void aLongPressDeletesThePet() throws Exception {
        addPet("Mimi");
        final PetsActivity activity = Robolectric.buildActivity(PetsActivity.class).setup().visible().get();
        waitFor(() -> shows(activity, "Mimi"));
        ListView list = list(activity);
        // The long-click listener is called directly with the first pet's row and position 1, the
        // values a real long press on it would give.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the server row and the shown row must go, since the delete and the reload finish in
        // the background and either may lag the other.
        waitFor(() -> StandInServer.state().table("pets").isEmpty() && !shows(activity, "Mimi"));
        assertFalse(shows(activity, "Mimi"));
    }
}
