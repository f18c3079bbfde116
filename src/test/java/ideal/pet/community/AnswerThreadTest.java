/*
 * Exercises ConversationActivity and CoverMessActivity, which show one answer's thread, reached by
 * tapping the more-replies link on an answer row of QuestionDetailActivity. The setup stores a
 * question by u1, an answer by u2 and three replies through CommunityApi directly, so the thread
 * has content before any screen opens. openThread() captures the intent the question page starts
 * and returns it, and each test builds the activity it needs from that intent. Tests then read the
 * thread through comment() and check the server's replies and answers tables.
 */
package ideal.pet.community;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.community.CommunityTesting.addUser;
import static ideal.pet.community.CommunityTesting.ask;
import static ideal.pet.community.CommunityTesting.signIn;
import static ideal.pet.community.CommunityTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.ui.ConversationActivity;
import ideal.pet.community.ui.CoverMessActivity;
import ideal.pet.community.ui.QuestionDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The whole thread of one answer, opened from the question's "more replies": reading it,
 * replying, the asker marking the answer useful, and the way back to the question.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerThreadTest {
    private String questionId;
    private String answerId;

    @Before
    public void anAnswerWithThreeReplies() throws Exception {
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        questionId = ask("u1", "yiliao", "My cat sneezes", "Since Monday");
        CommunityApi.getInstance().addAnswer("u2", questionId, "Keep her warm");
        // The answer's id is read back from the server's answers table; it holds only this answer,
        // so index 0 is it.
        answerId = StandInServer.state().table("answers").get(0).optString("id");
        // The replies go from u1 to u2 in this order; theThreadListsTheRepliesAndTakesANewOne
        // expects "How warm?" at row 0 and "Thanks" at row 2.
        for (String text : new String[] { "How warm?", "Not too warm", "Thanks" }) {
            CommunityApi.getInstance().addComment("u1", "u2", answerId, text, null);
        }
    }

    /** Opens the question and taps the answer's "more replies". */
    private Intent openThread() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class)
                .putExtra("community_id", questionId);
        ActivityController<QuestionDetailActivity> screen = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().visible();
        final QuestionDetailActivity question = screen.get();
        final ListView answers = ((PullToRefreshListView) question.findViewById(R.id.question_detail_pull_listview)).getRefreshableView();
        // Position 2 is the first answer, after the refresh and question headers; the wait also
        // covers the more link being laid out and made visible.
        waitFor(() -> row(answers, 2) != null && row(answers, 2).findViewById(R.id.answer_item_more_conversation_tv) != null
                && row(answers, 2).findViewById(R.id.answer_item_more_conversation_tv).getVisibility() == View.VISIBLE);
        row(answers, 2).findViewById(R.id.answer_item_more_conversation_tv).performClick();
        // Robolectric records the started activity instead of launching it, so the intent is taken
        // and its target checked.
        Intent thread = Shadows.shadowOf(question).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), thread.getComponent().getClassName());
        screen.pause().stop();
        return thread;
    }

    /**
     * Returns the text of the reply at index, counted after two header positions, or null while
     * the row or its text view is missing, which lets waitFor poll it.
     */
    private static String comment(ConversationActivity activity, int index) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.conversation_detail_pull_listview)).getRefreshableView();
        View row = row(list, index + 2);
        TextView text = row == null ? null : (TextView) row.findViewById(R.id.conversation_item_tv);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void theThreadListsTheRepliesAndTakesANewOne() throws Exception {
        signIn("u2", "Bob");
        final ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, openThread()).setup().visible().get();
        // Waiting for the third reply means all three have rendered, so row 0 can be checked
        // straight after.
        waitFor(() -> comment(activity, 2) != null && comment(activity, 2).contains("Thanks"));
        assertTrue(comment(activity, 0).contains("How warm?"));

        // The reply link here sits on the thread's answer header, so the new reply targets that
        // answer.
        activity.findViewById(R.id.answer_item_reply_tv).performClick();
        ((EditText) activity.findViewById(R.id.et_sendcomment)).setText("You are welcome");
        activity.findViewById(R.id.btn_send).performClick();
        // The new reply shows at row 0 ahead of the older ones, while on the server it is the
        // fourth stored reply, index 3.
        waitFor(() -> comment(activity, 0) != null && comment(activity, 0).contains("You are welcome"));
        assertEquals(4, StandInServer.state().table("replies").size());
        assertEquals("u2", StandInServer.state().table("replies").get(3).optString("from_userid"));
    }

    @Test
    public void aReplyTheServerRefusesShowsAFailureAndClosesTheSendingDialog() throws Exception {
        signIn("u2", "Bob");
        final ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, openThread()).setup().visible().get();
        // Clearing the answers table after the thread has loaded removes the answer the reply
        // points at, so the server refuses it.
        StandInServer.state().table("answers").clear();
        activity.findViewById(R.id.answer_item_reply_tv).performClick();
        ((EditText) activity.findViewById(R.id.et_sendcomment)).setText("You are welcome");
        activity.findViewById(R.id.btn_send).performClick();
        waitFor(() -> activity.getString(R.string.commit_comment_fial).equals(ShadowToast.getTextOfLatestToast()));
        // The sending dialog must be closed on failure, and the reply count stays at the three
        // from setup.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, StandInServer.state().table("replies").size());
    }

    @Test
    public void theAskerMarksTheAnswerUsefulInItsThread() throws Exception {
        signIn("u1", "Alice");
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, openThread()).setup().visible().get();
        CheckBox useful = (CheckBox) activity.findViewById(R.id.answer_item_useful_cb);
        // Only the asker u1 gets the useful box enabled in the thread.
        assertTrue(useful.isEnabled());
        useful.performClick();
        waitFor(() -> StandInServer.state().table("answers").get(0).optInt("is_userful") == 1);
    }

    @Test
    public void theThreadFromANoticeLeadsBackToTheQuestion() throws Exception {
        signIn("u1", "Alice");
        // Retargeting the same intent at CoverMessActivity opens the thread as a notice would,
        // with the same extras.
        Intent thread = openThread().setClass(RuntimeEnvironment.getApplication(), CoverMessActivity.class);
        CoverMessActivity activity = Robolectric.buildActivity(CoverMessActivity.class, thread).setup().visible().get();
        // The to_community menu item must start the question page with the question's id as
        // community_id.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.to_community));
        Intent back = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(questionId, back.getStringExtra("community_id"));
    }
}
