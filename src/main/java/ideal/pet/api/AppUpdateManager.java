/*
 * Checks a server for a newer app version, reports it to a listener and can prompt the user to
 * download and install the APK. checkCachedUpdate replays the last stored reply to the listener,
 * then runs UpdateCheckTask on TaskExecutor, which calls checkUpdate. checkUpdate stores a parsed
 * reply and posts it to UpdateHandler, which tells the listener and, in forced mode with a newer
 * version, shows the dialog. startDownload prefers DownloadManager and falls back to an in-app
 * download whose progress updateProgress shows in one notification.
 */
package ideal.pet.api;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import ideal.pet.R;
import ideal.pet.net.HttpUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateManager {
    /**
     * Filled from the JSON keys version, version_name, version_desc and download_url; a missing
     * key throws before the instance reaches anyone.
     */
    public class VersionInfo {
        public int versionCode = 0;          // 版本号
        public String versionName = "";         // 版本名称
        public String versionDesc = "";         // 版本描述
        public String downloadUrl = "";		// 下载地址
    }

    /**
     * May fire twice per checkCachedUpdate: first with the stored reply on the caller's thread,
     * then with the fresh one on the handler's thread.
     */
    public interface OnVersionInfoListener {
    	public void onVersionInfo(VersionInfo versionInfo);
    }
    
    NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
    Activity activity;
    /**
     * Created in the constructor, so it delivers on the constructing thread's Looper.
     */
    UpdateHandler handler;
    
    /**
     * Built from the first VersionInfo shown and only reshown afterwards.
     */
    AlertDialog dialog;
    
    private OnVersionInfoListener listener;
    private boolean forced = false;
    /**
     * Starts at -1 so the first computed percentage, even 0, gets posted.
     */
    private int lastProgress = -1;
    
    /**
     * "version_info" holds the raw JSON of the last parsed reply, and "download_id" holds the last
     * DownloadManager id.
     */
    private SharedPreferences prefs;

    public AppUpdateManager(Activity a) {
    	this.activity = a;
        this.handler = new UpdateHandler(activity);
        prefs = a.getSharedPreferences("VERSION_INFO", Context.MODE_PRIVATE);
    }

    // 修改安全设置
    final int checkInstallPermission() {
        // A missing setting counts as 0. On 0 the user is sent to security settings with a toast,
        // and the caller can test the returned value.
        int d = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        if (d == 0) {
        	Intent i = new Intent();
   	        
        	i.setAction(Settings.ACTION_SECURITY_SETTINGS);
        	activity.startActivity(i);
		        
   	        Toast.makeText(activity, activity.getString(R.string.EnableInstallNonMarket), Toast.LENGTH_SHORT).show();
        }

        return d;
    }  
        
    /**
     * -1 when the lookup fails, so every server version of 0 or more then counts as newer.
     */
    int getVersionCode(Context context) {
        int versionCode = -1;
        try {
        	versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        return versionCode;
    }
 
	/**
	 * Saves to the app's external Downloads folder; a versionName of "2.1" gives
	 * petapp_update_2.1.apk. A missing service, or any exception while building or enqueuing,
	 * switches to the in-app download.
	 */
	void startDownload(VersionInfo versionInfo) {
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionInfo.downloadUrl));
 
		try {
			if (dm != null && request != null) {
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setVisibleInDownloadsUi(true);
				
		        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "petapp_update_" + versionInfo.versionName + ".apk");
		        request.setMimeType("application/vnd.android.package-archive");

		        // 放入队列
		        long id = dm.enqueue(request);
		        // Blanking version_info leaves checkCachedUpdate nothing to replay next time.
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.putLong("download_id", id);
		        editor.putString("version_info", "");
		        editor.commit();
			} else {
				showDownloadNotification(versionInfo);
			}
		} catch (Exception e) {
			showDownloadNotification(versionInfo);
		}		
	}

    /**
     * The read permission lets the installer open the shareable Uri; failures are swallowed
     * silently.
     */
    private void installApk(String localPath) {
    	try {
	    	Intent i = new Intent(Intent.ACTION_VIEW);
	    	i.setDataAndType(AppUtil.getShareableUri(activity, new File(localPath)), 
	    		"application/vnd.android.package-archive");
	    	i.addCategory(Intent.CATEGORY_DEFAULT);
	    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	
	    	activity.startActivity(i);
    	} catch (Exception e) {
    	}
    }
    
	/**
	 * Reads 1 KB at a time through 8 KB buffers and reports progress only for a positive
	 * Content-Length. Returns false only on IOException, and closing out also closes the caller's
	 * stream.
	 */
	final boolean downloadFile(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        try {
	        urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
	        
	        in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
	        out = new BufferedOutputStream(outputStream, 8 * 1024);
	        
	        long bytesRead = 0;
	        int read = 0;
	        
	        int count = urlConnection.getContentLength();
	        
	        byte[] b = new byte[1024];

	        while ((read = in.read(b)) != -1) {
	            bytesRead += read;
	            
	            if (count > 0) {
	            	// 500,000 of 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25.
	            	int progress = (int) (bytesRead * 100l / count);
	            	// Posting only on change caps updates at 101 per download.
	            	if (lastProgress != progress) {
	            		lastProgress = progress;
	            		updateProgress(progress);
	            	}
	            }

	            out.write(b, 0, read);
	        }
		} catch (IOException e) {
	        Log.e("UpdateManager", "Error in downloadBitmap - " + e);
	        return false;
		} finally {
			if (urlConnection != null) {
	            urlConnection.disconnect();
	        }

	        // Closing out flushes its buffer; close errors are ignored and true is still returned.
	        try {
	            if (out != null) {
	                out.close();
	            }
	            if (in != null) {
	                in.close();
	            }
	        } catch (final IOException e) {}
		}

        return true;
    }
 
	/**
	 * Reads the manager's listener and forced flag directly; once the weakly held activity is
	 * collected, messages are dropped.
	 */
	class UpdateHandler extends Handler {
		private final WeakReference<Activity> activityRef;
		  
		public UpdateHandler(Activity activity) {
			this.activityRef = new WeakReference<Activity>(activity);
		}
 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 
			if (activityRef.get() == null) {
				return;
			}
	
			switch (msg.what) {
				// The listener hears every result; the dialog also needs a newer versionCode and
				// forced mode.
				case 100:	// 检测新版本
					VersionInfo versionInfo = (VersionInfo) msg.obj;
		        	if (listener != null) {
		        		listener.onVersionInfo(versionInfo);
		        	}
		        	
					if (versionInfo != null 
						&& versionInfo.versionCode > getVersionCode(activity)
						&& forced) {
						showUpdateDialog(versionInfo);
					}

					break;
				
				case 101:	// 安装下载好的文件
		        	String localPath = (String) msg.obj;
		        	if (localPath != null) {
		        		installApk(localPath);
		        	}

		        	break;
			}
		}
	}

	/**
	 * Sets the fields updateProgress needs and posts 0%, then hands the file name and version to
	 * DownloadInstallTask on TaskExecutor; progress reported before this is dropped.
	 */
	private void showDownloadNotification(VersionInfo versionInfo) {
		Resources resources = activity.getResources();
		String filepath = "petapp_update_" + versionInfo.versionName + ".apk";
		
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(activity);
		notificationBuilder.setContentTitle(filepath)
									.setContentText(activity.getString(R.string.downloading))
									.setAutoCancel(true)
									.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_dark))
									.setSmallIcon(android.R.drawable.stat_sys_download);
		
		updateProgress(0);
		TaskExecutor.execute(new DownloadInstallTask(AppUpdateManager.this, filepath, versionInfo));
	}
	
	/**
	 * One fixed id means each call replaces the same notification.
	 */
	private void updateProgress(int progress) {
		if (notificationManager != null && notificationBuilder != null) {
	        notificationBuilder.setProgress(100, progress, false);
	        notificationBuilder.setContentInfo(progress + "%");
	        notificationManager.notify(2332, notificationBuilder.build());
		}
    }
    
	/**
	 * Cancel only dismisses and touching outside does nothing; the update button goes to
	 * ConfirmClickListener with versionInfo.
	 */
	private void showUpdateDialog(VersionInfo versionInfo) {
		if (activity instanceof Activity) {
			if (dialog == null) {
				dialog = new AlertDialog.Builder(activity)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.update_now, new ConfirmClickListener(AppUpdateManager.this, versionInfo))
				.setTitle(activity.getString(R.string.update_title) + versionInfo.versionName)
				.setMessage(versionInfo.versionDesc)
				.create();
				dialog.setCanceledOnTouchOutside(false);
			}

			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
    }

    // 检测版本更新
    public void checkUpdate(int version) {
		// HttpUtils.get blocks, so UpdateCheckTask runs this off the handler's thread. An
		// IOException or null reply ends silently. A JSONException leaves both the handler and the
		// store untouched, so version_info only holds replies that parsed.
		String url = "http://api.petapp.example/pethouse/version/checkversion.php?version=" + version;
		String result = null;
		try {
			result = HttpUtils.get(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
		    	VersionInfo versionInfo = new VersionInfo();
		    	versionInfo.versionCode = json.getInt("version");
		    	versionInfo.versionName = json.getString("version_name");
		    	versionInfo.versionDesc = json.getString("version_desc");
		    	versionInfo.downloadUrl = json.getString("download_url");
		    	
		        Message msg = handler.obtainMessage();
		        msg.what = 100;
		        msg.obj = versionInfo;
		        handler.sendMessage(msg);
		        
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.putString("version_info", result);
		        editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	 
	public void setListener(OnVersionInfoListener listener) {
		this.listener = listener;
	}

	/**
	 * An empty store (first run, or after startDownload blanked it) or unparsable JSON skips only
	 * the replay, which runs without a dialog; the fresh check always starts.
	 */
	public void checkCachedUpdate(boolean forced) {
		this.forced = forced;

		String result = prefs.getString("version_info", "");
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);

		    	VersionInfo versionInfo = new VersionInfo();
		    	versionInfo.versionCode = json.getInt("version");
		    	versionInfo.versionName = json.getString("version_name");
		    	versionInfo.versionDesc = json.getString("version_desc");
		    	versionInfo.downloadUrl = json.getString("download_url");
		    	
	        	if (listener != null) {
	        		listener.onVersionInfo(versionInfo);
	        	}
			} catch (JSONException e) {
			}
		}
		TaskExecutor.execute(new UpdateCheckTask(this));
	}
}
