/*
 * Tests three screens under Robolectric with user 1 signed in: the all-star log, the task centre
 * with one task's detail, and the user's own level. The server is filled with rows stamped with
 * today's date so they count as current. The level test sends the user/info answer through
 * SessionManager.setUserName before the level screen opens, so the screen reads its level from
 * that stored answer.
 */
package ideal.pet.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;

import ideal.pet.R;
import ideal.pet.personal.Me;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Json;
import standin.server.StandInServer;

/**
 * The all-star log, the native task centre with a task's detail, and the user's own level with the
 * points each task gives.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksAndLevelTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = Me.freshStart();
		Me.signIn("1");
	}

	@Test
	public void theAllStarLogListsTheUsersStars() {
		// the user's post got the most likes today, so it is the star of the day, month and year
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		StandInServer.state().insert("blogs", Json.of("blogid", "1", "userid", "1", "content", "My cat"));
		StandInServer.state().insert("blog_likes", Json.of("blogid", "1", "userid", "2", "time", now));
		AllStartLogActivity screen = Me.open(AllStartLogActivity.class, new Intent());
		ListView rows = Me.list(screen, R.id.allstart_log_listview);
		// The three rows are the day, month and year stars. Only the first and last texts are
		// checked.
		Fresh.waitFor(() -> Me.count(rows) == 3);
		assertEquals(screen.getString(R.string.allstart_detail_1), Me.text(Me.row(rows, 0), R.id.detail));
		assertEquals(screen.getString(R.string.allstart_detail_3), Me.text(Me.row(rows, 2), R.id.detail));
	}

	@Test
	public void theTaskCentreShowsWhatIsDoneAndATasksDetail() {
		// Only the nickname task is marked done today, so its status view is shown and the avatar
		// task's stays hidden.
		StandInServer.state().insert("task_done", Json.of("user_id", "1", "task", "firstUpdateNick",
				"date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
		UserTaskActivity screen = Me.open(UserTaskActivity.class, new Intent());
		Fresh.waitFor(() -> screen.findViewById(R.id.newbie_updatenick_status).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.newbie_updateavatar_status).getVisibility());

		screen.findViewById(R.id.update_nickname_relayout).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		// The detail intent carries item 3, status 1 and the award as the string "10".
		assertEquals(3, detail.getIntExtra("selected_item", -1));
		assertEquals(1, detail.getIntExtra("TaskStatus", -1));
		assertEquals("10", detail.getStringExtra("award"));
		UserTaskDetailActivity shown = Me.open(UserTaskDetailActivity.class, detail);
		assertEquals(shown.getString(R.string.update_nickname), Me.text(shown, R.id.usertask_detailinfo_title_txt));
		assertEquals(shown.getString(R.string.order_finish), Me.text(shown, R.id.usertask_detailinfo_state_txt));
	}

	@Test
	public void theOwnLevelShowsTheLevelAndTheTaskPoints() {
		// the me tab keeps the user/info answer
		Fresh.Replies replies = new Fresh.Replies();
		SessionManager.getInstance(context).addListener(replies);
		SessionManager.getInstance(context).getUserInfo("1");
		// Stores the recorded user/info body, which the level screen reads for "Lv4".
		SessionManager.getInstance(context).setUserName(replies.body(3108));
		UserOwnLevelActivity screen = Me.open(UserOwnLevelActivity.class, new Intent());
		assertEquals("Lv4", Me.text(screen, R.id.user_level_name));
		// The task points come from a later load, so the 50-point award is waited for. The 5-point
		// one is already there by then.
		Fresh.waitFor(() -> screen.getString(R.string.award, "50").equals(Me.text(screen, R.id.award_description_txt111)));
		assertEquals(screen.getString(R.string.award, "5"), Me.text(screen, R.id.award_description_txt11));
	}
}
