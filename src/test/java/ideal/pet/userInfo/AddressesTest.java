/*
 * Four Robolectric tests run the address book (AddressListActivity) and its form (AddAddrActivity)
 * against the addresses table of StandInServer, read back for user "1" by addresses(). Screens
 * that start another are driven by hand: the test takes the started Intent from the shadow, passes
 * it to Me.open, and, when the book must see the form's outcome, hands the result back with
 * receiveResult. Server rows are seeded by addOnServer through SessionManager rather than through
 * the screens.
 */
package ideal.pet.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;
import com.welvaNex.model2.Address;

import ideal.pet.R;
import ideal.pet.api.AreaDao;
import ideal.pet.personal.Me;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * Addresses: adding one with the three-level region picker from the order form's address book and
 * picking it, editing, deleting and making one the default; a form without a consignee is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = Me.freshStart();
		Me.signIn("1");
	}

	/**
	 * Addresses in table order; the tests read index 0 as the first one added and index 1 as the
	 * second.
	 */
	private List<JSONObject> addresses() {
		return StandInServer.state().where("addresses", "user_id", "1");
	}

	private void addOnServer(String consignee) {
		// Takes the first province under parent 1 and the first city under it, and passes 0 as the
		// district, unlike the form test, which checks for a nonzero district after picking all
		// three levels.
		StatusItem province = AreaDao.getInstance(context).getAreasByTypeAndParent(StatusItem.TYPE_ONE, 1).get(0);
		StatusItem city = AreaDao.getInstance(context).getAreasByTypeAndParent(StatusItem.TYPE_TWO, province.status).get(0);
		SessionManager.getInstance(context).addAddress("1", consignee, null, province.status, city.status, 0, "1 Lake Road",
				"13800000001", "13800000001", null);
	}

	/** Picks the first entry of the list the region dialog shows. */
	private void pickFirst(int level) {
		// Taps the given level's tab (province, city or area_text) in the latest dialog, then
		// clicks row 0 of its listview with a view built by the adapter.
		Dialog regions = ShadowDialog.getLatestDialog();
		regions.findViewById(level).performClick();
		ListView list = (ListView) regions.findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	@Test
	public void addsAnAddressFromTheOrdersBookAndPicksIt() {
		// With select_address_id the book acts as a picker: tapping a row below finishes it with
		// the address, while in editsDeletesAndSetsTheDefault, without this extra, a tap opens the
		// form.
		AddressListActivity book = Me.open(AddressListActivity.class, new Intent().putExtra("select_address_id", 0));
		// Waiting until user_empty shows means adding starts from an empty list.
		Fresh.waitFor(() -> book.findViewById(R.id.user_empty).getVisibility() == android.view.View.VISIBLE);
		book.findViewById(R.id.right_button).performClick();
		Intent toForm = shadowOf(book).getNextStartedActivity();

		AddAddrActivity form = Me.open(AddAddrActivity.class, toForm);
		((EditText) form.findViewById(R.id.consignee)).setText("Wang Wei");
		((EditText) form.findViewById(R.id.address)).setText("1 Lake Road");
		((EditText) form.findViewById(R.id.mobile)).setText("13800000001");
		form.findViewById(R.id.area).performClick();
		// Levels are picked top down; the nonzero district checked below shows that the third pick
		// reached the saved row.
		pickFirst(R.id.province);
		pickFirst(R.id.city);
		pickFirst(R.id.area_text);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		form.findViewById(R.id.right_button).performClick();
		Fresh.waitFor(() -> form.isFinishing());
		assertEquals(form.getString(R.string.add_address_succ), Me.toast());
		JSONObject saved = addresses().get(0);
		assertEquals("Wang Wei", saved.optString("consignee"));
		assertTrue(saved.optInt("district") != 0);

		// The book gets the form's RESULT_OK only through receiveResult with the Intent that
		// started the form; after it, one row is waited for.
		shadowOf(book).receiveResult(toForm, Activity.RESULT_OK, null);
		ListView rows = Me.list(book, R.id.address_list);
		Fresh.waitFor(() -> Me.count(rows) == 1);
		assertTrue(Me.text(Me.row(rows, 0), R.id.address).endsWith("1 Lake Road"));
		Me.tap(rows, 0);
		assertTrue(book.isFinishing());
		// The picked Address comes back under "ConsigneeItem" and carries the server row's
		// address_id.
		Address picked = (Address) shadowOf(book).getResultIntent().getSerializableExtra("ConsigneeItem");
		assertEquals(saved.optInt("address_id"), picked.addressId);
	}

	@Test
	public void editsDeletesAndSetsTheDefault() {
		addOnServer("Wang Wei");
		addOnServer("Li Na");
		AddressListActivity book = Me.open(AddressListActivity.class, new Intent());
		ListView rows = Me.list(book, R.id.address_list);
		Fresh.waitFor(() -> Me.count(rows) == 2);

		// Making row 1 the default sets the user's address_id to the second address and relabels
		// that row default_address.
		Me.row(rows, 1).findViewById(R.id.set_default).performClick();
		Fresh.waitFor(() -> book.getString(R.string.default_address).equals(Me.text(Me.row(rows, 1), R.id.set_default)));
		assertEquals(addresses().get(1).optString("address_id"), Me.user("1").optString("address_id"));

		Me.tap(rows, 0);
		Intent toForm = shadowOf(book).getNextStartedActivity();
		AddAddrActivity form = Me.open(AddAddrActivity.class, toForm);
		assertEquals("Wang Wei", ((EditText) form.findViewById(R.id.consignee)).getText().toString());
		((EditText) form.findViewById(R.id.consignee)).setText("Wang Fang");
		form.findViewById(R.id.right_button).performClick();
		Fresh.waitFor(() -> form.isFinishing());
		assertEquals("Wang Fang", addresses().get(0).optString("consignee"));

		// The same rows list is still used after coming back from the form; deleting row 1 after
		// OK leaves only the edited first address.
		Me.row(rows, 1).findViewById(R.id.delete).performClick();
		Me.press(Me.OK);
		Fresh.waitFor(() -> Me.count(rows) == 1);
		assertEquals(1, addresses().size());
		assertEquals("Wang Fang", addresses().get(0).optString("consignee"));
	}

	@Test
	public void theTelephoneIsSavedApartFromTheMobile() {
		addOnServer("Wang Wei");
		AddressListActivity book = Me.open(AddressListActivity.class, new Intent());
		ListView rows = Me.list(book, R.id.address_list);
		Fresh.waitFor(() -> Me.count(rows) == 1);
		Me.tap(rows, 0);
		AddAddrActivity form = Me.open(AddAddrActivity.class, shadowOf(book).getNextStartedActivity());
		((EditText) form.findViewById(R.id.telephone)).setText("010-62345678");
		form.findViewById(R.id.right_button).performClick();
		Fresh.waitFor(() -> form.isFinishing());
		// Telephone and mobile go to separate tel and mobile columns, and the mobile seeded by
		// addOnServer is kept.
		assertEquals("010-62345678", addresses().get(0).optString("tel"));
		assertEquals("13800000001", addresses().get(0).optString("mobile"));
	}

	@Test
	public void aFormWithoutConsigneeIsRefused() {
		AddAddrActivity form = Me.open(AddAddrActivity.class, new Intent());
		((EditText) form.findViewById(R.id.address)).setText("1 Lake Road");
		((EditText) form.findViewById(R.id.mobile)).setText("13800000001");
		form.findViewById(R.id.right_button).performClick();
		// Saving without a consignee shows consignee_err, writes no row and sets no result.
		assertEquals(form.getString(R.string.consignee_err), Me.toast());
		assertTrue(addresses().isEmpty());
		assertNull(shadowOf(form).getResultIntent());
	}
}
