/*
 * Lets a user send a feedback message with an optional contact field and reports whether sending
 * worked. A click on submit checks that the content is not empty, shows a progress dialog and runs
 * a FeedBackRequest through TaskExecutor. The activity itself is the ResultCallback and is also
 * registered with NotificationApi while it exists. onResult reads the JSON reply and posts a
 * success or failure code to the handler. The handler closes the dialog, shows a toast and clears
 * both inputs on success.
 */
package ideal.pet.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.agent.Analytics;
import com.welvaNex.SessionManager;

import ideal.pet.BaseApplication;
import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.NotificationApi;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskExecutor;
import ideal.pet.api.TaskHolder;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends DialogActivity implements View.OnClickListener, ResultCallback {
	private Button submitButton;
	private AppCompatEditText contentInput;
	private AppCompatEditText contactInput;
	private AlertDialog loadingDialog;
	/**
	 * Replies are turned into messages here so that the dialog and the toasts are handled through
	 * this handler rather than inside onResult.
	 */
	private FeedBackHandler handler = new FeedBackHandler(this);
	
	/**
	 * The handler is static and holds the activity only weakly, so queued messages do not keep a
	 * closed activity alive.
	 */
	private static class FeedBackHandler extends Handler {
		private final WeakReference<FeedBackActivity> activityRef;
		public FeedBackHandler(FeedBackActivity activity) {
			activityRef = new WeakReference<FeedBackActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the activity has been collected the message is dropped. Any message, whatever
			// its code, closes the progress dialog.
			if(activityRef.get() != null){
				activityRef.get().dismissProgressDialog();
				switch(msg.what){
				case 5001: // feedback failed
					Toast.makeText(activityRef.get(), R.string.feedback_fail, Toast.LENGTH_SHORT).show();
					break;
				case 5002: // feedback sent
					Toast.makeText(activityRef.get(), R.string.feedback_succ, Toast.LENGTH_SHORT).show();
					// Both inputs are cleared only on success. After a failure the text stays, so
					// the user can tap submit again.
					activityRef.get().contentInput.setText("");
					activityRef.get().contactInput.setText("");
					break;
				default:
					break;
				}
			}
		}
	}
	
	private void initViews() {
		contentInput = (AppCompatEditText) findViewById(R.id.et_content);
		contactInput = (AppCompatEditText) findViewById(R.id.et_contact);
		submitButton = (Button) findViewById(R.id.btn_sub);
		submitButton.setOnClickListener(this);
	}

	/**
	 * A null userid means the feedback is sent without a user.
	 */
	private void submitFeedback(String userid, String content, String contact) {
		FeedBackRequest request = new FeedBackRequest(this, userid, content, contact);
		TaskExecutor.execute(request);
	}
	
	private void showProgressDialog(){
		// The dialog is built once and reused on later submits.
		if(loadingDialog == null){
			 loadingDialog = new AlertDialog.Builder(this).create();
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
		// The custom layout and text are set after show(), and again on every call, so they
		// replace the dialog's own content.
		Window win = loadingDialog.getWindow();
		win.setContentView(R.layout.dialog_progress);
		TextView text = (TextView) win.findViewById(R.id.dialog_content);
		text.setText(getString(R.string.handleing));
	}
	
	private void dismissProgressDialog(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public void onResult(int callFunction, TaskHolder holder) {
		switch (callFunction) {
		case 4901: // feedback request
			if (holder != null && !TextUtils.isEmpty(holder.name)) {
				JSONObject data;
				try {
					data = new JSONObject(holder.name);
					int errorcode = data.getInt("errorcode");
					if (errorcode == 0) {
						handler.sendEmptyMessage(5002);
					} else {
						handler.sendEmptyMessage(5001);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5001);
				}
			} else {
				handler.sendEmptyMessage(5001);
			}
			break;
		default:
			break;
		}
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_sub:
			String content = contentInput.getText().toString();
			// The content is required but the contact may be empty. An empty content returns
			// before the dialog appears.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
				return;
			}
			showProgressDialog();
			String contact = contactInput.getText().toString();
			// Only a logged-in session sends BaseApplication.userId. Otherwise null is passed.
			if (SessionManager.getInstance(this).isLoggedIn()) {
				submitFeedback(BaseApplication.userId, content, contact);
			} else {
				submitFeedback(null, content, contact);
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		if(getSupportActionBar() != null){
			getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Paired with removeListener in onDestroy.
		NotificationApi.getInstance().addListener(this);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotificationApi.getInstance().removeListener(this);
		// Removes pending messages so that no toast or dialog call runs after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}
}
