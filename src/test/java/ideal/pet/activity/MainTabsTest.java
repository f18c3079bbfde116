package ideal.pet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;
import com.welvaNex.parser.ShopConstants;

import ideal.pet.R;
import ideal.pet.discovery.ui.BlogContainerFragment;
import ideal.pet.personal.ui.PersonalFragment;
import ideal.pet.service.ServDiscoveryFragment;
import ideal.pet.shopping.ui.ShoppingFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The main screen: its four tabs, the account-conflict tip and the inviter dialog for a new user. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void resetServer() throws Exception {
		Fresh.resetServer();
		ShellTesting.fresh();
	}

	/**
	 * Runs pending fragment transactions first, so a tab switch made by a click is committed
	 * before visibility is checked. It returns the first visible fragment and null when none is
	 * visible.
	 */
	private static Fragment shown(MainActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment.isVisible()) {
				return fragment;
			}
		}
		return null;
	}

	@Test
	public void eachTabShowsItsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no tab clicked, the screen opens on the blog container.
		assertTrue(shown(main) instanceof BlogContainerFragment);
		main.findViewById(R.id.main_shop_layout).performClick();
		assertTrue(shown(main) instanceof ShoppingFragment);
		main.findViewById(R.id.main_service_layout).performClick();
		assertTrue(shown(main) instanceof ServDiscoveryFragment);
		main.findViewById(R.id.main_personal_layout).performClick();
		assertTrue(shown(main) instanceof PersonalFragment);
		// Clicking the first tab again brings back the blog container, so the tabs switch both
		// ways.
		main.findViewById(R.id.main_main_layout).performClick();
		assertTrue(shown(main) instanceof BlogContainerFragment);
	}

	@Test
	public void newUserEntersInviter() throws Exception {
		// Two users with their invite codes; 1001 signs in below and enters bob's code "B2".
		StandInServer.state().insert("users", new JSONObject().put("userid", "1001").put("user_name", "amy").put("invite_code", "A1"));
		StandInServer.state().insert("users", new JSONObject().put("userid", "1002").put("user_name", "bob").put("invite_code", "B2"));
		ShellTesting.signIn("1001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putBoolean("newuser_flag", true);
		// A bundle with "newuser_flag" true, sent through the session, is what brings up the
		// inviter dialog on the main screen.
		SessionManager.getInstance(main).notifyBundle(bundle);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.edittext)).setText("B2");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The inviter is stored by the server after the dialog's request, so the test polls the
		// user row until it shows "B2".
		Fresh.waitFor(() -> "B2".equals(StandInServer.state().find("users", "userid", "1001").optString("inviter")));
		assertEquals("B2", StandInServer.state().find("users", "userid", "1001").optString("inviter"));
	}

	@Test
	public void ownCodeAsInviterIsRefusedAndAskedAgain() throws Exception {
		// Only amy exists, so the code "A1" entered below is her own.
		StandInServer.state().insert("users", new JSONObject().put("userid", "1001").put("user_name", "amy").put("invite_code", "A1"));
		ShellTesting.signIn("1001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putBoolean("newuser_flag", true);
		SessionManager.getInstance(main).notifyBundle(bundle);
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittext)).setText("A1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the dialog is still up until its button's dismissal has run: the refusal's toast is the answer
		Fresh.waitFor(() -> ShopConstants.errorMessages.get(1010).equals(Fresh.toast()));
		// The dialog stays up after the refusal, so the user can enter another code.
		assertTrue(dialog.isShowing());
		// The user row gets no inviter key at all, not an empty one.
		assertFalse(StandInServer.state().find("users", "userid", "1001").has("inviter"));
	}
}
