/*
 * Launches the app the way the launcher does and walks the first-run guide. The launcher activity
 * is the guide with three pages, and only the last page shows the start button. That button starts
 * the main screen, finishes the guide and sets the first-run preference to false. A second launch
 * in the same process then finds the flag, shows no pager, finishes and goes straight to the main
 * screen.
 */
package ideal.pet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import ideal.pet.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.server.StandInServer;

/**
 * The app's first start: the launcher opens the three-page guide, whose last page opens the main
 * screen; a later start goes straight to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@BeforeClass
	public static void startServer() {
		// Started before the application is made for the tests.
		StandInServer.start();
	}

	@Before
	public void freshProcess() throws Exception {
		ShellTesting.fresh();
	}

	@Test
	public void guideOnFirstStartThenStraightToMainScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The manifest's launcher activity must be the guide itself.
		assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_ViewPager);
		GuideActivity.GuidePagerAdapter pages = (GuideActivity.GuidePagerAdapter) pager.getAdapter();
		assertEquals(3, pages.getCount());
		// The first page hides the start button; only the last page shows it.
		assertEquals(View.GONE, pages.pages.get(0).getView().findViewById(R.id.guide_login).getVisibility());

		// Index 2 is the last of the three pages, whose button must be visible.
		pager.setCurrentItem(2);
		View start = pages.pages.get(2).getView().findViewById(R.id.guide_login);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();

		Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// The click wrote "first_run_v2.0.0" as false; read with default true, so an unwritten
		// flag would fail here.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("first_run_v2.0.0", true));

		// A second launch with the same intent in the same process, now with the flag set: the
		// guide lays out no pager, finishes and starts the main screen.
		GuideActivity again = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		assertNull(again.findViewById(R.id.guide_ViewPager));
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
