/*
 * Tests the share board. From SettingsActivity the share button opens a dialog whose grid holds
 * four targets, and from HospitalDetailActivity the share menu item opens the board. Position 0
 * sends to WeChat, whose answer comes back as a WXEntryActivity started on the application;
 * position 2 goes to QQ, which reports success with a toast. findGrid digs the grid out of the
 * dialog's view tree rather than looking it up by id.
 */
package ideal.pet.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.activity.SettingsActivity;
import ideal.pet.community.model.Hospital;
import ideal.pet.discovery.ui.HospitalDetailActivity;
import ideal.pet.wxapi.WXEntryActivity;
import ideal.util.PreferencesHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Sharing the app from settings: the share board's WeChat and QQ targets, and their answers. */
@RunWith(RobolectricTestRunner.class)
public class ShareBoardTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/**
	 * Takes the latest dialog as the share board and casts it to AlertDialog; the assert pins four
	 * targets so the positions the tests click stay valid.
	 */
	private static GridView openBoard(SettingsActivity settings) {
		settings.findViewById(R.id.btn_share).performClick();
		AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
		GridView grid = findGrid(board.getWindow().getDecorView());
		assertEquals(4, grid.getAdapter().getCount());
		return grid;
	}

	/**
	 * Depth-first search: a GridView is returned as found, otherwise each child of a ViewGroup is
	 * searched in order and the first grid wins; a leaf that is not a grid gives null.
	 */
	private static GridView findGrid(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
				if (grid != null) {
					return grid;
				}
			}
		}
		return null;
	}

	@Test
	public void shareToWeChatFriendIsConfirmed() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The click passes no view; position 0 is the WeChat friend target.
		openBoard(settings).performItemClick(null, 0, 0);
		// The WeChat answer is started on the application context after the click returns, so the
		// test waits for it before reading it.
		Fresh.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent answer = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Building WXEntryActivity with that intent plays the answer back. It must toast
		// share_succ and leave a WX_transaction preference behind.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertEquals(entry.getString(R.string.share_succ), ShadowToast.getTextOfLatestToast());
		assertNotNull(PreferencesHelper.getString(entry, "WX_transaction", null));
	}

	@Test
	public void aHospitalWithoutPicturesIsSharedToWeChat() throws Exception {
		Hospital place = new Hospital();
		place.id = "7";
		place.name = "City Pet Clinic";
		HospitalDetailActivity page = Robolectric.buildActivity(HospitalDetailActivity.class,
				new Intent().putExtra("hospitalItem", place)).setup().visible().get();
		// The hospital has only an id and a name, no pictures; its share is opened by calling
		// onOptionsItemSelected with the share item directly.
		page.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
		Fresh.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(WXEntryActivity.class.getName(),
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareToQqReportsSuccess() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Position 2 is the QQ target. Its toast comes after the click returns, so the test waits
		// for any toast before checking the text.
		openBoard(settings).performItemClick(null, 2, 2);
		Fresh.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(settings.getString(R.string.share_succ), ShadowToast.getTextOfLatestToast());
	}
}
