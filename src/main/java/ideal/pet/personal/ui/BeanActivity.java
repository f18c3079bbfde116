/*
 * Shows the user's bean count, its money value and a card with bean log rows, with links to the
 * full log and to a web task page. The count comes from the "beancount" intent extra, or failing
 * that from the user string kept by SessionManager. onCreate starts a BeanTask through
 * TaskExecutor, and onResult posts results with code 3114 to BeanHandler. The handler fills the
 * rows once, reveals the log card and records the paging that onClick forwards to BeanLogActivity.
 */
package ideal.pet.personal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvaNex.SessionManager;
import com.welvaNex.model2.UserInfo;
import com.welvaNex.parser.ResponseParser;
import com.stats.agent.Analytics;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.activity.WebViewActivity;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;
import ideal.pet.personal.ui.signin.BeanLogItem;
import ideal.view.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * activity_bean
 */
public class BeanActivity extends DialogActivity implements View.OnClickListener, ResultCallback {
	private TextView beanCountView = null;
	private MyListView beanList;
	/**
	 * Paging state is overwritten from the server's page info in the handler, and totalPage is
	 * passed on to BeanLogActivity.
	 */
	private int page = 1;
	private final int pageSize = 10;
	private int totalPage = 1;
	private ArrayList<BeanLogItem> beanItems = new ArrayList<BeanLogItem>();
	private BeanLogAdapter beanAdapter;
	private CardView logCard;
	private TextView beanMoneyView = null;
	private BeanHandler handler = new BeanHandler(this);


	/**
	 * Applies log results on the main thread and holds the activity weakly, so queued messages
	 * stop once it is collected.
	 */
	private static class BeanHandler extends Handler {
		private final WeakReference<BeanActivity> activityRef;

		public BeanHandler(BeanActivity activity) {
			activityRef = new WeakReference<BeanActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() == null)
				return;
			switch (msg.what) {
				case 1000:
					String json = (String) msg.obj;
					ArrayList<BeanLogItem> users = ResponseParser
							.parsePointLogList(json);
					if (users != null) {
						// Rows are added only while the list is empty, so this screen keeps just
						// the first rows it receives; later results only update the paging values.
						if (activityRef.get().beanItems.size() == 0) {

							activityRef.get().beanItems.addAll(users);
							activityRef.get().logCard.setVisibility(View.VISIBLE);
							if (activityRef.get().beanAdapter != null) {
								activityRef.get().beanAdapter.notifyDataSetChanged();
							}
						}
						// pageinfo[1] becomes totalPage and pageinfo[2] the current page; a null
						// result leaves both unchanged.
						int[] pageinfo = ResponseParser.parsePageInfo(json);
						if (pageinfo != null) {
							activityRef.get().totalPage = pageinfo[1];
							activityRef.get().page = pageinfo[2];
						}

					}
					break;
			}
		}
	}

	private void loadBeans(String userId, int page, int pageSize) {
		BeanTask task = new BeanTask(this, userId, page, pageSize);
		TaskExecutor.execute(task);
	}

	@Override
	public void onResult(int resultCode, TaskHolder taskHolder) {
		switch (resultCode) {
			case 3114:
				// A null holder posts 1001; otherwise the raw JSON in taskHolder.name goes to the
				// handler as message 1000.
				if (taskHolder == null) {
					handler.sendEmptyMessage(1001);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 1000;
					msg.obj = taskHolder.name;
					handler.sendMessage(msg);
				}
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bean_log_cardview:
				// Hands the rows already loaded and totalPage to BeanLogActivity; the ArrayList
				// travels as a Serializable extra.
				Intent intent = new Intent(this, BeanLogActivity.class);
				intent.putExtra("BeanLog", beanItems);
				intent.putExtra("TotalPage", totalPage);
				startActivity(intent);
				break;
			case R.id.bean_get_cardview:
				Intent intent1 = new Intent(this, WebViewActivity.class);
				// Opens the task web page for BaseApplication.userId, with menuenable set to
				// false.
				intent1.putExtra("web_url", "http://petsite.example/web/userlevel/user_task.php?uid=" + BaseApplication.userId);
				intent1.putExtra("menuenable", false);
				startActivity(intent1);

				break;


		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bean);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		// Registered with SessionManager here and removed again in onDestroy.
		SessionManager.getInstance(this).addListener((ResultCallback) this);
		Intent intent = getIntent();
		String beancount = intent.getStringExtra("beancount");

		beanCountView = (TextView) findViewById(R.id.bean_count);
		beanMoneyView = (TextView) findViewById(R.id.bean_count_money);
		if (beancount != null) {
			beanCountView.setText(beancount);
			// The money value is the bean count divided by 100, e.g. "250" shows 2.5; a
			// non-numeric extra makes Double.valueOf throw NumberFormatException.
			double doubleCount = Double.valueOf(beancount) / 100;
			beanMoneyView.setText(getString(R.string.bean_meney,
					String.valueOf(doubleCount)));
		} else {
			// Without the extra, the count comes from the session's stored user string; an empty
			// or unparsable value leaves both text views unset.
			String userString = SessionManager.getInstance(this)
					.getUserName();
			if (!TextUtils.isEmpty(userString)) {
				UserInfo user = ResponseParser.parseUserInfo(userString);
				if (user != null) {
					double doubleCount = Double.valueOf(user.payPoints) / 100;
					beanMoneyView.setText(getString(R.string.bean_meney,
							String.valueOf(doubleCount)));
					beanCountView.setText(user.payPoints);
				}
			}
		}

		findViewById(R.id.bean_get_cardview).setOnClickListener(this);
		logCard = (CardView) findViewById(R.id.bean_log_cardview);
		// Stays hidden until the handler receives the first rows.
		logCard.setVisibility(View.GONE);
		logCard.setOnClickListener(this);

		beanList = (MyListView) findViewById(R.id.bean_log);
		beanAdapter = new BeanLogAdapter(this, beanItems, 1);
		beanList.setAdapter(beanAdapter);
		loadBeans(BaseApplication.userId, page, pageSize);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SessionManager.getInstance(this).removeListener(this);
		// Drops pending messages so none of them reaches the views after destroy.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}

}
