/*
 * Opens InviteActivity for user "1" and waits for its code and invite text, then shares through
 * the first target in the share dialog's grid and checks that wxapi.WXEntryActivity is started.
 */
package ideal.pet.userInfo.invite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.personal.Me;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Invite friends: the user's code and the invite text, shared to WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	@Before
	public void setUp() throws Exception {
		Me.freshStart();
		Me.signIn("1");
	}

	@Test
	public void showsTheCodeAndSharesIt() {
		InviteActivity screen = Me.open(InviteActivity.class, new Intent());
		Fresh.waitFor(() -> "IV1".equals(Me.text(screen, R.id.invite_code_tv)));
		assertEquals("Invite friends and both get beans", Me.text(screen, R.id.invite_desc_tv));

		screen.findViewById(R.id.invite_share_btn).performClick();
		GridView targets = Me.find(Me.dialog().getWindow().getDecorView(), GridView.class);
		// The grid cell is built by the adapter and clicked at position 0, the target this test
		// shares to.
		targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
		// the WeChat stand-in answers the share through the app's entry screen
		Fresh.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith("wxapi.WXEntryActivity"));
	}
}
