/*
 * Drives QuestionDetailActivity under Robolectric against a server started fresh before each test,
 * with accounts u1 and u2 and one question asked by u1. Each test signs in as one account, opens
 * the question page through open(), acts on its views, and then checks both the rendered answer
 * rows and the server's answers or replies tables. answerAs seeds one answer through the page
 * itself, so later steps see an answer made the way a user makes one. Because the server replies
 * asynchronously, checks of rendered or stored state go through waitFor rather than asserting
 * right after a click.
 */
package ideal.pet.community;

import static com.welvaNex.Fresh.quiet;
import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.community.CommunityTesting.addUser;
import static ideal.pet.community.CommunityTesting.ask;
import static ideal.pet.community.CommunityTesting.signIn;
import static ideal.pet.community.CommunityTesting.startServer;
import static ideal.pet.personal.Me.text;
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
import ideal.pet.community.ui.QuestionDetailActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * A question's page: one account asks, another answers it there, the asker marks the answer
 * useful, replies go under an answer, and the asker may delete answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerQuestionTest {
    /**
     * Id returned by ask() in the setup; open() passes it as the community_id extra and
     * serverAnswers() filters the answers table on it.
     */
    private String questionId;

    @Before
    public void askAQuestion() throws Exception {
        // The server is started before any user is added, since addUser and ask write into its
        // state.
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        questionId = ask("u1", "yiliao", "My cat sneezes", "Since Monday");
    }

    /**
     * Builds the page for questionId and blocks until the title shows the question, so callers can
     * assume the question has loaded; the controller is returned so the caller can take the page
     * through pause, stop and destroy.
     */
    private ActivityController<QuestionDetailActivity> open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class)
                .putExtra("community_id", questionId);
        final ActivityController<QuestionDetailActivity> controller =
                Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().visible();
        // The title is the asked title with a prefix: "My cat sneezes" is shown as "Question: My
        // cat sneezes".
        waitFor(() -> "Question: My cat sneezes".equals(text(controller.get(), R.id.question_detail_title_tv)));
        return controller;
    }

    private static ListView answers(QuestionDetailActivity activity) {
        // The pull-to-refresh view wraps the real ListView, and row positions are counted in that
        // inner list, headers included.
        return ((PullToRefreshListView) activity.findViewById(R.id.question_detail_pull_listview)).getRefreshableView();
    }

    private List<JSONObject> serverAnswers() {
        return StandInServer.state().where("answers", "community_id", questionId);
    }

    /**
     * Posts one answer as the given account and closes the page. It waits for the stored count to
     * reach one, so it suits a question with no answers yet; on a second call the count would
     * already be one and the wait would return at once.
     */
    private void answerAs(String userid, String name, String answer) throws Exception {
        signIn(userid, name);
        ActivityController<QuestionDetailActivity> controller = open();
        ((EditText) controller.get().findViewById(R.id.et_sendcomment)).setText(answer);
        controller.get().findViewById(R.id.btn_send).performClick();
        waitFor(() -> serverAnswers().size() == 1);
        // the page has had the server's answer before it closes
        quiet();
        // The page is destroyed so the next open() builds a fresh page under whichever account
        // signs in next.
        controller.pause().stop().destroy();
    }

    /** Answer rows sit below the list's refresh header and the question header. */
    private static View answerRow(QuestionDetailActivity activity, int index) {
        // Index 0 maps to list position 2: position 0 is the refresh header and position 1 the
        // question header.
        return row(answers(activity), index + 2);
    }

    /**
     * Looks only at the first answer row and returns false while that row or its name view is not
     * there yet, so waitFor can poll it.
     */
    private static boolean showsAnswerBy(QuestionDetailActivity activity, String name) {
        View row = answerRow(activity, 0);
        TextView nameView = row == null ? null : (TextView) row.findViewById(R.id.answer_item_name_tv);
        return nameView != null && name.equals(nameView.getText().toString());
    }

    @Test
    public void anotherAccountAnswersAndTheAskerMarksTheAnswerUseful() throws Exception {
        signIn("u2", "Bob");
        ActivityController<QuestionDetailActivity> bobsScreen = open();
        final QuestionDetailActivity bob = bobsScreen.get();
        // a question with no pet shows its asker and no pet card
        assertTrue(bob.findViewById(R.id.question_detail_user_name_tv).isShown());
        assertFalse(bob.findViewById(R.id.question_detail_pet_name_tv).isShown());
        ((EditText) bob.findViewById(R.id.et_sendcomment)).setText("Keep her warm");
        bob.findViewById(R.id.btn_send).performClick();
        // Waiting on the rendered row rather than the server also shows that the page reloaded its
        // list after sending.
        waitFor(() -> showsAnswerBy(bob, "Bob"));
        assertEquals("Keep her warm", serverAnswers().get(0).optString("info"));
        assertEquals("u2", serverAnswers().get(0).optString("user_id"));
        // The useful box is disabled for u2, who did not ask the question; the second half shows
        // it enabled for the asker.
        assertFalse(((CheckBox) answerRow(bob, 0).findViewById(R.id.answer_item_useful_cb)).isEnabled());
        bobsScreen.pause().stop().destroy();

        signIn("u1", "Alice");
        final QuestionDetailActivity alice = open().get();
        waitFor(() -> showsAnswerBy(alice, "Bob"));
        CheckBox useful = (CheckBox) answerRow(alice, 0).findViewById(R.id.answer_item_useful_cb);
        assertTrue(useful.isEnabled());
        useful.performClick();
        // The server field is spelled is_userful; the test expects 1 once the asker has marked the
        // answer useful.
        waitFor(() -> serverAnswers().get(0).optInt("is_userful") == 1);
    }

    @Test
    public void anEmptyAnswerIsNotSent() throws Exception {
        signIn("u2", "Bob");
        QuestionDetailActivity bob = open().get();
        // The text box is left empty, so the click should only raise the empty-message toast.
        bob.findViewById(R.id.btn_send).performClick();
        assertEquals(bob.getString(R.string.message_can_not_empty), ShadowToast.getTextOfLatestToast());
        // The emptiness check comes after quiet() so it does not pass merely because a send is
        // still in flight.
        quiet();
        assertTrue(serverAnswers().isEmpty());
    }

    @Test
    public void aReplyGoesUnderTheAnswerAndToItsAuthor() throws Exception {
        answerAs("u2", "Bob", "Keep her warm");
        signIn("u1", "Alice");
        final QuestionDetailActivity alice = open().get();
        waitFor(() -> showsAnswerBy(alice, "Bob"));
        // Tapping reply on the answer row aims the next send at that answer and its author u2,
        // rather than posting a new answer.
        answerRow(alice, 0).findViewById(R.id.answer_item_reply_tv).performClick();
        ((EditText) alice.findViewById(R.id.et_sendcomment)).setText("Thanks, she is better");
        alice.findViewById(R.id.btn_send).performClick();
        // Both conditions are needed: the reply stored on the server and the reply rendered as the
        // row's first comment line.
        waitFor(() -> StandInServer.state().table("replies").size() == 1
                && ((TextView) answerRow(alice, 0).findViewById(R.id.comment_item_first_tv)).getText().toString()
                        .contains("Thanks, she is better"));
        JSONObject reply = StandInServer.state().table("replies").get(0);
        // from_userid is the replier u1 and to_userid is the answer's author u2.
        assertEquals("u1", reply.optString("from_userid"));
        assertEquals("u2", reply.optString("to_userid"));
    }

    @Test
    public void theAskerDeletesAnAnswerByLongPress() throws Exception {
        answerAs("u2", "Bob", "Keep her warm");
        signIn("u1", "Alice");
        final QuestionDetailActivity alice = open().get();
        waitFor(() -> showsAnswerBy(alice, "Bob"));
        // The long press opens a confirm dialog; the deletion reaches the server only after its
        // sure button is clicked.
        answerRow(alice, 0).findViewById(R.id.answer_item_layout).performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.delete_layout_sure_tv).performClick();
        waitFor(() -> serverAnswers().isEmpty());
    }
}
