package ideal.pet.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.welvaNex.ArticleApi;
import com.welvaNex.CartApi;
import com.welvaNex.Fresh;
import com.welvaNex.OrderApi;
import com.welvaNex.SessionManager;
import com.welvaNex.ShopApi;
import com.welvaNex.TokenStore;

import ideal.pet.BaseApplication;
import ideal.pet.api.AbstractOssUploader;
import ideal.pet.api.AreaDao;
import ideal.pet.api.NotificationApi;
import ideal.pet.api.PetInfoStore;
import ideal.pet.api.UserApi;
import ideal.pet.api.UserApi2;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Test helper for the me tab's jobs: a fresh stand-in server and process, a seed user signed in as
 * the login screen leaves it, and waiting for the app's background work to reach the screen.
 */
public final class Me {

	private Me() {
	}

	/** The stand-in server emptied back to its seed, and the app's singletons as a new process has them. */
	public static Context freshStart() throws Exception {
		StandInServer.start();
		// an earlier test's background work ends before the server forgets it
		Fresh.process(SessionManager.class, TokenStore.class, ShopApi.class, OrderApi.class, CartApi.class, ArticleApi.class,
				NotificationApi.class, PetInfoStore.class, UserApi.class, UserApi2.class, AreaDao.class);
		StandInServer.reset();
		AbstractOssUploader.ossClient = null;
		Context context = RuntimeEnvironment.getApplication();
		// the start's copy of the area file, for this application's fresh singletons
		SessionManager.getInstance(context).initAreaData();
		return context;
	}

	/** The server's row of a user. */
	public static JSONObject user(String userid) {
		return StandInServer.state().find("users", "userid", userid);
	}

	/** Signs in as the login screen does: community profile stored, session token and user id kept. */
	public static void signIn(String userid) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserApi.createOssService(context).loginAndStore(userid, user(userid).optString("pet_password"));
		BaseApplication.setUserId(userid);
		SessionManager.getInstance(context).setToken(userid);
		SessionManager.getInstance(context).setUserId(user(userid).optString("user_name"));
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Rows of a list, less its header rows (the pull-to-refresh list has one). */
	public static int count(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of a row (0 is the first row after the headers). */
	public static View row(ListView list, int index) {
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	/** Taps a row (0 is the first row after the headers). */
	public static void tap(ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
	}

	public static ListView list(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
	}

	/** The text of the toast shown last (plain or with the app's own toast view). */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		return text != null ? text : firstText(toast.getView());
	}

	/** The first view of the type in a view tree (for views without an id). */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String firstText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = firstText(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	/** The dialog shown last, once it is showing. */
	public static Dialog dialog() {
		Fresh.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a button of the alert dialog shown last. */
	public static void press(int which) {
		AlertDialog dialog = (AlertDialog) dialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static final int OK = DialogInterface.BUTTON_POSITIVE;
	public static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
