/*
 * Downloads a video to the cache folder on the shared background pool and posts the outcome back
 * through a handler on the main looper, so callback.play always runs on the main thread. fetch
 * names the cached file after the URL's hash code in hex. It streams the body into a ".part" file
 * and renames it into place only after the whole body is copied, so an interrupted download is
 * never taken for a cached video.
 */
package ideal.pet.async.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ideal.pet.api.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a video into the cache folder and hands its local path to the player; a video fetched
 * before is played from the cache. When the fetch fails the player is handed null and streams
 * the URL.
 */
public class VideoLoader {

	public interface LoadCallback {
		void play(String path);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public VideoLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void load(final String url, final LoadCallback callback) {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final String path = fetch(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.play(path);
					}
				});
			}
		});
	}

	private String fetch(String url) {
		File file = new File(context.getCacheDir(), "video_" + Integer.toHexString(url.hashCode()) + ".mp4");
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		File part = new File(file.getPath() + ".part");
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			try {
				// Any status other than 200, redirects included, gives null before the part file
				// is opened; the outer finally still disconnects.
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = con.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				con.disconnect();
			}
			// A failed rename also yields null, and the part file is left where it is.
			return part.renameTo(file) ? file.getAbsolutePath() : null;
		} catch (IOException e) {
			e.printStackTrace();
			// On an I/O error the partial file is removed, so the next load of this URL starts
			// from scratch.
			part.delete();
			return null;
		}
	}
}
