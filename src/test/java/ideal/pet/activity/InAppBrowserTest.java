/*
 * Opens the in-app browser with a page address and a title in the intent, then checks that the web
 * view loaded exactly that address and that the action bar shows that title. It then selects the
 * copy item of the menu and expects the same address on the clipboard.
 */
package ideal.pet.activity;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import ideal.pet.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import standin.server.StandInServer;

/** The in-app browser: it opens the page it is given, and its menu copies the page's address. */
@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void opensThePageAndCopiesItsAddress() {
		// The screen takes the address from "web_url" and the title from "web_title".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("web_url", "http://api.petapp.example/pethouse/help/community_standard.html")
				.putExtra("web_title", "Rules");
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView page = (WebView) browser.findViewById(R.id.webview);
		// The shadow records the last address given to the web view; nothing is fetched over a
		// network here.
		assertEquals("http://api.petapp.example/pethouse/help/community_standard.html", Shadows.shadowOf(page).getLastLoadedUrl());
		assertEquals("Rules", browser.getSupportActionBar().getTitle());

		// Calls the menu handler directly with an item that has only the copy id, so no menu has
		// to be inflated or opened.
		browser.onOptionsItemSelected(new RoboMenuItem(R.id.menu_webview_copy));
		ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://api.petapp.example/pethouse/help/community_standard.html",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
