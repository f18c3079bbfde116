/*
 * Tests UserBonusActivity, the coupon list of signed-in user 1, against the server's bonus table.
 * open() must run before addByCode and row, which use the screen and rows fields it sets, and it
 * waits for loading_bar to be GONE. addByCode goes through the add menu item, the dialog's
 * edittext and its OK button. In the last test the coupon rows are copied from bonus_types rows
 * and inserted before the screen opens.
 */
package ideal.pet.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvaNex.Fresh;
import com.welvaNex.parser.ShopConstants;

import ideal.pet.R;
import ideal.pet.personal.Me;
import ideal.util.PreferencesHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * Coupons: the list, adding one by its code (a wrong code is refused), the first-visit guide, and
 * how a used or expired coupon is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	/**
	 * Both fields are set by open() and are null until it runs.
	 */
	private UserBonusActivity screen;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		Me.freshStart();
		Me.signIn("1");
	}

	private void open() {
		screen = Me.open(UserBonusActivity.class, new Intent());
		rows = Me.list(screen, R.id.user_bonus_list);
		// A hidden loading_bar marks the first load as done, whether or not it found coupons.
		Fresh.waitFor(() -> screen.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
	}

	private void addByCode(String code) {
		shadowOf(screen).clickMenuItem(R.id.menu_bonus_add);
		((EditText) Me.dialog().findViewById(R.id.edittext)).setText(code);
		// Me.press also idles the main looper, so the dialog's click handler has run before the
		// test goes on.
		Me.press(Me.OK);
	}

	private View row(int index) {
		return Me.row(rows, index);
	}

	@Test
	public void addsACouponByItsCode() {
		open();
		assertEquals(screen.getString(R.string.bonus_empty), Me.text(screen, R.id.bonus_empty));
		// After the first visit the guide flag reads true; false is only the default used when the
		// flag is unset.
		assertTrue(PreferencesHelper.getBoolean(screen, "newbie_guide_addbouns", false));

		addByCode("WELCOME10");
		Fresh.waitFor(() -> Me.count(rows) == 1);
		assertEquals(screen.getString(R.string.add_bonus_succ), Me.toast());
		View row = row(0);
		// The new row shows the coupon's value, name and code, with no used or expired label.
		assertEquals("￥10.00", Me.text(row, R.id.bonus_prices));
		assertEquals("Welcome coupon", Me.text(row, R.id.bonus_name));
		assertEquals("WELCOME10", Me.text(row, R.id.bonus_sn));
		assertEquals(View.GONE, row.findViewById(R.id.bonus_label_iv).getVisibility());
		// Exactly one bonus row is stored for user 1.
		assertEquals(1, StandInServer.state().where("bonus", "user_id", "1").size());
	}

	@Test
	public void aWrongCodeIsRefused() {
		open();
		addByCode("NOPE");
		// A wrong code is answered with the message ShopConstants keeps under 532, and nothing is
		// stored.
		Fresh.waitFor(() -> ShopConstants.errorMessages.get(532).equals(Me.toast()));
		assertTrue(StandInServer.state().where("bonus", "user_id", "1").isEmpty());
	}

	@Test
	public void aUsedOrExpiredCouponIsMarked() throws Exception {
		// Round-tripping through toString gives a separate copy, so the puts below leave the
		// bonus_types seed row unchanged.
		JSONObject used = new JSONObject(StandInServer.state().find("bonus_types", "bonus_sn", "WELCOME10").toString());
		// The first coupon gets order_id 7 and is expected to show as used; the second has
		// order_id 0 and use_end_date 1700000000.
		used.put("bonus_id", 1).put("user_id", "1").put("order_id", "7").put("status", "0");
		JSONObject expired = new JSONObject(StandInServer.state().find("bonus_types", "bonus_sn", "SUMMER20").toString());
		expired.put("bonus_id", 2).put("user_id", "1").put("order_id", "0").put("status", "0").put("use_end_date", "1700000000");
		StandInServer.state().insert("bonus", used);
		StandInServer.state().insert("bonus", expired);
		open();
		// Both inserted rows must load before the labels are read.
		Fresh.waitFor(() -> Me.count(rows) == 2);

		ImageView usedLabel = (ImageView) row(0).findViewById(R.id.bonus_label_iv);
		assertEquals(View.VISIBLE, usedLabel.getVisibility());
		// Row 0, the coupon with order 7, carries bonus_used; row 1 carries bonus_over_time.
		assertEquals(R.drawable.bonus_used, shadowOf(usedLabel.getDrawable()).getCreatedFromResId());
		ImageView expiredLabel = (ImageView) row(1).findViewById(R.id.bonus_label_iv);
		assertEquals(R.drawable.bonus_over_time, shadowOf(expiredLabel.getDrawable()).getCreatedFromResId());
	}
}
