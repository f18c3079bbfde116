/*
 * Checks the rules behind the adoption notice list and detail page, using rows put straight into
 * StandInServer's notices and follows tables. Setup creates u1 and u2, u1's pet and a current
 * location. notice inserts an adoption notice by u1 whose detail text also serves as its id, so
 * rows can be told apart by their "Details: " text. The tests cover default order, distance order,
 * paging by pulling from the list's end, and which user sees delete and follow on the detail page.
 */
package ideal.pet.petService;

import static com.welvaNex.Fresh.quiet;
import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.service.ServiceTesting.addUser;
import static ideal.pet.service.ServiceTesting.signIn;
import static ideal.pet.service.ServiceTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.pet.model2.LocationItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;

import standin.server.StandInServer;

/** The rules the notice lists and pages rest on: order, paging, whose notice it is, following. */
@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void accounts() throws Exception {
        startServer();
        addUser("u1", "Alice");
        addUser("u2", "Bob");
        StandInServer.state().insert("pets", new JSONObject().put("pet_id", "7").put("family_id", "u1").put("name", "Mimi")
                .put("sex", 1).put("type", "dog").put("varieties", "Corgi").put("birthday", "2023-01-01"));
        LocationItem here = new LocationItem();
        here.latitude = "30.25";
        here.longitude = "120.15";
        // The current location equals the "near" notice's coordinates exactly, which gives
        // distance order a fixed answer.
        BaseApplication.setCurrentAccount(here);
    }

    /**
     * Every notice gets the same time. In these tests' default order the later-inserted notice
     * comes first. Because detail is also pet_adopt_id, each call needs a distinct detail.
     */
    private static void notice(String detail, double latitude, double longitude) throws Exception {
        StandInServer.state().insert("notices", new JSONObject().put("kind", "adopt").put("pet_adopt_id", detail)
                .put("userid", "u1").put("petid", "7").put("picurl", "").put("picnum", 0).put("adopt_detail", detail)
                .put("readnum", 0).put("time", "2024-01-01 10:00:00").put("province", "").put("city", "")
                .put("latitude", latitude).put("longitude", longitude));
    }

    private static ListView rows(PetAdoptActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.list_notices)).getRefreshableView();
    }

    /**
     * Positions include the list's extra row at position 0, so the first notice is at position 1.
     */
    private static String detail(ListView rows, int position) {
        return ((TextView) row(rows, position).findViewById(R.id.txt_pet_detail)).getText().toString();
    }

    @Test
    public void theNewestComesFirstAndNearestFirstOnRequest() throws Exception {
        notice("near", 30.25, 120.15);
        notice("far", 39.9, 116.4);
        signIn("u2", "Bob");
        PetAdoptActivity list = Robolectric.buildActivity(PetAdoptActivity.class).setup().visible().get();
        final ListView rows = rows(list);
        // Two notices plus the extra row give 3. "far", inserted second, comes first in the
        // default order.
        waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals("Details: far", detail(rows, 1));
        ((Spinner) list.findViewById(R.id.spinner_order)).setSelection(1);
        waitFor(() -> detail(rows, 1).equals("Details: near"));
        assertEquals("Details: far", detail(rows, 2));
    }

    @Test
    public void pullingUpAddsTheNextPage() throws Exception {
        for (int i = 0; i < 12; i++) {
            notice("n" + i, 30.25, 120.15);
        }
        signIn("u2", "Bob");
        PetAdoptActivity list = Robolectric.buildActivity(PetAdoptActivity.class).setup().visible().get();
        final ListView rows = rows(list);
        // The first load shows 11 rows: the extra row plus ten notices. Two of the twelve notices
        // are left for the next page.
        waitFor(() -> rows.getAdapter().getCount() == 11);
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.list_notices);
        // Setting PULL_FROM_END before setRefreshing makes this refresh load the next page rather
        // than reload from the top.
        pull.setmCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pull.setRefreshing(true);
        waitFor(() -> rows.getAdapter().getCount() == 13);
        // 13 rows are the extra row plus all twelve notices. n0, inserted first, ends last at
        // position 12.
        assertEquals("Details: n0", detail(rows, 12));
    }

    @Test
    public void onlyThePosterMayDeleteAndOthersMayFollowOnce() throws Exception {
        notice("mine", 30.25, 120.15);
        // u2 already follows u1, the poster, before opening the page.
        StandInServer.state().insert("follows", new JSONObject().put("userid", "u2").put("concernid", "u1"));
        signIn("u1", "Alice");
        PetAdoptActivity list = Robolectric.buildActivity(PetAdoptActivity.class).setup().visible().get();
        final ListView rows = rows(list);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(row(rows, 1), 1, 0);
        // The same intent opens the detail page once for each user, so only the signed-in account
        // differs between the two.
        Intent open = Shadows.shadowOf(list).getNextStartedActivity();

        PetAdoptDetailActivity own = Robolectric.buildActivity(PetAdoptDetailActivity.class, open).setup().visible().get();
        RoboMenu menu = new RoboMenu(own);
        own.onCreateOptionsMenu(menu);
        // u1 posted the notice, so the built menu shows the delete item.
        assertTrue(menu.findItem(R.id.menu_pet_service_delete).isVisible());
        // the page's follow query has been answered before the next user opens it
        quiet();

        signIn("u2", "Bob");
        PetAdoptDetailActivity other = Robolectric.buildActivity(PetAdoptDetailActivity.class, open).setup().visible().get();
        menu = new RoboMenu(other);
        other.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_pet_service_delete).isVisible());
        final Button follow = (Button) other.findViewById(R.id.btn_concern);
        // The button text turns to had_concern once the follow query has answered. The button is
        // then disabled, so a second follow cannot be sent.
        waitFor(() -> follow.getText().toString().equals(other.getString(R.string.had_concern)));
        assertFalse(follow.isEnabled());
    }
}
