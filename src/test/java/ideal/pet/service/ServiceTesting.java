package ideal.pet.service;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;

import ideal.oss.HttpHelper;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.community.model.PetInfo;
import ideal.pet.model2.UserInfo;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * What the service-area tests share: accounts on the stand-in server, signing in as one of them,
 * a photo on disk, and waiting for the app's background work.
 */
public final class ServiceTesting {

    private ServiceTesting() {
    }

    public static void startServer() throws InterruptedException {
        StandInServer.start();
        Fresh.resetServer();
    }

    /** An account the server knows, as a registration leaves it. */
    public static void addUser(String userid, String name) throws Exception {
        StandInServer.state().insert("users", new JSONObject().put("userid", userid).put("user_id", userid)
                .put("user_name", userid).put("name", name).put("avatarsmall", "/avatar/" + userid + "s.jpg")
                .put("city", "Hangzhou").put("province", "Zhejiang"));
    }

    /** The app's session after a login as this account: the login keeps the id as the token. */
    public static void signIn(String userid, String name) {
        BaseApplication.setUserId(userid);
        UserInfo user = new UserInfo();
        user.setPlaceName(userid);
        user.setAddress(name);
        BaseApplication.setCurrentUser(user);
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setToken(userid);
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setUserId(userid);
    }

    /** Picks the pet of a notice form in the pet list it opens. */
    public static void pickPet(Activity form, String petId, String name) {
        form.findViewById(R.id.txt_select_pet).performClick();
        Intent pets = Shadows.shadowOf(form).getNextStartedActivity();
        PetInfo pet = new PetInfo();
        pet.petId = petId;
        pet.name = name;
        Shadows.shadowOf(form).receiveResult(pets, Activity.RESULT_OK, new Intent().putExtra("petdetail", pet));
    }

    /** Adds a photo to a notice form: the grid's add cell, "album", and the album's answer. */
    public static void addPhoto(Activity form, String name) throws Exception {
        GridView grid = (GridView) form.findViewById(R.id.grid_imglist);
        Fresh.row(grid, 0);
        grid.performItemClick(grid.getChildAt(grid.getChildCount() - 1), grid.getChildCount() - 1, 0);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pop_container)).getChildAt(1).performClick();
        Intent album = Shadows.shadowOf(form).getNextStartedActivity();
        HttpHelper.getInstance().clearEntries();
        HttpHelper.getInstance().addEntry(Fresh.photo(name).getAbsolutePath());
        Shadows.shadowOf(form).receiveResult(album, 1004, new Intent());
    }
}
