/*
 * Hands a stored path, parameter map and callback to HttpFileManager.downloadFile. The destination
 * comes from the activity's url field, which is read when the task runs rather than when it is
 * built, so a change to url before the task runs takes effect.
 */
package ideal.pet.chat.ui;

import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;

import java.util.Map;

class DownloadTask implements Runnable {
	final HttpFileManager manager;
	final String path;
	final Map params;
    final CloudOperationCallback callback;
    final ShowBigImage image;

	DownloadTask(ShowBigImage activity, HttpFileManager m, String p, Map params, CloudOperationCallback callback) {
		manager = m;
		path = p;
		this.params = params;
		this.callback = callback;
		image = activity;
	}

	@Override
	public void run() {
		manager.downloadFile(path, image.url, params, callback);
	}

}
