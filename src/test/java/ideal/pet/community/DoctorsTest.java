package ideal.pet.community;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.community.CommunityTesting.addUser;
import static ideal.pet.community.CommunityTesting.ask;
import static ideal.pet.community.CommunityTesting.startServer;
import static ideal.pet.personal.Me.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.ui.AllDoctorMessageActivity;
import ideal.pet.community.ui.CommunityActivity;
import ideal.pet.community.ui.DoctorDetailActivity;
import ideal.pet.community.ui.QuestionDetailActivity;
import ideal.pet.discovery.ui.NearHospitalMapForOneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The doctors: all of them from the feed, and one doctor's page with the questions answered. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest {
    private String questionId;

    @Before
    public void aDoctorAnswered() throws Exception {
        startServer();
        addUser("u1", "Alice");
        // The id returned here is what the doctor's page must pass on when its question row is
        // tapped.
        questionId = ask("u1", "yiliao", "My cat sneezes", "Since Monday");
        // Answering as doctor "1" is what makes the page's answer count read "1" and its recent
        // list hold one row.
        CommunityApi.getInstance().addAnswer("1", questionId, "Keep her warm");
    }

    @Test
    public void theFeedLeadsToAllDoctorsAndADoctorsPage() throws Exception {
        CommunityActivity feed = Robolectric.buildActivity(CommunityActivity.class).setup().visible().get();
        // The link only records an intent; the list screen is then built from that same intent, so
        // it sees whatever extras the feed put on it.
        feed.findViewById(R.id.page_top_more_doctor_tv).performClick();
        Intent all = Shadows.shadowOf(feed).getNextStartedActivity();
        assertEquals(AllDoctorMessageActivity.class.getName(), all.getComponent().getClassName());

        final AllDoctorMessageActivity doctors = Robolectric.buildActivity(AllDoctorMessageActivity.class, all).setup().visible().get();
        // The pull-to-refresh list puts its refresh header at position 0, so the first doctor is
        // row 1.
        final ListView list = ((PullToRefreshListView) doctors.findViewById(R.id.all_doctors_listview)).getRefreshableView();
        // The doctor list loads in the background; waiting on the name, not only on a row
        // existing, keeps the test from reading a row before its data is bound.
        waitFor(() -> row(list, 1) != null
                && "Dr. Wang".equals(((TextView) row(list, 1).findViewById(R.id.doctor_item_name_tv)).getText().toString()));
        // The list row joins the doctor's title and hospital with a colon.
        assertEquals("Vet:West Lake Pet Hospital", ((TextView) row(list, 1).findViewById(R.id.doctor_item_tv)).getText().toString());
        list.performItemClick(row(list, 1), 1, 1);
        Intent page = Shadows.shadowOf(doctors).getNextStartedActivity();

        final DoctorDetailActivity doctor = Robolectric.buildActivity(DoctorDetailActivity.class, page).setup().visible().get();
        // On the page the name and title are joined with a dash, and so are the hospital and its
        // address.
        assertEquals("Dr. Wang-Vet", text(doctor, R.id.base_info_name_tv));
        assertEquals("West Lake Pet Hospital-1 Lake Road, Hangzhou", text(doctor, R.id.base_info_addr_tv));
        // One answer, the one given in the setup.
        assertEquals("1", text(doctor, R.id.base_info_answer_num_tv));
        final ListView recent = (ListView) doctor.findViewById(R.id.doctor_detail_new_listview);
        // The recent questions list is a plain ListView with no header, so its single row is at
        // index 0 once loaded.
        waitFor(() -> recent.getAdapter().getCount() == 1);
        View question = row(recent, 0);
        assertEquals("My cat sneezes", ((TextView) question.findViewById(R.id.recent_item_title_tv)).getText().toString());
        recent.performItemClick(question, 0, 0);
        Intent opened = Shadows.shadowOf(doctor).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The question page learns which question to show from the "community_id" extra, which
        // must be the id ask returned.
        assertEquals(questionId, opened.getStringExtra("community_id"));
    }

    @Test
    public void tappingTheDoctorsAddressOpensTheMap() throws Exception {
        AllDoctorMessageActivity doctors = Robolectric.buildActivity(AllDoctorMessageActivity.class).setup().visible().get();
        final ListView list = ((PullToRefreshListView) doctors.findViewById(R.id.all_doctors_listview)).getRefreshableView();
        // Only the first doctor needs to load here; this test is about the address tap, not the
        // list's contents.
        waitFor(() -> row(list, 1) != null);
        list.performItemClick(row(list, 1), 1, 1);
        DoctorDetailActivity doctor = Robolectric.buildActivity(DoctorDetailActivity.class, Shadows.shadowOf(doctors).getNextStartedActivity()).setup().visible().get();
        // Tapping the address is expected to start the one-hospital map.
        doctor.findViewById(R.id.base_info_addr_tv).performClick();
        Intent map = Shadows.shadowOf(doctor).getNextStartedActivity();
        // Mapping a null intent to null makes a tap that starts nothing fail as an unequal
        // assertion rather than as a NullPointerException.
        assertEquals(NearHospitalMapForOneActivity.class.getName(), map == null ? null : map.getComponent().getClassName());
    }

    @Test
    public void aDoctorsPageOpenedByIdLoadsTheDoctor() throws Exception {
        // Only the doctor's id is given, so the page has to fetch the doctor from the server
        // itself; the wait below covers that load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class).putExtra("doctor_id", "1");
        final DoctorDetailActivity doctor = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().visible().get();
        waitFor(() -> "Dr. Wang-Vet".equals(text(doctor, R.id.base_info_name_tv)));
        // The introduction is shown with four leading spaces, as asserted.
        assertEquals("    Answers questions about dogs every day.", text(doctor, R.id.doctor_detail_doctor_introduction_tv));
    }
}
