package ideal.pet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ideal.pet.userInfo.StatusItem;

/** The address form's three-level region picker reads the shipped AreaData file through AreaDao. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AreaPickerTest {

	private Context installAreaData() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File db = context.getDatabasePath("AreaData");
		db.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open("AreaData"); OutputStream out = new FileOutputStream(db)) {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		}
		return context;
	}

	@Test
	public void picksProvinceThenCityThenDistrict() throws Exception {
		AreaDao dao = AreaDao.getInstance(installAreaData());
		ArrayList<StatusItem> provinces = dao.getAreasByTypeAndParent(StatusItem.TYPE_ONE, 1);
		assertTrue(provinces.size() >= 2);
		StatusItem province = provinces.get(0);
		ArrayList<StatusItem> cities = dao.getAreasByTypeAndParent(StatusItem.TYPE_TWO, province.status);
		assertTrue(!cities.isEmpty());
		for (StatusItem city : cities) {
			assertEquals(province.status, city.position);
		}
		StatusItem city = cities.get(0);
		assertEquals(city.title, dao.getAreaById(city.status).title);
		assertTrue(!dao.getAreasByTypeAndParent(StatusItem.TYPE_THREE, city.status).isEmpty());
		assertNull(dao.getAreaById(-5));
	}
}
