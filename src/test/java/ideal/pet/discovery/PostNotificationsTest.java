/*
 * Follows one comment from Bob's detail page to Alice's notices, across two chat logins in the
 * same test. The setup gives both users chat accounts with the password chatAs logs in with, then
 * adds one post by Alice. Bob's comment must reach the chat_inbox table before Alice logs in. Her
 * chat session count then drives the badge on the home screen, whose tap leads to the notices
 * screen and its all-notices fragment, where the single notice is deleted.
 */
package ideal.pet.discovery;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.discovery.DiscoveryTesting.addPost;
import static ideal.pet.discovery.DiscoveryTesting.addUser;
import static ideal.pet.discovery.DiscoveryTesting.signIn;
import static ideal.pet.discovery.DiscoveryTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.activity.MainActivity;
import ideal.pet.api.ConsultManager;
import ideal.pet.discovery.ui.BlogDetailActivity;
import ideal.pet.discovery.ui.BlogHistoryFragment;
import ideal.pet.discovery.ui.NotiBlogHistoryActivity;
import ideal.pet.model2.BlogItem;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** One account comments on another's post; the author finds it from the home tab's entry among their post notifications. */
@RunWith(RobolectricTestRunner.class)
public class PostNotificationsTest {

    private String postId;

    @Before
    public void alicePosted() throws Exception {
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        // Chat accounts for both users, with the password that chatAs logs in with.
        StandInServer.state().insert("chat_users", new JSONObject().put("username", "u1").put("password", "secret"));
        StandInServer.state().insert("chat_users", new JSONObject().put("username", "u2").put("password", "secret"));
        postId = addPost("u1", "Look at my cat", "");
    }

    /** Signs in to the app and to chat, as a login does. */
    private static void chatAs(String userid, String name) throws Exception {
        // A one-slot array, because the anonymous callback can only write through a captured final
        // variable; the wait below polls it.
        final boolean[] done = new boolean[1];
        // Logging out first lets the same test sign a second user in to chat after the first.
        EMChatManager.getInstance().logout(null);
        signIn(userid, name);
        EMChatManager.getInstance().login(userid, "secret", new EMCallBack() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            // Only onSuccess sets the flag, so a failed login leaves the wait unsatisfied.
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        waitFor(() -> done[0]);
    }

    @Test
    public void theAuthorSeesTheCommentAndClearsTheList() throws Exception {
        chatAs("u2", "Bob");
        BlogItem item = new BlogItem();
        item.blogId = postId;
        item.userId = "u1";
        item.nickname = "Alice";
        item.content = "Look at my cat";
        BlogDetailActivity detail = Robolectric.buildActivity(BlogDetailActivity.class, new Intent()
                .putExtra("blog_item", item).putExtra("listid", 0).putExtra("from", "blog_all")).setup().visible().get();
        // the page asks for its comments, likes and the author's state 500 ms after it opens
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Fresh.quiet();
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.detail_comments_list)).getRefreshableView();
        row(comments, 1).findViewById(R.id.comments_count).performClick();
        ((EditText) detail.findViewById(R.id.et_sendcomment)).setText("So cute");
        detail.findViewById(R.id.btn_send).performClick();
        // The test waits for a chat_inbox row rather than for the comment row, because that
        // message is what Alice's chat login picks up later.
        waitFor(() -> !StandInServer.state().table("chat_inbox").isEmpty());
        // Bob's page has had the server's answer
        Fresh.quiet();

        chatAs("u1", "Alice");
        // Alice's login brings in one chat session, the notice of Bob's comment. The home screen
        // is built only after that, so its badge reads 1.
        waitFor(() -> ConsultManager.getInstance(RuntimeEnvironment.getApplication()).getSessionCount() == 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(main.findViewById(R.id.blog_news).isShown());
        assertEquals("1", ((TextView) main.findViewById(R.id.blog_news_num)).getText().toString());
        main.findViewById(R.id.blog_news).performClick();
        // The notices screen is built from the intent that the badge's tap started, so it gets the
        // same extras.
        NotiBlogHistoryActivity notices = Robolectric.buildActivity(NotiBlogHistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        notices.findViewById(R.id.blog_news_all).performClick();
        // The all-notices button adds its page later, so the test waits until a
        // BlogHistoryFragment exists and has a view.
        waitFor(() -> notices.getSupportFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof BlogHistoryFragment && page.getView() != null));
        Fragment all = null;
        // Keeps the last BlogHistoryFragment in the manager's list; the wait above ensures there
        // is at least one, so all is not left null.
        for (Fragment page : notices.getSupportFragmentManager().getFragments()) {
            all = page instanceof BlogHistoryFragment ? page : all;
        }
        final ListView list = ((PullToRefreshListView) all.getView().findViewById(R.id.noti_blog_list)).getRefreshableView();
        // One notice, Bob's comment, once the headers are taken off the count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);

        // Deleting from the fragment's menu asks for confirmation. After the positive button the
        // list drops to zero rows and the empty view shows.
        all.onOptionsItemSelected(new RoboMenuItem(R.id.menu_noti_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 0);
        assertTrue(all.getView().findViewById(R.id.noti_blog_empty).isShown());
    }
}
