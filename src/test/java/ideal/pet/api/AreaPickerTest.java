/*
 * Checks AreaDao's three-level lookups on the area data that SessionManager.initAreaData sets up:
 * provinces under parent 1, cities under a province, and districts under a city. The checks show
 * how StatusItem is filled: status holds an area's own id, and position holds its parent's id.
 */
package ideal.pet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ideal.pet.userInfo.StatusItem;

/** The address form's three-level region picker reads the AreaData file the app installs at its start. */
@RunWith(RobolectricTestRunner.class)
public class AreaPickerTest {

	@Test
	public void picksProvinceThenCityThenDistrict() throws Exception {
		// the singletons as a new process has them, for this test's application
		Fresh.process(SessionManager.class, AreaDao.class);
		Context context = RuntimeEnvironment.getApplication();
		// The area data is set up before the first AreaDao query, on the application the DAO is
		// opened with.
		SessionManager.getInstance(context).initAreaData();
		AreaDao dao = AreaDao.getInstance(context);
		ArrayList<StatusItem> provinces = dao.getAreasByTypeAndParent(StatusItem.TYPE_ONE, 1);
		assertTrue(provinces.size() >= 2);
		StatusItem province = provinces.get(0);
		ArrayList<StatusItem> cities = dao.getAreasByTypeAndParent(StatusItem.TYPE_TWO, province.status);
		assertTrue(!cities.isEmpty());
		// Every city's position equals its province's status, which is the parent id.
		for (StatusItem city : cities) {
			assertEquals(province.status, city.position);
		}
		StatusItem city = cities.get(0);
		// Looking a city up by its status returns the same area, so status is the id that
		// getAreaById takes.
		assertEquals(city.title, dao.getAreaById(city.status).title);
		assertTrue(!dao.getAreasByTypeAndParent(StatusItem.TYPE_THREE, city.status).isEmpty());
		// An id that cannot exist, -5, gives null rather than an empty item.
		assertNull(dao.getAreaById(-5));
	}
}
