/*
 * Tests the newbie event screen under Robolectric with user 1 signed in. Each test opens the
 * screen and waits for its single reward good. A newbie's claim goes through the task guide, which
 * lists six tasks, into a checkout marked as newbie for good 6, and the server records the
 * first-shopping task as done. A user who is not a newbie gets a refusal dialog on the claim
 * button, while a tap on the good itself still opens its detail page with the newbie flag.
 */
package ideal.pet.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaNex.Fresh;
import com.welvaNex.model2.CollectGoods;

import ideal.pet.R;
import ideal.pet.personal.Me;
import ideal.pet.shopping.ui.ShoppingCommitOrderActivity;
import ideal.pet.shopping.ui.ShoppingGoodDetailActivity;
import ideal.pet.userInfo.NewBieTaskGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The newbie event: its reward goods, claiming one through the task guide into the newbie
 * checkout, and the offer refused to a user who is no newbie.
 */
@RunWith(RobolectricTestRunner.class)
public class NewbieOfferTest {

	/**
	 * Set by openAndWaitForGoods. Tests use it to read strings and the intents it started.
	 */
	private NewBieActivity screen;

	@Before
	public void setUp() throws Exception {
		Me.freshStart();
		Me.signIn("1");
	}

	/**
	 * Opens the newbie screen and returns the first child of the goods container after waiting for
	 * exactly one. Both tests depend on the event having a single reward good.
	 */
	private View openAndWaitForGoods() {
		screen = Me.open(NewBieActivity.class, new Intent());
		LinearLayout goods = (LinearLayout) screen.findViewById(R.id.newbie_goods_container);
		Fresh.waitFor(() -> goods.getChildCount() == 1);
		return goods.getChildAt(0);
	}

	@Test
	public void aNewbieClaimsAGoodThroughTheTaskGuide() throws Exception {
		// The newbie flag is set on the server's user record before the screen opens, so the claim
		// is allowed. The other test leaves the record without the flag.
		Me.user("1").put("newbie", 1);
		View row = openAndWaitForGoods();
		assertEquals("Cat treats", Me.text(row, R.id.goods_name));
		assertEquals(screen.getString(R.string.newbie_dialog_comfire), Me.text(row, R.id.action_btn));

		row.findViewById(R.id.action_btn_layout).performClick();
		Intent toGuide = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewBieTaskGuideActivity.class.getName(), toGuide.getComponent().getClassName());

		NewBieTaskGuideActivity guide = Me.open(NewBieTaskGuideActivity.class, toGuide);
		LinearLayout tasks = (LinearLayout) guide.findViewById(R.id.newbie_task_container);
		// The guide shows six task rows. Index 5 is first shopping, shown with its not-done state
		// text after the label and ": ".
		Fresh.waitFor(() -> tasks.getChildCount() == 6);
		assertEquals("Cat treats", Me.text(guide, R.id.goods_name));
		assertEquals(guide.getString(R.string.first_shopping) + ": " + guide.getString(R.string.usertask_first_shopping_state_notdown),
				((TextView) tasks.getChildAt(5)).getText().toString());

		guide.findViewById(R.id.newbie_task_next).performClick();
		// Pressing next finishes the guide, so the checkout intent is read only after isFinishing
		// turns true.
		Fresh.waitFor(() -> guide.isFinishing());
		Intent toCheckout = shadowOf(guide).getNextStartedActivity();
		assertEquals(ShoppingCommitOrderActivity.class.getName(), toCheckout.getComponent().getClassName());
		assertTrue(toCheckout.getBooleanExtra("newbie", false));
		assertEquals("6", ((CollectGoods) toCheckout.getSerializableExtra("gooditem")).goodsId);
		// Exactly one firstShopping task_done row proves the server recorded the task once.
		assertEquals(1, StandInServer.state().where("task_done", "task", "firstShopping").size());
	}

	@Test
	public void aUserWhoIsNoNewbieIsToldSoButSeesTheGood() {
		View row = openAndWaitForGoods();
		row.findViewById(R.id.action_btn_layout).performClick();
		// For a user without the newbie flag, the claim button only shows the none_newbie message
		// in a dialog.
		assertEquals(screen.getString(R.string.none_newbie),
				((TextView) Me.dialog().findViewById(android.R.id.message)).getText().toString());
		// the good itself opens its detail page, marked as the newbie's
		row.performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShoppingGoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("6", detail.getStringExtra("GOOD_ID"));
		assertTrue(detail.getBooleanExtra("is_newbie", false));
	}
}
