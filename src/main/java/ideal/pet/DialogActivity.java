/*
 * Base activity with shared UI helpers: a single reusable progress dialog, confirm and pay-result
 * dialogs, a red-packet share dialog, status bar tinting, a one-time guide overlay, toolbar setup
 * and permission checks. The dialog buttons and dismiss events are handed to small listener
 * classes that hold this activity. Those listeners close dialogs, finish the activity, notify
 * OrderApi listeners, or open the share dialog.
 */
package ideal.pet;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ideal.pet.async.task.DeviceInfo;
import ideal.pet.share.ShareContent;

public class DialogActivity extends AppCompatActivity {


	/**
	 * Process-wide loader singleton; it is used to display the red-packet image.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Created on the first showProgress call and reused after that; dismissProgress hides it but
	 * keeps it.
	 */
	protected ProgressDialog progressDialog;


	public int getVersionCode(Context ct){
		// Returns -1 when the package lookup fails.
		int versionCode = -1;
		try {
			versionCode = ct.getPackageManager().getPackageInfo(ct.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public ProgressDialog showProgress(String title, String message, int style) {
		// Style and dialog setup apply only when the dialog is first created. Later calls reuse
		// it, and their style argument is ignored.
		if (progressDialog == null) {
			if (style>0) {
				progressDialog = new ProgressDialog(this, style);
			} else {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminate(true);
		}
		// An empty title leaves the title from an earlier call unchanged, while the message is
		// always replaced.
		if (!android.text.TextUtils.isEmpty(title)) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
		return progressDialog;
	}

	public ProgressDialog showProgress(String title, String message) {
		// Passing -1 selects the constructor without a theme.
		return showProgress(title, message, -1);
	}

	public void showConfirmDialog(int titleRes, int actionRes, int actionRes2) {
		new AlertDialog.Builder(this).setTitle(R.string.tips)
				.setMessage(titleRes).setNegativeButton(actionRes, null)
				.setPositiveButton(actionRes2, new AlertPositiveListener(this))
				.create().show();
	}

	/**
	 * The layout's R.id.tint_view_container, looked up once; it stays null when the layout has
	 * none.
	 */
	private FrameLayout tintContainer;

	public void setStatusBarColor2(int color) {
		if (tintContainer == null) {
			tintContainer = (FrameLayout)findViewById(R.id.tint_view_container);
		}
		// On API 19 only the container's background can be tinted. On other versions the window's
		// status bar color is used when DeviceInfo reports support.
		if (Build.VERSION.SDK_INT == 19 ) {
			if (tintContainer!=null) {
				tintContainer.setBackgroundColor(color);
			}
		} else if (DeviceInfo.supportsStatusBarColor()) {
				getWindow().setStatusBarColor(color);
		}
	}
	public void showGuide(final View view, final int offsetX, final int offsetY){
		if(view != null) {
			ViewTreeObserver ob = view.getViewTreeObserver();
			if(ob.isAlive()){
				// The listener removes itself on its first layout pass, so each call shows one
				// guide after the view has been laid out.
				ob.addOnGlobalLayoutListener(new GuideLayoutListener(this, view, offsetX, offsetY));
			}
		}
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Returns 0 when the system dimension is not found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showHongbaoDialog(final ShareContent info, final boolean refreshDataOnDismiss) {
		if(info != null) {
			// info.linkUrl is used here as the image URL and is also passed as the link when
			// HongbaoClickListener shares.
			View imgEntryView = getLayoutInflater().inflate(R.layout.dialog_order_hongbao, null);
			ImageView till_hongbao_img = (ImageView)imgEntryView.findViewById(R.id.hongbao_img);
			ImageView close = (ImageView)imgEntryView.findViewById(R.id.close);
			TextView hongbao_title = (TextView)imgEntryView.findViewById(R.id.hongbao_title);
			TextView hongbao_desc = (TextView)imgEntryView.findViewById(R.id.hongbao_desc);
			TextView hongbao_send = (TextView)imgEntryView.findViewById(R.id.send_hongbao);
			ImageLoader.getInstance().displayImage(info.linkUrl, till_hongbao_img);
			// The dialog cannot be cancelled, so it closes through the close button or
			// programmatically, and either way it fires the dismiss listener.
			final AlertDialog dialog = new AlertDialog.Builder(DialogActivity.this)
					.setCancelable(false)
					.setView(imgEntryView)
					.create();
			// When refreshDataOnDismiss is true, closing the dialog notifies OrderApi listeners.
			dialog.setOnDismissListener(new DismissCallbackListener(this, refreshDataOnDismiss));
			hongbao_send.setOnClickListener(new HongbaoClickListener(this, info));
			close.setOnClickListener(new DialogDismissListener(this, dialog));
			dialog.show();
		}
	}

	public void showPayResult(ShareContent info, int errCode, final boolean refreshDataOnDismiss) {
		// A success (errCode 0) that has share info shows the red-packet dialog. Every other case
		// shows a plain result alert.
		if (info!=null && errCode == 0){
			showHongbaoDialog(info, refreshDataOnDismiss);
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			// After dismissal the activity finishes when the flag is set, and OrderApi listeners
			// are notified in every case.
			builder.setOnDismissListener(new DismissFinishListener(this, refreshDataOnDismiss));
			builder.setTitle(R.string.pay_result);
      String content = "";
      // Maps 0 to success, -1 to failure and -2 to cancelled. Any other code leaves the message
      // empty.
      if (errCode == 0){
        content = getString(R.string.pay_succ);
      }
      else if (errCode == -1){
        content = getString(R.string.pay_fail1);
      }
      else if (errCode == -2){
        content = getString(R.string.pay_cancel);
      }
			builder.setMessage(content);//设置文本
			builder.setPositiveButton(R.string.confirm, new DismissClickListener(this));
			builder.show();
		}
	}

	public void applyTintStatusBar(){
        // The container is looked up again on each call, replacing any earlier lookup.
        tintContainer = (FrameLayout)findViewById(R.id.tint_view_container);
        int color = getResources().getColor(R.color.primary);
        // Keeps the RGB of the primary color with alpha 0; for example, 0xFF3F51B5 becomes
        // 0x003F51B5, which is fully transparent.
        int depth = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));

        if (DeviceInfo.supportsStatusBarColor()) {
            if (tintContainer!=null) {
                // Top padding equal to the status bar height keeps the content below the bar once
                // the layout draws behind it.
                tintContainer.setPadding(0, getStatusBarHeight(), 0, 0);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Lays the content out under the status bar while the bar itself is drawn with the
                // transparent color.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(depth);

            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT   ) {
            if (tintContainer!=null) {
                tintContainer.setPadding(0, getStatusBarHeight(), 0, 0);
                tintContainer.setBackgroundColor(depth);

                // On KitKat the status bar can only be made translucent, so the padded container
                // sits behind it.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

	public void initToolbar() {
		// The toolbar is optional. Without it, the up arrow still applies to an action bar that
		// the theme provides.
		Toolbar toolbar2 = (Toolbar)findViewById(R.id.toolbar);
		if (toolbar2 != null) {
			setSupportActionBar(toolbar2);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Same handling as in BaseActivity: the home button finishes the activity, and super still
		// sees the event.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean hasPermission(String permission) {
		// Compares the result with PERMISSION_GRANTED, so any other result counts as not granted.
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean shouldShowPermissionRationale(@NonNull String permission) {
		return shouldShowRequestPermissionRationale(permission);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void askPermissions(@NonNull String[] permissions, int requestCode) {
		// The result comes back in onRequestPermissionsResult with the same requestCode.
		requestPermissions(permissions, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
