/*
 * Checks the post detail page against the test server, signing in as the author or as another user
 * and checking both the rows the server stores and what the page shows. Each test starts from one
 * post by u1. open() builds the page the way the feed would and lets its delayed first loads run,
 * while comment() and choose() drive the comment box and the page's pop-up menu. List positions
 * are fixed: row 1 is the post itself, with its like, comment and follow controls, and comments
 * start at row 2. Server rows are read from the server's tables after waiting on a condition.
 */
package ideal.pet.discovery;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.toast;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.discovery.DiscoveryTesting.addPost;
import static ideal.pet.discovery.DiscoveryTesting.addUser;
import static ideal.pet.discovery.DiscoveryTesting.signIn;
import static ideal.pet.discovery.DiscoveryTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.discovery.ui.BlogDetailActivity;
import ideal.pet.discovery.ui.BlogLikesActivity;
import ideal.pet.model2.BlogItem;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** A post's detail page: comments, replies, likes, following the author, deleting, copying. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    /**
     * Id the server gave Alice's post; open() and the likes test address the post by it.
     */
    private String postId;

    @Before
    public void alicePosted() throws Exception {
        // Each test builds its own server with the two users and Alice's post, and the assertions
        // count rows from there, e.g. one like after the first tap.
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        postId = addPost("u1", "Look at my cat", "");
    }

    /** The page as the feed opens it. */
    private BlogDetailActivity open() throws Exception {
        // The item mirrors the server's post so the page has it before loading anything; listid 0
        // is the feed row it reports back when the post is deleted.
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
        return detail;
    }

    private static ListView list(BlogDetailActivity detail) {
        // The pull-to-refresh widget wraps the real ListView; rows and adapter counts are read
        // from the inner one.
        return ((PullToRefreshListView) detail.findViewById(R.id.detail_comments_list)).getRefreshableView();
    }

    private static void comment(BlogDetailActivity detail, String text) throws Exception {
        // The comment control on the post's row, row 1, opens the comment box; the text and the
        // send button come after it.
        row(list(detail), 1).findViewById(R.id.comments_count).performClick();
        ((EditText) detail.findViewById(R.id.et_sendcomment)).setText(text);
        detail.findViewById(R.id.btn_send).performClick();
    }

    /** A tap on a row of the list. */
    private static void tap(ListView list, int position) {
        // The position is passed as both position and id, which is how a plain tap reaches the
        // list's item listener.
        list.performItemClick(row(list, position), position, position);
    }

    /** Picks an entry of the menu the page shows (the app's own pop-up list). */
    private static void choose(int index) {
        // The newest dialog is the menu the last tap opened; its entries are the children of
        // pop_container, in the order shown.
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ViewGroup) menu.findViewById(R.id.pop_container)).getChildAt(index).performClick();
    }

    @Test
    public void anotherUserCommentsLikesAndFollowsTheAuthor() throws Exception {
        signIn("u2", "Bob");
        final BlogDetailActivity detail = open();
        comment(detail, "So cute");
        // Count 3 is the post at row 1 plus the new comment at row 2, one more than before the
        // comment.
        waitFor(() -> list(detail).getAdapter().getCount() == 3);
        // The comment is stored from the commenter, u2, to the post's author, u1.
        JSONObject comment = StandInServer.state().table("blog_comments").get(0);
        assertEquals("u2", comment.optString("fromid"));
        assertEquals("u1", comment.optString("toid"));
        assertEquals("So cute", comment.optString("content"));
        assertEquals("So cute", ((TextView) row(list(detail), 2).findViewById(R.id.moments_content)).getText().toString());

        row(list(detail), 1).findViewById(R.id.like).performClick();
        waitFor(() -> StandInServer.state().table("blog_likes").size() == 1);
        Fresh.quiet();
        // A second like on the same post adds no row: the count stays at one, and the page toasts
        // the liked text instead.
        row(list(detail), 1).findViewById(R.id.like).performClick();
        Fresh.quiet();
        assertEquals(1, StandInServer.state().table("blog_likes").size());
        assertEquals(detail.getString(R.string.liked), toast());

        // Following from the post's row stores a follows row for u2 pointing at the author, u1.
        row(list(detail), 1).findViewById(R.id.user_concern).performClick();
        waitFor(() -> !StandInServer.state().where("follows", "userid", "u2").isEmpty());
        assertEquals("u1", StandInServer.state().where("follows", "userid", "u2").get(0).optString("concernid"));
    }

    @Test
    public void theAuthorRepliesDeletesAReplyAndCopiesAComment() throws Exception {
        signIn("u2", "Bob");
        final BlogDetailActivity first = open();
        comment(first, "Where did you get it?");
        // Bob's page has had the answer to his comment before Alice's page opens
        waitFor(() -> list(first).getAdapter().getCount() == 3);

        // Alice opens a fresh page, which loads Bob's comment from the server; the wait for three
        // rows is that load.
        signIn("u1", "Alice");
        final BlogDetailActivity detail = open();
        waitFor(() -> list(detail).getAdapter().getCount() == 3);
        // Menu index 1 differs by row: on Bob's comment it opens the reply box, and later, on
        // Alice's own reply, it asks to delete, as the confirm dialog there shows.
        tap(list(detail), 2);
        choose(1);
        ((EditText) detail.findViewById(R.id.et_sendcomment)).setText("From a shelter");
        detail.findViewById(R.id.btn_send).performClick();
        waitFor(() -> StandInServer.state().table("blog_comments").size() == 2);
        // The reply is the second stored comment, addressed back to Bob and flagged is_reply 1.
        JSONObject reply = StandInServer.state().table("blog_comments").get(1);
        assertEquals("u2", reply.optString("toid"));
        assertEquals(1, reply.optInt("is_reply"));
        // Four rows now, with the reply shown at row 2 above Bob's comment; the copy and delete
        // below rely on that order.
        waitFor(() -> list(detail).getAdapter().getCount() == 4);

        // The long-click listener is called directly, as a long press would call it, and puts the
        // row's text on the clipboard.
        list(detail).getOnItemLongClickListener().onItemLongClick(list(detail), row(list(detail), 2), 2, 2);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("From a shelter", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(list(detail), 2);
        choose(1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the reply leaves only Bob's original comment on the server.
        waitFor(() -> StandInServer.state().table("blog_comments").size() == 1);
        assertEquals("Where did you get it?", StandInServer.state().table("blog_comments").get(0).optString("content"));
    }

    @Test
    public void theAuthorDeletesThePostAndTheFeedIsToldWhichRow() throws Exception {
        signIn("u1", "Alice");
        final BlogDetailActivity detail = open();
        // The delete entry goes straight to the menu handler, which only asks for confirmation;
        // the post is removed once the positive button is pressed.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_blog_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> detail.isFinishing());
        assertTrue(StandInServer.state().table("blogs").isEmpty());
        assertEquals(1015, Shadows.shadowOf(detail).getResultCode());
        // The result carries back listid 0 from the opening intent so the feed can tell which row
        // went; -1 would mean the extra never arrived.
        assertEquals(0, Shadows.shadowOf(detail).getResultIntent().getIntExtra("listid", -1));
    }

    @Test
    public void aBlankCommentIsNotSent() throws Exception {
        signIn("u2", "Bob");
        BlogDetailActivity detail = open();
        // Three spaces count as blank: the page sends nothing, so blog_comments stays empty.
        comment(detail, "   ");
        Fresh.quiet();
        assertTrue(StandInServer.state().table("blog_comments").isEmpty());
    }

    @Test
    public void theLikesPageListsWhoLikedThePost() throws Exception {
        // The like is put straight into the server's table without going through the detail page;
        // blogid ties it to the post and fromid to Bob.
        StandInServer.state().insert("blog_likes", new JSONObject().put("id", "7").put("blogid", postId).put("fromid", "u2")
                .put("toid", "u1").put("time", "2024-05-01 11:00:00"));
        signIn("u1", "Alice");
        final BlogLikesActivity likes = Robolectric.buildActivity(BlogLikesActivity.class,
                new Intent().putExtra("blogid", postId)).setup().visible().get();
        final ListView list = ((PullToRefreshListView) likes.findViewById(R.id.user_list)).getRefreshableView();
        // The adapter also counts the list's header rows. One liker therefore shows as count minus
        // headers equal to one, with that liker's row at position 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        TextView nick = (TextView) row(list, 1).findViewById(R.id.user_nick);
        assertTrue(nick.getText().toString().contains("Bob"));
    }
}
