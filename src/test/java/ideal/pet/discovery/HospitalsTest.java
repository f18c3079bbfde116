/*
 * Covers the nearby-hospitals screen, its keyword search, a hospital's page, the marker map and
 * the navigation screen, each built under Robolectric after the server is reset and one account
 * signed in. The nearby list fills in stages, and a place's pictures arrive after its row, so
 * tests poll the adapter instead of reading it once. Clicking a row opens either the
 * certified-hospital screen or the detail page, depending on the row. The hospitals listed are
 * also what the map menu hands on as a serialized extra. Marker taps select on the first tap and
 * open on the second. The navigation screen falls back to a single message item when no map app
 * can route.
 */
package ideal.pet.discovery;

import static com.welvaNex.Fresh.row;
import static com.welvaNex.Fresh.waitFor;
import static ideal.pet.discovery.DiscoveryTesting.addUser;
import static ideal.pet.discovery.DiscoveryTesting.signIn;
import static ideal.pet.discovery.DiscoveryTesting.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ideal.pet.R;
import ideal.pet.chat.ui.ChatActivity;
import ideal.pet.community.model.Hospital;
import ideal.pet.community.ui.OfficialHospitalActivity;
import ideal.pet.discovery.ui.BdSearchHospitalsActivity;
import ideal.pet.discovery.ui.HospitalDetailActivity;
import ideal.pet.discovery.ui.NavigationMapActivity;
import ideal.pet.discovery.ui.NearHospitalMapActivity;
import ideal.pet.discovery.ui.SelectSearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pet hospitals near the user: the server's certified ones, then the map's places within 5 km, a
 * keyword search, a hospital's page, the map and navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalsTest {

    @Before
    public void signedIn() throws Exception {
        startServer();
        addUser("u1", "Alice");
        signIn("u1", "Alice");
    }

    private static ListView list(BdSearchHospitalsActivity near) {
        // The pull-to-refresh wrapper holds the real list, which carries the header rows.
        return ((PullToRefreshListView) near.findViewById(R.id.near_hospital_listview)).getRefreshableView();
    }

    private static Hospital hospital(ListView list, int index) {
        // The index counts hospitals only; header rows are skipped by adding their count.
        return (Hospital) list.getAdapter().getItem(index + list.getHeaderViewsCount());
    }

    @Test
    public void nearbyHospitalsComeFromTheServerThenTheMapAndAPlaceOpensItsPage() throws Exception {
        final BdSearchHospitalsActivity near = Robolectric.buildActivity(BdSearchHospitalsActivity.class).setup().visible().get();
        final ListView list = list(near);
        // Four hospitals after the headers, once both the server's and the map's results are in.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 4);
        assertEquals("City Pet Clinic", hospital(list, 0).name);
        assertEquals("West Lake Pet Hospital", hospital(list, 1).name);
        // This entry is told apart by its uid rather than by its name.
        assertEquals("hospital2", hospital(list, 2).uid);
        // Its pictures arrive after the row itself, so the picture count of one is polled.
        waitFor(() -> hospital(list, 2).imageUrls.size() == 1);

        // Position 1 opens the certified-hospital screen, while position 3 further down opens the
        // detail page.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(OfficialHospitalActivity.class.getName(), Shadows.shadowOf(near).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(row(list, 3), 3, 3);
        Intent open = Shadows.shadowOf(near).getNextStartedActivity();
        assertEquals(HospitalDetailActivity.class.getName(), open.getComponent().getClassName());

        // Built from the intent the list started, so it carries the chosen hospital.
        HospitalDetailActivity detail = Robolectric.buildActivity(HospitalDetailActivity.class, open).setup().visible().get();
        // the place's pictures came with the list; the page's own answer is the map's detail of the place
        waitFor(() -> ReflectionHelpers.<Hospital>getField(detail, "hospital").shopHours != null);
        // One picture, carried over from the list.
        assertEquals("1", ((TextView) detail.findViewById(R.id.hospital_detail_img_num_tip_tv)).getText().toString());
        assertEquals("City Pet Clinic", ((TextView) detail.findViewById(R.id.hospital_detail_name_tv)).getText().toString());
        // Tapping the address starts the navigation screen.
        detail.findViewById(R.id.hospital_detail_address_tv).performClick();
        Intent navigate = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(NavigationMapActivity.class.getName(), navigate.getComponent().getClassName());

        // The map menu item goes straight to the options handler, without inflating a menu.
        near.onOptionsItemSelected(new RoboMenuItem(R.id.menu_map));
        Intent map = Shadows.shadowOf(near).getNextStartedActivity();
        assertEquals(NearHospitalMapActivity.class.getName(), map.getComponent().getClassName());
        // All four listed hospitals are passed to the map as a serialized list.
        assertEquals(4, ((List<?>) map.getSerializableExtra("user_info")).size());
    }

    @Test
    public void aKeywordSearchKeepsTheMatchingHospitalsOnly() throws Exception {
        final BdSearchHospitalsActivity near = Robolectric.buildActivity(BdSearchHospitalsActivity.class).setup().visible().get();
        final ListView list = list(near);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 4);
        EditText search = (EditText) near.findViewById(R.id.search_edt);
        search.setText("Lake");
        // The search runs on the keyboard's search action, not on each change to the text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Two matches remain after the headers.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        assertEquals("West Lake Pet Hospital", hospital(list, 0).name);
        // Both remaining rows carry this name, so entries with equal names are not merged.
        assertEquals("West Lake Pet Hospital", hospital(list, 1).name);
    }

    @Test
    public void askingTheNearestCertifiedHospitalOpensAChatWithItsVet() throws Exception {
        final BdSearchHospitalsActivity near = Robolectric.buildActivity(BdSearchHospitalsActivity.class).setup().visible().get();
        final ListView list = list(near);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 4);
        // Once the list has loaded, the ask button opens a chat with the vet of the nearest
        // certified hospital, here user "2".
        near.findViewById(R.id.near_hospital_ask_layout).performClick();
        Intent chat = Shadows.shadowOf(near).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("userId"));
        assertEquals("Dr. Li", chat.getStringExtra("nick"));
    }

    @Test
    public void theMapMarksTheHospitalsAndASecondTapOpensOne() throws Exception {
        // One hospital has a uid and the other has none, so the map receives one entry of each
        // kind.
        Hospital place = new Hospital();
        place.name = "City Pet Clinic";
        place.uid = "hospital2";
        place.latitude = 30.28;
        place.longitude = 120.16;
        Hospital certified = new Hospital();
        certified.name = "West Lake Pet Hospital";
        certified.latitude = 30.259;
        certified.longitude = 120.148;
        // An ArrayList is serializable, which the intent extra needs.
        ArrayList<Hospital> hospitals = new ArrayList<Hospital>(Arrays.asList(place, certified));
        // The latitude, longitude and address extras give the position the map centres on.
        NearHospitalMapActivity map = Robolectric.buildActivity(NearHospitalMapActivity.class, new Intent()
                .putExtra("user_info", hospitals).putExtra("latitude", 30.2741).putExtra("longitude", 120.1551)
                .putExtra("address", "West Lake")).setup().visible().get();
        final BaiduMap baiduMap = ((MapView) map.findViewById(R.id.map_detail_mapView)).getMap();
        // Three markers for two hospitals, so one marker is not a hospital; hospital markers are
        // recognised by their position extra.
        waitFor(() -> baiduMap.getMarkers().size() == 3);
        Marker first = null;
        // Keeps the marker whose "position" extra is 0, the first hospital in the list, since the
        // markers come back in no stated order.
        for (Marker marker : baiduMap.getMarkers()) {
            first = marker.getExtraInfo().getInt("position") == 0 ? marker : first;
        }
        // The first tap only selects the marker and starts nothing.
        baiduMap.performMarkerClick(first);
        assertTrue(Shadows.shadowOf(map).getNextStartedActivity() == null);
        // Tapping the same marker a second time opens its hospital's page.
        baiduMap.performMarkerClick(first);
        Intent open = Shadows.shadowOf(map).getNextStartedActivity();
        assertEquals(HospitalDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("City Pet Clinic", ((Hospital) open.getSerializableExtra("hospitalItem")).name);
    }

    @Test
    public void theNearbyMenuOpensTheHospitalSearch() throws Exception {
        SelectSearchActivity select = Robolectric.buildActivity(SelectSearchActivity.class).setup().visible().get();
        ListView list = (ListView) select.findViewById(R.id.select_search_listview);
        // Row 1 of the search menu opens the hospital search.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(BdSearchHospitalsActivity.class.getName(), Shadows.shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void navigationWithoutAMapAppSaysSo() throws Exception {
        Hospital hospital = new Hospital();
        hospital.name = "City Pet Clinic";
        hospital.address = "20 North Street, Hangzhou";
        hospital.latitude = 30.28;
        hospital.longitude = 120.16;
        NavigationMapActivity navigation = Robolectric.buildActivity(NavigationMapActivity.class,
                new Intent().putExtra("hospitalItem", hospital)).setup().visible().get();
        // The navigation image opens a popup listing the map apps that can route.
        navigation.findViewById(R.id.navigation_map_navitation_img).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) menu.findViewById(R.id.pop_container);
        // With no map app present, the popup holds a single item saying so.
        assertEquals(1, items.getChildCount());
        assertEquals(navigation.getString(R.string.no_sdk), ((TextView) items.getChildAt(0).findViewById(R.id.item_pop)).getText().toString());
        // Tapping that item closes the popup.
        items.getChildAt(0).performClick();
        assertTrue(!menu.isShowing());
    }
}
