/*
 * Tests BlogPersonalActivity, a user's page, against a server seeded in the @Before method with u1
 * and u2 holding one post each. open() builds the screen from a BlogItem with only userId and
 * nickname set, plus a type extra of "3". One test signs in as u2 and views u1's page. It follows
 * and then unfollows, checking the button text and the follows table after each tap, then switches
 * tab. The other test signs in as u1 and replaces the background through a pick, a crop and an
 * upload, writing the cropped file itself at the path the crop intent names.
 */
package ideal.pet.discovery;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.discovery.DiscoveryTesting.addPost;
import static ideal.pet.discovery.DiscoveryTesting.addUser;
import static ideal.pet.discovery.DiscoveryTesting.picture;
import static ideal.pet.discovery.DiscoveryTesting.signIn;
import static ideal.pet.discovery.DiscoveryTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.discovery.ui.send.ImageScanActivity;
import ideal.pet.model2.BlogItem;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** A user's page in the pet circle: their posts, following them, changing one's own background. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    /**
     * Each account has one post, so u1's page listing exactly one row shows that u2's post is left
     * out.
     */
    @Before
    public void twoAccounts() throws Exception {
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        addPost("u1", "First walk", "");
        addPost("u2", "Not Alice's", "");
    }

    /**
     * Only userId and nickname are set on the BlogItem passed as blog_item; type is passed as the
     * string "3", not an int.
     */
    private static BlogPersonalActivity open(String userid, String name) {
        BlogItem item = new BlogItem();
        item.userId = userid;
        item.nickname = name;
        return Robolectric.buildActivity(BlogPersonalActivity.class, new Intent().putExtra("blog_item", item)
                .putExtra("type", "3")).setup().visible().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen, on which the post row shows below the header
    public void anotherUserSeesThePostsAndFollowsAndUnfollows() throws Exception {
        signIn("u2", "Bob");
        BlogPersonalActivity profile = open("u1", "Alice");
        final ListView list = ((PullToRefreshListView) profile.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        // Rows less headers: with one header row and the one post, 2 - 1 = 1.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        assertEquals("First walk", ((BlogItem) list.getAdapter().getItem(list.getHeaderViewsCount())).content);

        final Button follow = (Button) profile.findViewById(R.id.user_concern);
        // the follow state comes with the profile's info, which lets the button be tapped
        waitFor(() -> follow.isClickable());
        // Tapping must send the follow: the button text turns to user_noconcern and u2 gains a
        // follows row whose concernid is u1.
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals(profile.getString(R.string.user_noconcern)));
        assertEquals("u1", StandInServer.state().where("follows", "userid", "u2").get(0).optString("concernid"));

        // A second tap undoes it: the text goes back to user_concern and u2 has no follows rows
        // left.
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals(profile.getString(R.string.user_concern)));
        assertTrue(StandInServer.state().where("follows", "userid", "u2").isEmpty());

        ((TabLayout) profile.findViewById(R.id.tablayout_blog_personal)).getTabAt(1).select();
        // After selecting tab 1, the first row after the headers is polled until it has a blognum
        // view starting with "1", the count of u1's posts. The null checks keep the wait going
        // while the row is missing or still uses the other tab's layout.
        waitFor(() -> {
            View footprint = row(list, list.getHeaderViewsCount());
            return footprint != null && footprint.findViewById(R.id.blognum) != null
                    && ((TextView) footprint.findViewById(R.id.blognum)).getText().toString().startsWith("1");
        });
    }

    @Test
    public void theOwnerChangesTheBackgroundWithACroppedPicture() throws Exception {
        signIn("u1", "Alice");
        BlogPersonalActivity profile = open("u1", "Alice");
        final ListView list = ((PullToRefreshListView) profile.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        // The background opens a menu whose entry 0 picks a picture.
        profile.findViewById(R.id.user_bg).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ViewGroup) menu.findViewById(R.id.pop_container)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ImageScanActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is started with ImageMode 1003 and answered with result code 1004, with the
        // picture's path under avatarPath.
        assertEquals(1003, pick.intent.getIntExtra("ImageMode", 0));
        Shadows.shadowOf(profile).receiveResult(pick.intent, 1004, new Intent().putExtra("avatarPath", picture("bg.jpg")));

        ShadowActivity.IntentForResult crop = Shadows.shadowOf(profile).getNextStartedActivityForResult();
        // The screen then asks for a crop with this action; nothing handles that intent here, so
        // the test writes the output file itself.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output's folder may not exist yet; Files.copy without REPLACE_EXISTING also throws
        // if the target file is already there.
        cropped.getParentFile().mkdirs();
        Files.copy(new File(picture("cropped.jpg")).toPath(), cropped.toPath());
        // RESULT_OK comes with an empty intent, so the screen must read the cropped picture from
        // the path it named.
        Shadows.shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // The user's row is fetched once and then polled, so the wait ends only if that same
        // object gets a background.
        final JSONObject user = StandInServer.state().where("users", "userid", "u1").get(0);
        waitFor(() -> !user.optString("background").isEmpty());
        // With background B, the upload is stored as B_0.jpg.
        assertFalse(StandInServer.state().file(user.optString("background") + "_0.jpg") == null);
    }
}
