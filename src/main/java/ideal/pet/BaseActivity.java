/*
 * Base activity that extends the dialog and permission helpers of DialogActivity. It looks up the
 * notification service when created and clears the chat notifier each time the activity resumes.
 * The toolbar home button closes the activity.
 */
package ideal.pet;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.MenuItem;
import android.view.View;

import com.easemob.applib.controller.HXSDKHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.util.Logger;

public class BaseActivity extends DialogActivity {


	/**
	 * This is the same process-wide loader singleton that DialogActivity holds as imageLoader.
	 */
	protected ImageLoader imageLoader2 = ImageLoader.getInstance();

	/**
	 * Null until onCreate runs, so it can only be used after super.onCreate.
	 */
	protected NotificationManager notificationManager;

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
	}

	/**
	 * Meant as a click handler that a layout can bind to a back button; it closes the activity.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Any exception here is logged and not rethrown, so an activity can resume even when the
        // chat helper or its notifier is not ready.
        try {
            HXSDKHelper.getInstance().getNotifier().reset();
        }catch (Exception e){
            Logger.error("extend BaseActivity but null");
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Finishing does not consume the event: super still runs and its result is returned.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
