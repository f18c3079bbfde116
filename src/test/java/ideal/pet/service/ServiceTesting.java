package ideal.pet.service;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;

import ideal.oss.HttpHelper;
import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.community.model.PetInfo;
import ideal.pet.model2.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * What the service-area tests share: accounts on the stand-in server, signing in as one of them,
 * a photo on disk, and waiting for the app's background work.
 */
public final class ServiceTesting {

    private ServiceTesting() {
    }

    public static void startServer() throws InterruptedException {
        Fresh.quiet();
        StandInServer.start();
        StandInServer.reset();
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

    /** A small JPEG in the app's cache folder. */
    public static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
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
        row(grid, 0);
        grid.performItemClick(grid.getChildAt(grid.getChildCount() - 1), grid.getChildCount() - 1, 0);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pop_container)).getChildAt(1).performClick();
        Intent album = Shadows.shadowOf(form).getNextStartedActivity();
        HttpHelper.getInstance().clearEntries();
        HttpHelper.getInstance().addEntry(photo(name).getAbsolutePath());
        Shadows.shadowOf(form).receiveResult(album, 1004, new Intent());
    }

    /** The text of the latest toast, also of one the app shows with its own view. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        View text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_tv);
        return text instanceof TextView ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", condition.call());
    }

    /** The child view the list or grid shows for an adapter position (headers counted). */
    public static View row(AbsListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
