/*
 * Drives the pet circle's two compose flows, and the refusal of an empty post, under Robolectric,
 * then checks what the server state from StandInServer.state() holds. The picture test starts at
 * MainActivity and opens the compose menu from the home container. It builds SendBlogActivity from
 * the captured intent, feeds it an album result and sends. It then hands the intent the send
 * screen starts back to MainActivity and finds the post at the top of the near feed. The video
 * test skips the menu and gives SendVideoBlogActivity a file path directly.
 */
package ideal.pet.discovery;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.toast;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.discovery.DiscoveryTesting.addUser;
import static ideal.pet.discovery.DiscoveryTesting.picture;
import static ideal.pet.discovery.DiscoveryTesting.signIn;
import static ideal.pet.discovery.DiscoveryTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvaNex.Fresh;

import ideal.oss.HttpHelper;
import ideal.pet.R;
import ideal.pet.activity.MainActivity;
import ideal.pet.discovery.ui.BlogContainerFragment;
import ideal.pet.discovery.ui.send.ImageScanActivity;
import ideal.pet.discovery.ui.send.SendBlogActivity;
import ideal.pet.discovery.ui.send.video.SendVideoBlogActivity;
import ideal.pet.model2.BlogItem;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Posting to the pet circle from the home tab's compose menu: pictures from the album, or a video. */
@RunWith(RobolectricTestRunner.class)
public class SendPostTest {

    /**
     * Runs before each test, so every post here is made by u1, which is what the userid check on
     * the stored blog expects.
     */
    @Before
    public void signedIn() throws Exception {
        startServer();
        addUser("u1", "Alice");
        signIn("u1", "Alice");
    }

    @Test
    public void aPostWithAPictureFromTheAlbumIsSentAndComesFirstOnTheHomeTab() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // The container is taken as fragment 0 of the support manager; any other fragment in that
        // slot would break the cast.
        BlogContainerFragment container = (BlogContainerFragment) main.get().getSupportFragmentManager().getFragments().get(0);
        ViewPager pager = (ViewPager) container.getView().findViewById(R.id.viewpager);
        // Page 0 is the near tab, which is checked again once the post has been sent.
        Fragment near = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        // the near tab has been loaded for where the user is
        waitFor(() -> near.getView() != null && main.get().getString(R.string.blog_empty).equals(((TextView) near.getView().findViewById(R.id.hint_tv)).getText().toString()));
        container.getView().findViewById(R.id.edit_btn).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ViewGroup) menu.findViewById(R.id.pop_container)).getChildAt(1).performClick();
        // Entry 1 of the menu's pop_container must start SendBlogActivity for a result; its intent
        // is kept so the compose screen is built with the same extras.
        ShadowActivity.IntentForResult compose = Shadows.shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(SendBlogActivity.class.getName(), compose.intent.getComponent().getClassName());

        SendBlogActivity send = Robolectric.buildActivity(SendBlogActivity.class, compose.intent).setup().visible().get();
        // Building the compose screen starts ImageScanActivity at once, before anything is tapped.
        Intent album = Shadows.shadowOf(send).getNextStartedActivity();
        assertEquals(ImageScanActivity.class.getName(), album.getComponent().getClassName());
        // The result intent below is empty, so the chosen picture reaches the screen only through
        // this HttpHelper entry, which must be added before the result arrives.
        HttpHelper.getInstance().addEntry(picture("cat.jpg"));
        Shadows.shadowOf(send).receiveResult(album, 1004, new Intent());
        ((EditText) send.findViewById(R.id.send_blog_content)).setText("Sunny nap");
        send.findViewById(R.id.send_blog_button).performClick();
        // The screen finishes once sending is done, so the server checks below run after the
        // upload.
        waitFor(() -> send.isFinishing());

        JSONObject blog = StandInServer.state().table("blogs").get(0);
        assertEquals("u1", blog.optString("userid"));
        assertEquals("Sunny nap", blog.optString("content"));
        // One picture under picurl P is stored as both P_0.jpg and P_0s.jpg, so both files must
        // exist.
        assertEquals(1, blog.optInt("picnum"));
        assertNotNull(StandInServer.state().file(blog.optString("picurl") + "_0.jpg"));
        assertNotNull(StandInServer.state().file(blog.optString("picurl") + "_0s.jpg"));

        Intent back = Shadows.shadowOf(send).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // newIntent hands the intent the send screen started to the MainActivity already running,
        // as returning to it would, instead of building a second one.
        main.newIntent(back);
        ListView list = ((PullToRefreshListView) near.getView().findViewById(R.id.blog_list)).getRefreshableView();
        // The pull-to-refresh list has header rows, so a post is present only once the count
        // exceeds the header count.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        BlogItem first = (BlogItem) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("Sunny nap", first.content);
        // The matching blogid ties the row to the stored post rather than to any post with the
        // same text.
        assertEquals(blog.optString("blogid"), first.blogId);
        // the post is where the near feed was asked from
        assertEquals("<0.01km", ((TextView) row(list, list.getHeaderViewsCount()).findViewById(R.id.user_distance_tv)).getText().toString());
    }

    /**
     * Opened directly with send_select 1, with no text and no picture.
     */
    @Test
    public void anEmptyPostIsNotSent() throws Exception {
        SendBlogActivity send = Robolectric.buildActivity(SendBlogActivity.class,
                new Intent().putExtra("send_select", 1)).setup().visible().get();
        send.findViewById(R.id.send_blog_button).performClick();
        Fresh.quiet();
        // Sending is refused on the device: the toast carries blog_send_empty and no row reaches
        // the blogs table.
        assertEquals(send.getString(R.string.blog_send_empty), toast());
        assertTrue(StandInServer.state().table("blogs").isEmpty());
    }

    @Test
    public void aRecordedVideoIsUploadedWithItsPictureAndSentAsAVideoPost() throws Exception {
        // The eight bytes written here are the whole file the screen uploads; the test only checks
        // that it was stored.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        }
        // video_path is the only extra the send screen gets, pointing at the file in the cache
        // dir.
        SendVideoBlogActivity send = Robolectric.buildActivity(SendVideoBlogActivity.class,
                new Intent().putExtra("video_path", video.getAbsolutePath())).setup().visible().get();
        ((EditText) send.findViewById(R.id.send_video_content)).setText("Our walk");
        send.findViewById(R.id.send_video_button).performClick();
        waitFor(() -> send.isFinishing());

        JSONObject blog = StandInServer.state().table("blogs").get(0);
        assertEquals("video", blog.optString("type"));
        assertEquals("Our walk", blog.optString("content"));
        // With picurl P, the video is stored as P.mp4 and a picture alongside it as P_0s.jpg.
        assertNotNull(StandInServer.state().file(blog.optString("picurl") + ".mp4"));
        assertNotNull(StandInServer.state().file(blog.optString("picurl") + "_0s.jpg"));
        Intent back = Shadows.shadowOf(send).getNextStartedActivity();
        // The intent started on finishing carries the new post as a serialized BlogItem under
        // newItem, with type video.
        assertEquals("video", ((BlogItem) back.getSerializableExtra("newItem")).type);
    }
}
