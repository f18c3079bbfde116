/*
 * Tests the screens behind MesssageActivity: answer notices kept locally in PetInfoStore, the list
 * of a user's answers that were marked useful, and the user's own questions. The setup stores a
 * question by u1 and u2's answer to it on the server; answerNotice() writes a matching notice row
 * straight into the local store, so the hub has something to show without any message arriving.
 * Each test opens the hub, clicks one entry, takes the intent it starts and builds that activity,
 * then works its pull-to-refresh list, where the first item sits at row 1 after the refresh
 * header.
 */
package ideal.pet.community;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.community.CommunityTesting.addUser;
import static ideal.pet.community.CommunityTesting.ask;
import static ideal.pet.community.CommunityTesting.signIn;
import static ideal.pet.community.CommunityTesting.startServer;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.pet.api.PetInfoStore;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.ui.AdmireAnswerActivity;
import ideal.pet.community.ui.ClassificationActivity;
import ideal.pet.community.ui.CommunityMessageActivity;
import ideal.pet.community.ui.MesssageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The message hub: notices of answers to the user's questions, the user's answers that were
 * marked useful, and the user's own questions ("my help").
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityMessagesTest {
    private String questionId;

    @Before
    public void bobAnsweredAlice() throws Exception {
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        questionId = ask("u1", "yiliao", "My cat sneezes", "Since Monday");
        CommunityApi.getInstance().addAnswer("u2", questionId, "Keep her warm");
    }

    /** The notice the chat command of Bob's answer leaves in Alice's store. */
    private void answerNotice(String time) {
        // Fills every column the notice screens read; answer_id is read back from the server's
        // answers table, and f_time and answer_time share the given time.
        ContentValues values = new ContentValues();
        values.put("cmd_type", 1);
        values.put("f_name", "Bob");
        values.put("f_avatar", "/avatar/u2s.jpg");
        values.put("f_info", "Keep her warm");
        values.put("f_time", time);
        values.put("reply_id", questionId);
        values.put("community_id", questionId);
        values.put("community_picurl", "");
        values.put("community_picnum", "0");
        values.put("status", "-1");
        values.put("msg_tip", RuntimeEnvironment.getApplication().getString(R.string.reply_your_community));
        values.put("to_info", "Since Monday");
        values.put("community_user_id", "u1");
        values.put("answer_id", StandInServer.state().table("answers").get(0).optString("id"));
        values.put("answer_user_id", "u2");
        values.put("answer_name", "Bob");
        values.put("answer_info", "Keep her warm");
        values.put("answer_time", time);
        PetInfoStore.getInstance(RuntimeEnvironment.getApplication()).insertValues(values);
    }

    @Test
    public void theHubShowsTheLatestNoticeAndTheNoticesListLetsOneBeDeleted() throws Exception {
        signIn("u1", "Alice");
        // The notice is stored before the hub opens so it is present when the hub loads.
        answerNotice("2016-03-01 10:00:00");
        final MesssageActivity hub = Robolectric.buildActivity(MesssageActivity.class).setup().visible().get();
        final TextView tip = (TextView) hub.findViewById(R.id.item_message_answer_tip_tv);
        // The wait is on the tip's first word so it passes once the notice has loaded; the full
        // text is checked next.
        waitFor(() -> tip.getText().toString().startsWith("Bob"));
        assertEquals("Bob answered your question:Keep her warm", tip.getText().toString());
        // The news counter shows 1 for the one stored notice.
        assertEquals("1", ((TextView) hub.findViewById(R.id.item_message_answer_news_tv)).getText().toString());

        hub.findViewById(R.id.message_my_answer).performClick();
        Intent notices = Shadows.shadowOf(hub).getNextStartedActivity();
        final CommunityMessageActivity activity = Robolectric.buildActivity(CommunityMessageActivity.class, notices).setup().visible().get();
        // This tab click shows the second page; getFragments().get(1) relies on the notices list
        // being the second fragment.
        activity.findViewById(R.id.community_message_tv).performClick();
        final View page = activity.getSupportFragmentManager().getFragments().get(1).getView();
        final ListView list = ((PullToRefreshListView) page.findViewById(R.id.noti_blog_list)).getRefreshableView();
        // Row 1 is the first notice, after the list's refresh header.
        waitFor(() -> row(list, 1) != null);
        assertEquals("Keep her warm", ((TextView) row(list, 1).findViewById(R.id.message_item_from_info_tv)).getText().toString());
        row(list, 1).findViewById(R.id.message_item_whole_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_layout_sure_tv).performClick();
        // After the confirm, the row leaves the list and getPosts(false) returns nothing from the
        // local store.
        waitFor(() -> row(list, 1) == null);
        assertEquals(0, PetInfoStore.getInstance(activity).getPosts(false).size());
    }

    @Test
    public void theAnswererSeesTheAnswerTheAskerMarkedUseful() throws Exception {
        String answerId = StandInServer.state().table("answers").get(0).optString("id");
        // The asker u1 marks the answer useful through the API before u2 signs in, so the useful
        // list has it on its first load.
        CommunityApi.getInstance().setUseful("u1", questionId, answerId);
        signIn("u2", "Bob");
        MesssageActivity hub = Robolectric.buildActivity(MesssageActivity.class).setup().visible().get();
        hub.findViewById(R.id.message_my_adoption).performClick();
        Intent useful = Shadows.shadowOf(hub).getNextStartedActivity();
        final AdmireAnswerActivity activity = Robolectric.buildActivity(AdmireAnswerActivity.class, useful).setup().visible().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.admire_answer_listview)).getRefreshableView();
        waitFor(() -> row(list, 1) != null);
        assertEquals("My cat sneezes", ((TextView) row(list, 1).findViewById(R.id.answer_item_title_tv)).getText().toString());
        assertEquals("Keep her warm", ((TextView) row(list, 1).findViewById(R.id.answer_item_info_tv)).getText().toString());
        // Tapping the answer text must start an activity carrying both the question id and the
        // answer id.
        row(list, 1).findViewById(R.id.answer_item_info_tv).performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(questionId, opened.getStringExtra("community_id"));
        assertEquals(answerId, opened.getStringExtra("answer_id"));
    }

    @Test
    public void myHelpListsMyQuestionsAndDeletesOneByLongPress() throws Exception {
        // A question by u2 is added so the list must show only u1's; row 2 staying empty proves
        // that.
        ask("u2", "yanghu", "Bathing a puppy", "How often?");
        signIn("u1", "Alice");
        MesssageActivity hub = Robolectric.buildActivity(MesssageActivity.class).setup().visible().get();
        hub.findViewById(R.id.message_my_help).performClick();
        Intent help = Shadows.shadowOf(hub).getNextStartedActivity();
        // the first reply may come before the screen is resumed: it is shown all the same
        ActivityController<ClassificationActivity> opening = Robolectric.buildActivity(ClassificationActivity.class, help).create();
        final ListView list = ((PullToRefreshListView) opening.get().findViewById(R.id.classification_listview)).getRefreshableView();
        waitFor(() -> row(list, 1) != null);
        // The rest of the lifecycle runs after the first row is already in, and the row must still
        // be there afterwards.
        opening.start().postCreate(null).resume().visible();
        assertEquals("My cat sneezes", ((TextView) row(list, 1).findViewById(R.id.ask_item_top_title_tv)).getText().toString());
        assertEquals(null, row(list, 2));
        row(list, 1).findViewById(R.id.ask_item_whole_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_layout_sure_tv).performClick();
        // The deletion must reach both the server's topics table and the list.
        waitFor(() -> StandInServer.state().find("topics", "id", questionId) == null && row(list, 1) == null);
    }
}
