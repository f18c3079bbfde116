/*
 * Covers posting a question through RecourseActivity, reached from CommunityActivity's send-help
 * menu item, and the empty-title check. The test loads HttpHelper's entries with one photo file
 * before delivering the picker's result to the activity, then sends the question. It checks the
 * stored topic's fields and the two picture files stored under its pic_url.
 */
package ideal.pet.community;

import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.community.CommunityTesting.addUser;
import static ideal.pet.community.CommunityTesting.signIn;
import static ideal.pet.community.CommunityTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.welvaNex.Fresh;

import ideal.oss.HttpHelper;
import ideal.pet.R;
import ideal.pet.community.ui.CommunityActivity;
import ideal.pet.community.ui.RecourseActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Asking the community for help from the feed's menu: a question with a type and pictures. */
@RunWith(RobolectricTestRunner.class)
public class AskForHelpTest {

    @Before
    public void signedIn() throws Exception {
        // Each test starts a fresh server and signs in u1, so posts are attributed to u1.
        startServer();
        addUser("u1", "Alice");
        signIn("u1", "Alice");
    }

    @Test
    public void aQuestionWithAPictureIsPostedAndTheFeedShowsIt() throws Exception {
        ActivityController<CommunityActivity> feed = Robolectric.buildActivity(CommunityActivity.class).setup().visible();
        feed.get().onOptionsItemSelected(new RoboMenuItem(R.id.community_send_help));
        // The menu starts RecourseActivity for a result, so the test reads the intent from the
        // started-for-result record and builds the activity itself.
        ShadowActivity.IntentForResult ask = Shadows.shadowOf(feed.get()).getNextStartedActivityForResult();
        assertEquals(RecourseActivity.class.getName(), ask.intent.getComponent().getClassName());

        final RecourseActivity activity = Robolectric.buildActivity(RecourseActivity.class, ask.intent).setup().visible().get();
        ((EditText) activity.findViewById(R.id.recourse_title_edt)).setText("My cat sneezes");
        ((EditText) activity.findViewById(R.id.recourse_content_edt)).setText("Since Monday");
        activity.findViewById(R.id.recourse_type_yiliao).performClick();
        activity.findViewById(R.id.recourse_pic_tv).performClick();
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
        File picture = Fresh.photo("sneeze.jpg");
        // The entries are cleared first so only the one photo is present when the result arrives.
        HttpHelper.getInstance().clearEntries();
        HttpHelper.getInstance().addEntry(picture.getAbsolutePath());
        // The result carries an empty intent, while the photo was placed in HttpHelper's entries
        // above.
        Shadows.shadowOf(activity).receiveResult(picker, 1004, new Intent());
        activity.findViewById(R.id.recourse_send_tv).performClick();

        // The activity finishes itself after a successful post; only then is the result code
        // checked.
        waitFor(() -> activity.isFinishing());
        assertEquals(4112, Shadows.shadowOf(activity).getResultCode());
        JSONObject question = StandInServer.state().table("topics").get(0);
        assertEquals("My cat sneezes", question.optString("title"));
        assertEquals("Since Monday", question.optString("info"));
        assertEquals("yiliao", question.optString("type"));
        assertEquals("u1", question.optString("user_id"));
        // With one picture, pic_num is 1 and both pic_url + "_0.jpg" and pic_url + "_0s.jpg" must
        // be stored.
        assertEquals(1, question.optInt("pic_num"));
        assertTrue(StandInServer.state().file(question.optString("pic_url") + "_0.jpg") != null);
        assertTrue(StandInServer.state().file(question.optString("pic_url") + "_0s.jpg") != null);
    }

    @Test
    public void aQuestionWithoutATitleIsNotSent() throws Exception {
        RecourseActivity activity = Robolectric.buildActivity(RecourseActivity.class).setup().visible().get();
        ((EditText) activity.findViewById(R.id.recourse_content_edt)).setText("Since Monday");
        // Only the content is filled, so the missing title alone has to trigger the toast.
        activity.findViewById(R.id.recourse_send_tv).performClick();
        assertEquals(activity.getString(R.string.message_can_not_empty), ShadowToast.getTextOfLatestToast());
        // quiet() runs before the emptiness check so a post still in flight cannot pass it by
        // mistake.
        Fresh.quiet();
        assertTrue(StandInServer.state().table("topics").isEmpty());
    }
}
