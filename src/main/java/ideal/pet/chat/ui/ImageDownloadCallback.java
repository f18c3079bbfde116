/*
 * Relays download events for ShowBigImage to its UI thread. Progress is posted with a localized
 * label, success posts a decode task, and an error posts a dismiss task after deleting the partly
 * written file at localPath.
 */
package ideal.pet.chat.ui;

import android.util.Log;

import com.easemob.cloud.CloudOperationCallback;

import ideal.pet.R;

import java.io.File;

class ImageDownloadCallback implements CloudOperationCallback {
	final ShowBigImage activity;
	
	ImageDownloadCallback(ShowBigImage bigImage) {
		activity = bigImage;
	}
	
	public void onError(String msg) {
		Log.e("###", "offline file transfer error:" + msg);
		File file = new File(activity.localPath);
		// Only a regular file is removed; a directory at that path stays.
		if(file.exists() && file.isFile())
			file.delete();
		activity.runOnUiThread(new DismissTask(this));
	}
	
	public void onProgress(final int progress) {
		Log.d("ease", "Progress: " + progress);
		String str2 = activity.getResources().getString(R.string.Download_the_pictures_new);
		activity.runOnUiThread(new ProgressTask(this, str2, progress));
	}
	
	public void onSuccess(String msg) {
		activity.runOnUiThread(new ImageDecodeTask(this));
	}
}
