package com.evnotor.ubk.sdk.ui.component.api;

import static com.welvaNex.Fresh.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotor.ubk.sdk.config.SdkConfig;
import com.evnotor.ubk.sdk.core.AdContext;
import com.evnotor.ubk.sdk.core.ad.AdLoadModule;
import com.evnotor.ubk.sdk.core.download.DownloadModule;
import com.evnotor.ubk.sdk.core.report.ReportModule;
import com.evnotor.ubk.sdk.net.client.HttpManager;
import com.evnotor.ubk.sdk.ui.component.AdActivity;
import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.activity.MainActivity;
import ideal.util.PreferencesHelper;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/**
 * The in-app ad component as the app uses it: BaseApplication's start initialises it (config,
 * device registration, activation record); with the server's config on, the main screen's home
 * tab asks for the half-screen ad once per MainActivity; UbkAd.requestAd opens the popup with the
 * seeded ads, reports them and offers the app's download to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UbkAdTest {

	private Application app;

	@Before
	public void startTheApp() throws Exception {
		StandInServer.start();
		Fresh.resetServer();
		// the ad server's config on (the seed has it off)
		StandInServer.state().seed.getJSONObject("ubk_config").put("sdkOn", 1);
		// a new process: the component starts again with this test's application
		Fresh.process(AdContext.class, AdLoadModule.class, DownloadModule.class, ReportModule.class, HttpManager.class);
		SdkConfig.state = 0;
		app = RuntimeEnvironment.getApplication();
		app.onCreate();
		// the config has come and been stored before the device registers and sends its activation
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return report("utype") != null;
			}
		});
	}

	@After
	public void forget() {
		Fresh.resetServer();
		// the next test's application reads its own preferences, without this test's ad flag
		ReflectionHelpers.setStaticField(PreferencesHelper.class, "prefs", null);
	}

	@Test
	public void startRegistersTheDeviceAndSendsTheActivation() {
		JSONObject device = StandInServer.state().find("ubk_devices", "devid", UbkAd.sdk.getDeviceId());
		assertEquals(app.getPackageName(), device.optJSONObject("device").optString("package_name"));
		assertEquals(1, report("utype").optInt("utype"));
		assertEquals(1, SdkConfig.state);
	}

	@Test
	public void homeTabShowsThePopupOncePerMainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent popup = popupOf(main);
		AdActivity shown = Robolectric.buildActivity(AdActivity.class, popup).setup().get();
		assertNotNull(withText(shown.getWindow().getDecorView(), "Keep your pet photos"));

		main.findViewById(R.id.main_shop_layout).performClick();
		main.findViewById(R.id.main_main_layout).performClick();
		// the next start's main screen shows it again; the first one asked no second time
		popupOf(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertNull(popup(main));
	}

	@Test
	public void configOffShowsNoPopup() throws Exception {
		StandInServer.state().seed.getJSONObject("ubk_config").put("sdkOn", 0);
		// the next start fetches the config and stores it off
		Fresh.process(AdContext.class, AdLoadModule.class, DownloadModule.class, ReportModule.class, HttpManager.class);
		app.onCreate();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !PreferencesHelper.getBoolean(app, "ubk_ad_flag", true);
			}
		});
		assertNull(popup(Robolectric.buildActivity(MainActivity.class).setup().get()));
	}

	@Test
	public void requestShowsThePopupReportsAndOffersTheDownload() throws Exception {
		Fresh.fileFolders();
		final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		UbkAd.requestAd(new AdRequest(home, 2, "half_screen"));
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(home).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(AdActivity.class.getName(), started[0].getComponent().getClassName());

		// the request crosses to the popup's activity as a parcel
		Parcel parcel = Parcel.obtain();
		started[0].writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		delivered.setExtrasClassLoader(AdRequest.class.getClassLoader());
		AdRequest request = delivered.getParcelableExtra(AdActivity.EXTRA_REQUEST);
		assertEquals("half_screen", request.getAdSlot());
		assertEquals(2, request.getAdType());

		AdActivity popup = Robolectric.buildActivity(AdActivity.class, delivered).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = popup.getWindow().getDecorView();
		assertNotNull(withText(root, "Keep your pet photos"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return report("action", 2) != null;
			}
		});
		assertEquals(101, report("action", 2).optInt("ad_id"));

		// not on wifi: the page's button asks first, then the download goes to the installer
		popup.findViewById(8).performClick();
		withText(root, "继续下载").performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the installer may read it: a content URI, as from Android 7 a file URI is refused
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("album.apk", install.getData().getLastPathSegment());
		assertTrue(new File(SdkConfig.getDownloadDir(), "album.apk").length() > 0);
		assertEquals(1, report("action", 1).optInt("item_id"));
	}

	/** The popup the activity has started since the last look, or null (its other starts are passed over). */
	private static Intent popup(Activity activity) {
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && AdActivity.class.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	private static Intent popupOf(final Activity activity) {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = popup(activity);
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** The last report the ad server holds with this key (and value). */
	private static JSONObject report(String key, Object... value) {
		JSONObject found = null;
		for (JSONObject r : StandInServer.state().table("ubk_reports")) {
			if (r.has(key) && (value.length == 0 || String.valueOf(value[0]).equals(r.optString(key)))) {
				found = r;
			}
		}
		return found;
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
