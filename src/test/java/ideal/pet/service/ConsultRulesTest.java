/*
 * Drives the consult screens under Robolectric against StandInServer. It checks that an open
 * consult must be ended before a new question, that the consult page ends or reopens a consult,
 * that a question without an age is not sent, and that a doctor's page opens the question form. It
 * also checks what the list of all consults and the medical tab show. Each test seeds the
 * "consults" table through consult, drives the screens, then reads the outcome back through stored
 * or the views. The setup before each test adds two accounts and signs in as u1.
 */
package ideal.pet.service;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.service.ServiceTesting.addUser;
import static ideal.pet.service.ServiceTesting.signIn;
import static ideal.pet.service.ServiceTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.model.CommunityItem;
import ideal.pet.model.PetRecord;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The rules consults rest on: one open consult at a time, ending one, the lists of all and of answered ones. */
@RunWith(RobolectricTestRunner.class)
public class ConsultRulesTest {

    /**
     * StandInServer is started once for the class; owner then calls startServer again before each
     * test, ahead of the accounts it adds.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void owner() throws Exception {
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        // Signing in as u1 makes the consults seeded with user "u1" the current user's own;
        // consults seeded for u2 show up only in the list of all consults and in the medical tab.
        signIn("u1", "Alice");
    }

    /**
     * Seeds one consult row. In these tests status 1 is an open consult and 2 an ended one, and an
     * empty answer means unanswered. The doctor value also forms the chat id "doctor_" + doctor
     * and the shown name. The id is appended to the question text, the picture url and the day
     * part of the time, so single-digit ids give each consult its own day; for id "3" the question
     * is "Q3".
     */
    private static void consult(String id, String user, String doctor, int status, String answer) throws Exception {
        StandInServer.state().insert("consults", new JSONObject().put("questionid", id).put("userid", user).put("doctor", doctor)
                .put("vaccin", 0).put("sex", 1).put("old", "6").put("weight", "0").put("type", "Corgi").put("past", "")
                .put("question", "Q" + id).put("picurl", "consult" + id).put("picnum", 0).put("status", status)
                .put("answer", answer).put("time", "2024-01-0" + id + " 10:00:00").put("answertime", "")
                .put("huanxin_id", "doctor_" + doctor).put("doctor_name", "Dr " + doctor).put("doctor_avatar", ""));
    }

    /**
     * Looks a consult up by questionid in StandInServer's state; the waits below poll it to see
     * what the app changed on the server.
     */
    private static JSONObject stored(String id) {
        return StandInServer.state().find("consults", "questionid", id);
    }

    /** Dr. Zhou, the team's medical vet, whose answered consults the medical tab lists. */
    private static void medicalVet() throws Exception {
        // The id "3" is the doctor value the tests give consults that the medical tab should show;
        // an answered consult seeded with doctor "1" is left out of that tab.
        StandInServer.state().insert("doctors", new JSONObject().put("id", "3").put("huanxin_id", "doctor_3")
                .put("doctor_name", "Dr. Zhou").put("doctor_typename", "医疗"));
    }

    /** The medical tab, shown in an activity of its own; its list is the fragment's pull-to-refresh list. */
    private static PullToRefreshListView medicalTab() {
        // A bare AppCompatActivity only gives TreatFragment a window; commitNow attaches the
        // fragment at once, so getView is non-null on the next line.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        TreatFragment medical = new TreatFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, medical).commitNow();
        return (PullToRefreshListView) medical.getView().findViewById(R.id.article_fragement_show_listview);
    }

    @Test
    public void anOpenConsultIsOfferedToBeEndedBeforeANewQuestion() throws Exception {
        consult("1", "u1", "1", 1, "");
        // Marks consult 1 as the current open one in the preferences the ask tab reads, with
        // status 1 matching the seeded row.
        RuntimeEnvironment.getApplication().getSharedPreferences("mTreat_share_status ", Context.MODE_PRIVATE).edit()
                .putInt("mStatus", 1).putString("mQuestionid", "1").commit();
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        AskFragment ask = AskAVetTest.askTab(host);
        // While a consult is open, asking shows detailDialog instead of the question form. Its top
        // button ends the consult (status 2 on the server), and only then is SendQuestion started;
        // the two waits check that order.
        ask.getView().findViewById(R.id.treat_ui_big_tv).performClick();
        waitFor(() -> ask.detailDialog.isShowing());
        ask.detailDialog.findViewById(R.id.detail_dialog_top_tv).performClick();
        waitFor(() -> stored("1").optInt("status") == 2);
        waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(SendQuestion.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theConsultPageEndsItsConsult() throws Exception {
        consult("1", "u1", "1", 1, "");
        HistroyTreatActivtiy history = Robolectric.buildActivity(HistroyTreatActivtiy.class).setup().visible().get();
        final ListView rows = (ListView) history.findViewById(R.id.ask1_ui_listview);
        // The history list loads u1's consults in the background, so the click waits until the
        // single seeded row is there.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(row(rows, 0), 0, 0);
        // The intent the row tap started is handed to a TreatDetailActivity built here, so the
        // detail screen gets exactly the extras the list sent.
        Intent open = Shadows.shadowOf(history).getNextStartedActivity();
        TreatDetailActivity detail = Robolectric.buildActivity(TreatDetailActivity.class, open).setup().visible().get();
        // Ending asks for confirmation in an alert, and only its sure button sends the end. After
        // that the stored row turns to status 2 and the bottom bar holding the end button is
        // hidden.
        detail.findViewById(R.id.treat_detail_end_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_layout_sure_tv).performClick();
        waitFor(() -> stored("1").optInt("status") == 2);
        waitFor(() -> detail.findViewById(R.id.treat_detail_bottom_layout).getVisibility() == View.GONE);
    }

    @Test
    public void anEndedConsultIsTakenUpAgainFromItsPage() throws Exception {
        consult("1", "u1", "1", 2, "Clean the ears");
        HistroyTreatActivtiy history = Robolectric.buildActivity(HistroyTreatActivtiy.class).setup().visible().get();
        final ListView rows = (ListView) history.findViewById(R.id.ask1_ui_listview);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(row(rows, 0), 0, 0);
        final TreatDetailActivity detail = Robolectric.buildActivity(TreatDetailActivity.class,
                Shadows.shadowOf(history).getNextStartedActivity()).setup().visible().get();
        // The doctor's answer stored on the ended consult is on screen as soon as setup returns.
        // The ask button is clicked only after actionCode reaches 2002, which the screen sets in
        // the background.
        assertEquals("Clean the ears", ((TextView) detail.findViewById(R.id.treat_detail_result_of_doctor)).getText().toString());
        waitFor(() -> detail.actionCode == 2002);
        detail.findViewById(R.id.treat_detail_ask_tv).performClick();
        waitFor(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Taking the consult up again opens the chat with the doctor and puts the stored consult
        // back to status 1, open.
        assertEquals(1, stored("1").optInt("status"));
    }

    @Test
    public void aQuestionWithoutTheAgeIsNotSent() throws Exception {
        SendQuestion question = Robolectric.buildActivity(SendQuestion.class).setup().visible().get();
        ((EditText) question.findViewById(R.id.treat_doctor_message_edt)).setText("Itchy");
        // Only the message is filled in and the age is left empty, so the send button gives just
        // the input_dog_age toast and no consult reaches the server.
        question.findViewById(R.id.treat_doctor_treat_tv).performClick();
        assertEquals(question.getString(R.string.input_dog_age), ShadowToast.getTextOfLatestToast());
        // the form sends only behind its sending dialog
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(StandInServer.state().table("consults").isEmpty());
    }

    @Test
    public void theDoctorsPageOpensTheQuestionFormForThatDoctor() throws Exception {
        // The page gets its doctor as a CommunityItem extra "item"; its ask button must pass the
        // doctor number 2 as "doctor" and the userName as "userId" on to SendQuestion.
        CommunityItem doctor = new CommunityItem();
        doctor.status = 2;
        doctor.userName = "doctor_2";
        doctor.nick = "Dr. Li";
        doctor.contact = "http://petapp.example/web/doctor/detail.php?id=2";
        TreatDoctorWeb page = Robolectric.buildActivity(TreatDoctorWeb.class, new Intent().putExtra("item", doctor)).setup().visible().get();
        page.findViewById(R.id.doctor_layout_ask_tv).performClick();
        waitFor(() -> Shadows.shadowOf(page).peekNextStartedActivity() != null);
        Intent form = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(SendQuestion.class.getName(), form.getComponent().getClassName());
        assertEquals(2, form.getIntExtra("doctor", 0));
        assertEquals("doctor_2", form.getStringExtra("userId"));
    }

    @Test
    public void allConsultsAreListedWithTheTeamAndTheMedicalTabShowsOnlyItsAnsweredOnes() throws Exception {
        // Three consults: u1's answered one with doctor 1, and u2's answered and open ones with
        // doctor 3.
        medicalVet();
        consult("1", "u1", "1", 2, "Clean the ears");
        consult("2", "u2", "3", 2, "See a vet");
        consult("3", "u2", "3", 1, "");
        AllHistoryTreatActivity all = Robolectric.buildActivity(AllHistoryTreatActivity.class).setup().visible().get();
        final ListView rows = (ListView) all.findViewById(R.id.show_search_listview);
        final ViewPager team = (ViewPager) all.findViewById(R.id.show_search_viewpager);
        // The list of all consults shows every one, whoever asked and whatever its status; it and
        // the team pager both fill in the background, so the test waits for both.
        waitFor(() -> rows.getAdapter().getCount() == 3 && team.getAdapter().getCount() == 3);

        // The medical tab keeps only doctor 3's answered consults, so only consult 2 is listed.
        // The adapter still counts 2 because position 0 is taken by a row ahead of the consults,
        // which is why row 1 is clicked.
        final ListView answered = medicalTab().getRefreshableView();
        waitFor(() -> answered.getAdapter().getCount() == 2);
        answered.performItemClick(row(answered, 1), 1, 0);
        // The fragment starts the detail through the application, so the intent is read from the
        // application's shadow, not from an activity's.
        Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("2", ((PetRecord) open.getSerializableExtra("treat_item")).id);
        // Building the detail from that intent checks that the PetRecord extra is enough for the
        // screen to start.
        Robolectric.buildActivity(TreatDetailActivity.class, open).setup().visible();
    }

    @Test
    public void theMedicalTabsDayHeadersFollowAPullDown() throws Exception {
        medicalVet();
        consult("2", "u2", "3", 2, "See a vet");
        consult("4", "u2", "3", 2, "Rest");
        // Puts consult 2 on the same day as consult 4, an hour earlier, so both answers fall under
        // one day header.
        stored("2").put("time", "2024-01-04 09:00:00");
        PullToRefreshListView pull = medicalTab();
        final ListView answered = pull.getRefreshableView();
        // Three adapter rows for two consults, the first being the extra row seen in the previous
        // test; row 2 is the second consult.
        waitFor(() -> answered.getAdapter().getCount() == 3);
        // both answers are of one day: the second row shows no day of its own
        assertEquals(View.GONE, row(answered, 2).findViewById(R.id.treat_item_bottom_layout).getVisibility());

        // Moves consult 2 to another day. After a pull-down refresh the second consult row must
        // show its own day again, so the headers follow the reloaded times.
        stored("2").put("time", "2024-01-02 10:00:00");
        pull.setRefreshing(true);
        waitFor(() -> answered.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, row(answered, 2).findViewById(R.id.treat_item_bottom_layout).getVisibility());
    }
}
