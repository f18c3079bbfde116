/*
 * Shows the good passed as "gooditem" and the newbie task list, then sends the first shopping task
 * and moves on to checkout. onCreate fills the good's name and picture, registers for
 * SessionManager answers and starts NewbieTaskReportTask. The button starts NewbieTaskSubmitTask
 * for "firstShopping". Both answers arrive through onResult and are moved to GuideHandler on the
 * main thread. A good 3118 answer builds one row per task, and a good 3120 answer opens the
 * checkout and closes this screen.
 */
package ideal.pet.userInfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvaNex.SessionManager;
import com.welvaNex.model2.CollectGoods;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.ResponseParser;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.shopping.ui.ShoppingCommitOrderActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The newbie guide for the good picked on the newbie screen ("gooditem"): shows the good and the
 * newbie tasks with what is done (3118); going on reports the first shopping task (3120) and opens
 * the newbie checkout for the good.
 */
public class NewBieTaskGuideActivity extends DialogActivity implements View.OnClickListener, ResultCallback {

	/**
	 * These three arrays run in parallel, one index per task. TASKS holds the keys read from the
	 * answer's "content" object, and showTasks indexes all three by the length of TASKS, so they
	 * must keep the same length and order.
	 */
	private static final String[]	TASKS		= { "firstUpdateAvatar", "firstUpdateNick", "firstPointPraise",
			"firstSendPetcircle", "firstInquiry", "firstShopping" };
	private static final int[]		TASK_NAMES	= { R.string.update_avatar, R.string.update_nickname,
			R.string.first_point_praise, R.string.fisrt_send_petcircle, R.string.first_inquiry, R.string.first_shopping };
	private static final int[]		TASK_TODO	= { R.string.usertask_first_update_avatar_state_notdown,
			R.string.usertask_first_update_nickname_state_notdown, R.string.usertask_first_update_pointpraise_state_notdown,
			R.string.usertask_first_send_petcircle_state_notdown, R.string.usertask_first_inquiry_state_notdown,
			R.string.usertask_first_shopping_state_notdown };

	private CollectGoods			goodItem;
	private LinearLayout			taskContainer;
	private ProgressBar				loadingBar;
	private GuideHandler			handler		= new GuideHandler(this);

	private void showTasks(JSONObject status) {
		taskContainer.removeAllViews();
		for (int i = 0; i < TASKS.length; i++) {
			TextView row = new TextView(this);
			row.setPadding(16, 8, 16, 8);
			// optInt gives 0 for a missing key, so only a value of 1 shows the finished text. For
			// example, with content {"firstUpdateAvatar":1} the avatar row reads finished and the
			// other five rows show their to-do text.
			row.setText(getString(TASK_NAMES[i]) + ": "
					+ getString(status.optInt(TASKS[i]) == 1 ? R.string.order_finish : TASK_TODO[i]));
			taskContainer.addView(row);
		}
	}

	/**
	 * The newbie checkout of ShoppingCommitOrderActivity: one piece of the good.
	 */
	private void openCheckout() {
		// Checkout gets the newbie flag, the same good and a quantity of 1. This screen finishes,
		// so going back from checkout skips it.
		Intent intent = new Intent(this, ShoppingCommitOrderActivity.class);
		intent.putExtra("newbie", true);
		intent.putExtra("gooditem", goodItem);
		intent.putExtra("good_num", 1);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResult(int status, TaskHolder result) {
		// Other statuses are ignored. A null answer becomes a null text, which the handler treats
		// as a failure.
		switch (status) {
		case 3118:
		case 3120:
			Message message = handler.obtainMessage(status);
			message.obj = result == null ? null : result.name;
			handler.sendMessage(message);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.newbie_task_next) {
			// The 3120 answer dismisses this progress dialog.
			showProgress(null, getString(R.string.handleing));
			TaskExecutor.execute(new NewbieTaskSubmitTask(this, "firstShopping"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newbie_task_guide);
		initToolbar();
		// The caller must pass "gooditem"; the lines below read its fields straight away.
		goodItem = (CollectGoods) getIntent().getSerializableExtra("gooditem");
		((TextView) findViewById(R.id.goods_name)).setText(goodItem.goodsName);
		ImageLoader.getInstance().displayImage(goodItem.goodsThumb, (ImageView) findViewById(R.id.goods_img));
		taskContainer = (LinearLayout) findViewById(R.id.newbie_task_container);
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		((Button) findViewById(R.id.newbie_task_next)).setOnClickListener(this);
		// Registered before the report task starts so that the 3118 answer is heard.
		SessionManager.getInstance(this).addListener(this);
		loadingBar.setVisibility(View.VISIBLE);
		TaskExecutor.execute(new NewbieTaskReportTask(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener and the queued messages stops answers from reaching a destroyed
		// screen.
		SessionManager.getInstance(this).removeListener(this);
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Applies the task answers on the main thread; holds the activity weakly.
	 */
	private static class GuideHandler extends Handler {
		private final WeakReference<NewBieTaskGuideActivity>	activityRef;

		GuideHandler(NewBieTaskGuideActivity activity) {
			activityRef = new WeakReference<NewBieTaskGuideActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NewBieTaskGuideActivity activity = activityRef.get();
			// Answers that arrive after the activity is collected are dropped.
			if (activity == null) {
				return;
			}
			String result = (String) msg.obj;
			// Both answers succeed only when the text is present and its error code is 0.
			boolean ok = result != null && ResponseParser.getErrorCode(result) == 0;
			if (msg.what == 3118) {
				activity.loadingBar.setVisibility(View.GONE);
				try {
					if (!ok) {
						// A failed answer is thrown as a JSONException so that it takes the same
						// toast path as a malformed answer or one missing "content".
						throw new JSONException("no task status");
					}
					activity.showTasks(new JSONObject(result).getJSONObject("content"));
				} catch (JSONException e) {
					Toast.makeText(activity, R.string.loading_fail, Toast.LENGTH_SHORT).show();
				}
			} else {
				activity.dismissProgress();
				// On failure the screen stays open, so the button can be pressed again.
				if (ok) {
					activity.openCheckout();
				} else {
					Toast.makeText(activity, R.string.dofail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
