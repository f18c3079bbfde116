/*
 * Checks the rows of MainActivity's service tab. When signed in, the articles row opens
 * ArticleFragmentActivity and the nearby-hospitals row opens BdSearchHospitalsActivity; with an
 * empty session token that hospital row opens UserLoginActivity instead. serviceTab switches to
 * the tab and returns ServDiscoveryFragment's view, and each test then reads the next started
 * activity from MainActivity's shadow after a single click.
 */
package ideal.pet.service;

import static ideal.pet.service.ServiceTesting.addUser;
import static ideal.pet.service.ServiceTesting.signIn;
import static ideal.pet.service.ServiceTesting.startServer;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;

import com.welvaNex.SessionManager;
import com.welvaNex.ui.UserLoginActivity;

import ideal.pet.R;
import ideal.pet.activity.MainActivity;
import ideal.pet.discovery.ui.BdSearchHospitalsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** The service tab of the main screen: its rows open their screens, some only when signed in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void account() throws Exception {
        // Every test gets account u1 on the server, but only the first signs in; the second sets
        // an empty token itself.
        startServer();
        addUser("u1", "Alice");
    }

    /** Taps the service tab of the bottom bar and gives the screen it shows. */
    private static View serviceTab(MainActivity main) {
        main.findViewById(R.id.main_service_layout).performClick();
        // Idling the main looper lets the fragment transaction from the tab click run, so the
        // fragment and its view exist when searched below.
        ShadowLooper.idleMainLooper();
        // Activities started while MainActivity and the tab come up are dropped, so each test's
        // next started activity is the one its row click launched.
        Shadows.shadowOf(main).clearNextStartedActivities();
        // The service fragment is found by type among the support fragments. If the tab click
        // added none, the test fails here with an AssertionError instead of a null view later.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ServDiscoveryFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no service tab");
    }

    @Test
    public void theArticlesRowOpensTheArticlesAndASignedInRowOpensItsScreen() throws Exception {
        signIn("u1", "Alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View tab = serviceTab(main);
        tab.findViewById(R.id.layout_article).performClick();
        assertEquals(ArticleFragmentActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.layout_hospital_near).performClick();
        assertEquals(BdSearchHospitalsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowThatNeedsAnAccountOpensTheLoginWhenSignedOut() throws Exception {
        // An empty token is this test's signed-out session; the hospital row then routes to the
        // login screen.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setToken("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        serviceTab(main).findViewById(R.id.layout_hospital_near).performClick();
        assertEquals(UserLoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
