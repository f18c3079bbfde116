/*
 * Seeds twelve point_log rows for user 1, opens BeanActivity with a count of 105, and checks the
 * count, its money value and the latest three log rows. Tapping the log card starts
 * BeanLogActivity. Its pull-up paging loads ten rows, then the last two, then reports the last
 * page with a toast.
 */
package ideal.pet.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.personal.Me;
import ideal.view.MyListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import standin.server.Json;

/**
 * Beans: the count with its money value and the latest log lines, then the whole log paged.
 */
@RunWith(RobolectricTestRunner.class)
public class BeansTest {

	@Before
	public void setUp() throws Exception {
		// freshStart resets the server and the app's singletons; signIn("1") needs user 1 in the
		// seed, since it reads fields from that user's row.
		Me.freshStart();
		Me.signIn("1");
		// twelve changes of the user's beans, as the server logs them
		for (int i = 1; i <= 12; i++) {
			// Rows 1 to 11 add 10 each, and row 12 takes 5 away.
			StandInServer.state().insert("point_log", Json.of("log_id", String.valueOf(i), "user_id", "1", "pay_points", i == 12 ? -5 : 10,
					"change_time", "1700000000", "change_desc", "task " + i, "formated_change_time", "2023-11-14 22:13:20"));
		}
	}

	@Test
	public void showsTheCountThenPagesThroughTheLog() {
		BeanActivity beans = Me.open(BeanActivity.class, new Intent().putExtra("beancount", "105"));
		assertEquals("105", Me.text(beans, R.id.bean_count));
		// 105 beans show as 1.05, so one hundred beans make one unit of money.
		assertEquals(beans.getString(R.string.bean_meney, "1.05"), Me.text(beans, R.id.bean_count_money));
		View card = beans.findViewById(R.id.bean_log_cardview);
		Fresh.waitFor(() -> card.getVisibility() == View.VISIBLE);
		MyListView latest = (MyListView) beans.findViewById(R.id.bean_log);
		// Only three of the twelve log rows are shown here, and gains get a plus sign.
		assertEquals(3, latest.getAdapter().getCount());
		View first = latest.getAdapter().getView(0, null, latest);
		assertEquals("task 1", Me.text(first, R.id.bean_log_content));
		assertEquals("+10", Me.text(first, R.id.bean_log_detail));

		card.performClick();
		Intent toLog = shadowOf(beans).getNextStartedActivity();
		BeanLogActivity log = Me.open(BeanLogActivity.class, toLog);
		PullToRefreshListView list = (PullToRefreshListView) log.findViewById(R.id.bean_log_listview);
		ListView rows = list.getRefreshableView();
		// The first page holds ten rows; Me.count leaves out header and footer rows.
		assertEquals(10, Me.count(rows));

		log.onPullUpToRefresh(list);
		Fresh.waitFor(() -> Me.count(rows) == 12);
		// Row 11 is the twelfth entry, shown as -5.
		assertEquals("-5", Me.text(Me.row(rows, 11), R.id.bean_log_detail));
		log.onPullUpToRefresh(list);
		// A pull-up with nothing left shows the last_page toast.
		Fresh.waitFor(() -> log.getString(R.string.last_page).equals(Me.toast()));
	}
}
