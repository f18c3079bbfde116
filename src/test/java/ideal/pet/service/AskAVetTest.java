/*
 * Drives the ask-a-vet flow under Robolectric with u1 signed in. askTab hosts ServiceFragment in a
 * plain activity and switches it to AskFragment, whose doctor carousel opens the question form.
 * The form takes a photo through HttpHelper entries, posts a consult to StandInServer and opens
 * the chat with the doctor. The consult history then lists and deletes consults, and a consult's
 * photo row opens a viewer at the tapped photo. Intents started from the fragments are read off
 * the host activity's shadow.
 */
package ideal.pet.service;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.service.ServiceTesting.addUser;
import static ideal.pet.service.ServiceTesting.signIn;
import static ideal.pet.service.ServiceTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvaNex.Fresh;

import ideal.oss.HttpHelper;
import ideal.pet.R;
import ideal.pet.chat.ui.ChatActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

/** Asking a vet: the doctor carousel, the question form, the chat it opens, and my consults. */
@RunWith(RobolectricTestRunner.class)
public class AskAVetTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void owner() throws Exception {
        startServer();
        addUser("u1", "Alice");
        signIn("u1", "Alice");
    }

    /** The services screen on its "ask" tab, as a host activity shows it. */
    static AskFragment askTab(Activity host) throws Exception {
        ServiceFragment services = new ServiceFragment();
        // commitNow adds the fragment at once, so its view exists for the click that follows.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, services).commitNow();
        services.getView().findViewById(R.id.top_title_right_btn).performClick();
        // The click only queues the tab switch. Executing pending transactions makes AskFragment
        // findable in discover_ui_framelayout before it is looked up.
        host.getFragmentManager().executePendingTransactions();
        return (AskFragment) host.getFragmentManager().findFragmentById(R.id.discover_ui_framelayout);
    }

    @Test
    public void aQuestionToTheShownDoctorOpensTheChatAndIsListedAndDeletedInMyConsults() throws Exception {
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        final AskFragment ask = askTab(host);
        final TextView counter = (TextView) ask.getView().findViewById(R.id.treat_ui_status_tv);
        // The counter reads "1/2" once the doctors have loaded, with the first of two shown.
        waitFor(() -> counter.getText().toString().equals("1/2"));
        ask.getView().findViewById(R.id.treat_ui_big_tv).performClick();
        // The form is started asynchronously, so the test peeks until an intent is there before
        // taking it.
        waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null);
        Intent form = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(SendQuestion.class.getName(), form.getComponent().getClassName());
        assertEquals("doctor_1", form.getStringExtra("userId"));
        // The intent names the first doctor twice: by chat user id and by number.
        assertEquals(1, form.getIntExtra("doctor", 0));

        final SendQuestion question = Robolectric.buildActivity(SendQuestion.class, form).setup().visible().get();
        ((EditText) question.findViewById(R.id.treat_doctor_dog_age_edt)).setText("6");
        ((Spinner) question.findViewById(R.id.treat_doctor_type_sp)).setSelection(5);
        ((EditText) question.findViewById(R.id.treat_doctor_message_edt)).setText("Itchy ears");
        GridView photos = (GridView) question.findViewById(R.id.send_question_imagephoto_gv);
        row(photos, 0);
        // The last grid item is tapped, and it starts the album activity.
        photos.performItemClick(photos.getChildAt(photos.getChildCount() - 1), photos.getChildCount() - 1, 0);
        Intent album = Shadows.shadowOf(question).getNextStartedActivity();
        // The album result passed back is an empty intent. The photo therefore comes from the
        // HttpHelper entry set here, and clearing first leaves exactly one entry.
        HttpHelper.getInstance().clearEntries();
        HttpHelper.getInstance().addEntry(Fresh.photo("ears.jpg").getAbsolutePath());
        Shadows.shadowOf(question).receiveResult(album, 1004, new Intent());
        question.findViewById(R.id.treat_doctor_treat_tv).performClick();
        // The form finishes only after the consult and its photo have been sent, and it then
        // starts the chat.
        waitFor(() -> question.isFinishing());
        Intent chat = Shadows.shadowOf(question).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("doctor_1", chat.getStringExtra("userId"));
        // The detail handed to the chat holds the typed message without its space.
        assertTrue(chat.getStringExtra("treatmentDetail").contains("Itchyears"));
        JSONObject consult = StandInServer.state().table("consults").get(0);
        assertEquals("u1", consult.optString("userid"));
        assertEquals("1", consult.optString("doctor"));
        // Spinner selection 5 on the type list is stored as "Corgi".
        assertEquals("Corgi", consult.optString("type"));
        assertEquals(1, consult.optInt("status"));
        assertEquals(1, consult.optInt("picnum"));
        // Photo files are stored under picurl plus an index suffix: _0 for the first, and here
        // only, photo.
        assertTrue(StandInServer.state().file(consult.optString("picurl") + "_0.jpg") != null);

        ask.getView().findViewById(R.id.treat_ui_small_tv).performClick();
        Intent mine = Shadows.shadowOf(host).getNextStartedActivity();
        // The small text on the ask tab started this history screen from the same host.
        HistroyTreatActivtiy history = Robolectric.buildActivity(HistroyTreatActivtiy.class, mine).setup().visible().get();
        final ListView rows = (ListView) history.findViewById(R.id.ask1_ui_listview);
        // The history list has no extra row, so the one consult is at position 0.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // The long-click listener is called directly, which opens the dialog holding the delete
        // item.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_del).performClick();
        // Deletion is checked on the server first, then in the list, which empties once the reply
        // is in.
        waitFor(() -> StandInServer.state().table("consults").isEmpty());
        waitFor(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void aConsultsPhotosOpenInTheViewerAtTheTappedOne() throws Exception {
        // The consult has picnum 2 and picurl consult1, so its detail page shows two photos.
        StandInServer.state().insert("consults", new JSONObject().put("questionid", "1").put("userid", "u1").put("doctor", "1")
                .put("vaccin", 0).put("sex", 1).put("old", "6").put("weight", "0").put("type", "Corgi").put("past", "")
                .put("question", "Itchy").put("picurl", "consult1").put("picnum", 2).put("status", 1).put("answer", "")
                .put("time", "2024-01-01 10:00:00").put("answertime", ""));
        HistroyTreatActivtiy history = Robolectric.buildActivity(HistroyTreatActivtiy.class).setup().visible().get();
        final ListView rows = (ListView) history.findViewById(R.id.ask1_ui_listview);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(row(rows, 0), 0, 0);
        TreatDetailActivity detail = Robolectric.buildActivity(TreatDetailActivity.class,
                Shadows.shadowOf(history).getNextStartedActivity()).setup().visible().get();
        ((ViewGroup) detail.findViewById(R.id.treat_layout_pic_layout)).getChildAt(1).performClick();
        // The viewer is started by tapping the second photo, child 1 of the photo layout.
        Intent photos = Shadows.shadowOf(detail).getNextStartedActivity();
        TreatDetailPicActivity viewer = Robolectric.buildActivity(TreatDetailPicActivity.class, photos).setup().visible().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pic_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens at item 1, the photo that was tapped, out of the two.
        assertEquals(1, pager.getCurrentItem());
    }
}
