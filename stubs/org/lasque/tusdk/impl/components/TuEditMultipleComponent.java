/*
 * Stand-in for the photo editing SDK's multi-step editor (no served package; the renderer is not
 * rebuilt): showComponent() takes the picture as it is, saves it as a JPEG (in the album folder
 * named by the options under the app's Pictures folder when saving to the album, else in the
 * cache folder), removes the input temp file when asked, and hands the picture, its file and its
 * path to the delegate on the main thread. With no picture the delegate gets an error.
 */
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.modules.components.TuSdkComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TuEditMultipleComponent extends TuSdkComponent {
	private final Activity activity;
	private final TuSdkComponentDelegate delegate;
	private final TuEditMultipleComponentOption option = new TuEditMultipleComponentOption();
	private Bitmap image;
	private File tempFile;

	private TuEditMultipleComponent(Activity activity, TuSdkComponentDelegate delegate) {
		this.activity = activity;
		this.delegate = delegate;
	}

	public static TuEditMultipleComponent component(Activity activity, TuSdkComponentDelegate delegate) {
		return new TuEditMultipleComponent(activity, delegate);
	}

	public TuEditMultipleComponentOption componentOption() {
		return option;
	}

	public TuEditMultipleComponent setImage(Bitmap image) {
		this.image = image;
		return this;
	}

	public TuEditMultipleComponent setTempFilePath(File tempFile) {
		this.tempFile = tempFile;
		return this;
	}

	/** The stand-in shows no screen, so there is none to dismiss. */
	public TuEditMultipleComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
		return this;
	}

	public void showComponent() {
		TuSdkResult result = null;
		Error error = null;
		Bitmap picture = image;
		if (picture == null && tempFile != null) {
			picture = BitmapFactory.decodeFile(tempFile.getPath());
		}
		if (picture == null) {
			error = new Error("no picture to edit");
		} else {
			try {
				File output = save(picture);
				result = new TuSdkResult();
				result.image = picture;
				result.imageFile = output;
				result.imageSqlInfo = new TuSdkResult.ImageSqlInfo();
				result.imageSqlInfo.path = output.getPath();
				if (option.editMultipleOption().autoRemoveTemp && tempFile != null && !tempFile.equals(output)) {
					tempFile.delete();
				}
			} catch (IOException e) {
				error = new Error("picture not saved", e);
			}
		}
		final TuSdkResult finalResult = result;
		final Error finalError = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				delegate.onComponentFinished(finalResult, finalError, null);
			}
		});
	}

	private File save(Bitmap picture) throws IOException {
		TuEditMultipleOption edit = option.editMultipleOption();
		File dir = activity.getCacheDir();
		if (edit.saveToAlbum) {
			File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (pictures != null) {
				dir = edit.saveToAlbumName == null ? pictures : new File(pictures, edit.saveToAlbumName);
			}
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot make " + dir);
		}
		File output = new File(dir, "edit_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(output);
		try {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return output;
	}
}
