package ideal.pet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvaNex.Fresh;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/**
 * The start (README): with the stand-in server running, launches the app from the launcher
 * activity its manifest declares, acts as the user on the first-run guide (swipes to its last page
 * and taps the button there), follows the activities that opens, saves a screenshot of the screen
 * it reaches to target/start.png and prints the texts on that screen. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/** Before the application is made: BaseApplication.onCreate already talks to the server. */
	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = launch(launch);
		for (int hop = 0; hop < 5; hop++) {
			advance();
			actOnGuide(activity);
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				if (next != null) {
					System.out.println("Left alone (no screen of the app): " + next);
				}
				break;
			}
			activity = launch(next);
		}
		for (int i = 0; i < 5; i++) {
			advance();
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screen reached: " + activity.getClass().getName());
		System.out.println("Screenshot: " + out.getAbsolutePath());
		printTexts(root);
	}

	/**
	 * On the guide: swipes page by page to the last one and taps its button, which opens the main
	 * screen. Any other screen is left alone.
	 */
	private static void actOnGuide(Activity activity) throws Exception {
		View pager = activity.findViewById(R.id.guide_ViewPager);
		if (!(pager instanceof ViewPager)) {
			return;
		}
		ViewPager viewPager = (ViewPager) pager;
		int last = viewPager.getAdapter().getCount() - 1;
		for (int page = 1; page <= last; page++) {
			viewPager.setCurrentItem(page, true);
			advance();
		}
		View lastPage = ((ideal.pet.activity.GuideActivity.GuidePagerAdapter) viewPager.getAdapter()).pages.get(last).getView();
		lastPage.findViewById(R.id.guide_login).performClick();
		advance();
	}

	private static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets background work (requests to the stand-in server) finish and its results reach the screen. */
	private static void advance() {
		Fresh.quiet();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				System.out.println("  text: " + text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
