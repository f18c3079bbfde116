package ideal.pet.discovery.ui.send;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's pictures (JPEG and PNG, newest first) off the UI thread and groups their paths
 * by folder name into the activity's imagesByFolder; message 1001 then shows the folders.
 */
class MediaScanTask implements Runnable {
	final ImageScanActivity activity;

	MediaScanTask(ImageScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				File parent = new File(path).getParentFile();
				if (parent == null) {
					continue;
				}
				List<String> paths = activity.imagesByFolder.get(parent.getName());
				if (paths == null) {
					paths = new ArrayList<String>();
					activity.imagesByFolder.put(parent.getName(), paths);
				}
				paths.add(path);
			}
			cursor.close();
		}
		activity.handler.sendEmptyMessage(1001);
	}
}
