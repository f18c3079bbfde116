/*
 * Lists the device's images grouped by folder in a grid. The storage permission is checked on
 * create, asking for it or showing an explanation dialog as needed, and only once it is held does
 * scanning start. A background MediaScanTask is launched while a progress dialog shows.
 * ScanHandler's message 1001 then turns imagesByFolder into ImageFolder summaries and binds them
 * to the grid. Tapping a folder opens ImageShowActivity with that folder's paths and the incoming
 * "ImageMode". A 1001 result from it is passed back to this activity's caller as 1004.
 */
package ideal.pet.discovery.ui.send;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.stats.agent.Analytics;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.adapter.ImageGroupAdapter;
import ideal.pet.api.TaskExecutor;
import ideal.pet.async.task.DeviceInfo;
import ideal.util.PreferencesHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageScanActivity extends DialogActivity implements View.OnClickListener
{
	private GridView folderGrid;// 照片组gridview

	private ProgressDialog progressDialog;
	private ImageGroupAdapter folderAdapter;
	/**
	 * A LinkedHashMap keeps folders in insertion order, and buildFolders iterates it in that
	 * order, so grid positions follow the order in which folders were added.
	 */
	LinkedHashMap<String, List<String>> imagesByFolder = new LinkedHashMap<String, List<String>>();
	private List<ImageFolder> folders = new ArrayList<ImageFolder>();
	private Button rightButton;

	String allPicturesText;

	private int imageMode = 0;

	/**
	 * Builds one summary per non-empty folder, recording its name, image count and first path as
	 * the cover. It returns null for an empty map and skips folders whose list is empty.
	 */
	private List<ImageFolder> buildFolders(HashMap<String, List<String>> files)
	{
		if (files.size() == 0)
		{
			return null;
		}
		List<ImageFolder> rs = new ArrayList<ImageFolder>();

		for (Map.Entry<String, List<String>> d : files.entrySet())
		{
			ImageFolder img = new ImageFolder();
			String key = d.getKey();
			List<String> vale = d.getValue();
			if (vale.isEmpty())
				continue;
			img.setFolderName(key);
			img.setImageCount(vale.size());
			img.setFirstImagePath(vale.get(0));
			rs.add(img);
		}
		return rs;
	}

	private void checkStoragePermission()
	{
		if (DeviceInfo.supportsRuntimePermissions())
		{
			if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				scanImages();
			}
			else
			{
				boolean showRationale = shouldShowPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// The XOR compares the rationale flag with a stored "already asked" flag. First
				// visit: false ^ false asks. After one denial: true ^ true asks again. After
				// "don't ask again" the rationale is false but the flag is true, so the
				// explanation dialog appears instead.
				if (showRationale
						^ PreferencesHelper.getBoolean(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, false))
				{
					showConfirmDialog(R.string.storage_permission_error, R.string.cancel, R.string.open);
				}
				else
				{
					// Request code 9 must match the check in onRequestPermissionsResult, or the
					// result is ignored.
					askPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 9);
				}
			}
		}
		else
		{
			scanImages();
		}
	}

	private void bindViews()
	{
		rightButton = (Button) findViewById(R.id.right_button);
		getSupportActionBar().setTitle(R.string.WDSTR_MYSHOP_GOODS_PIC);
		allPicturesText = getString(R.string.WDSTR_MYSHOP_ALL_PICTURE_TEXT);
	}

	private void scanImages()
	{
		if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(ImageScanActivity.this, getString(R.string.no_external_storage), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The progress dialog is stored in a field so the handler can dismiss it when message 1001
		// arrives.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.scan_images_ing));


		TaskExecutor.execute(new MediaScanTask(this));
	}

	/**
	 * Holds the activity only through a WeakReference, so a pending message does not keep a
	 * finished activity in memory; each message is dropped if the activity has been collected.
	 */
	static class ScanHandler extends Handler
	{
		private final WeakReference<ImageScanActivity> activityRef;

		public ScanHandler(ImageScanActivity activity)
		{
			activityRef = new WeakReference<ImageScanActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if (activityRef.get() != null)
			{
				switch (msg.what)
				{


				case 1001:
					activityRef.get().progressDialog.dismiss();
					// imagesByFolder must be filled before message 1001 is handled. An empty map
					// makes buildFolders return null, which is replaced by an empty list so the
					// adapter never sees null.
					activityRef.get().folders = activityRef.get().buildFolders(activityRef.get().imagesByFolder);
					if (activityRef.get().folders == null)
					{
						activityRef.get().folders = new ArrayList<>();
					}
					DisplayMetrics dm = new DisplayMetrics();
					activityRef.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
					// The grid item width handed to the adapter is the screen width in pixels
					// minus 20.
					int mItemWidth = dm.widthPixels - 20;
					activityRef.get().folderAdapter = new ImageGroupAdapter(activityRef.get(),
							activityRef.get().folders, mItemWidth);
					activityRef.get().folderGrid.setAdapter(activityRef.get().folderAdapter);
					break;
				}
			}

		}
	};
	ScanHandler handler = new ScanHandler(this);
	class FolderClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Finds the folder's paths by name, which relies on folders and imagesByFolder having
			// been built from the same map.
			List<String> colors = imagesByFolder.get(folders.get(position).getFolderName());
			Intent intent = new Intent(ImageScanActivity.this, ImageShowActivity.class);
			intent.putExtra("title", folders.get(position).getFolderName());
			intent.putStringArrayListExtra("data", (ArrayList<String>) colors);
			intent.putExtra("ImageMode", imageMode);
			startActivityForResult(intent, 1005);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode)
		{
		// Only result 1001 (done in the browse or show screens) closes this screen; it is re-sent
		// upward as 1004 with the same data.
		case 1001:
			setResult(1004, data);
			finish();
			break;
		}
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagescan);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);  
		if (toolbar != null) 
		{
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {  
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
			getSupportActionBar().setDisplayShowHomeEnabled(true);  
		} 
		bindViews();
		// Mode 1002 is the default when the caller sends no "ImageMode"; ImageShowActivity uses
		// the same default.
		imageMode = getIntent().getIntExtra("ImageMode", 1002);
		folderGrid = (GridView) findViewById(R.id.main_grid);
		folderGrid.setOnItemClickListener(new FolderClickListener());
		checkStoragePermission();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (folderAdapter != null)
		{
			folderAdapter.reloadImages();
			folderAdapter = null;
		}
		// Dropping queued messages stops a late scan result from touching views after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == 9 && permissions.length > 0 && grantResults.length > 0)
		{
			// The flag is set once any result comes back, whether granted or not, which is what
			// the XOR check in checkStoragePermission relies on.
			PreferencesHelper.putBoolean(this, permissions[0], true);
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{

				scanImages();
			}
			else
			{
				Toast.makeText(this, R.string.storage_permission_error1, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }


}
