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

import standin.server.StandInServer;

/**
 * The in-app ad component as the app uses it: BaseApplication's start initialises it (config,
 * device registration, activation record) and pauses it; UbkAd.requestAd, as MainActivity.showAd
 * calls it, opens the half-screen popup with the seeded ads, reports them and offers the app's
 * download to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UbkAdTest {

	private Application app;

	@Before
	public void startTheApp() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		// a new process: the component starts again with this test's application
		Fresh.process(AdContext.class, AdLoadModule.class, DownloadModule.class, ReportModule.class, HttpManager.class);
		SdkConfig.state = 0;
		SdkConfig.paused = false;
		app = RuntimeEnvironment.getApplication();
		app.onCreate();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return report("utype") != null;
			}
		});
	}

	@After
	public void forget() {
		StandInServer.reset();
	}

	@Test
	public void startRegistersTheDeviceAndSendsTheActivation() {
		JSONObject device = StandInServer.state().find("ubk_devices", "devid", UbkAd.sdk.getDeviceId());
		assertEquals(app.getPackageName(), device.optJSONObject("device").optString("package_name"));
		assertEquals(1, report("utype").optInt("utype"));
		assertEquals(1, SdkConfig.state);
	}

	@Test
	public void pausedComponentOpensNoPopup() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		UbkAd.requestAd(new AdRequest(home, 2, "half_screen"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void requestShowsThePopupReportsAndOffersTheDownload() throws Exception {
		UbkAd.setPaused(false);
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
		File apk = new File(install.getData().getPath());
		assertEquals("album.apk", apk.getName());
		assertTrue(apk.length() > 0);
		assertEquals(1, report("action", 1).optInt("item_id"));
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
