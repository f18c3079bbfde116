/*
 * Stand-in for the chat SDK's file manager (no served package): downloads the file of an image or
 * voice message (its remote URL on the stand-in server) to a local path, over
 * java.net.HttpURLConnection, reporting progress in percent. It runs on the caller's thread.
 */
package com.easemob.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpFileManager {

	public HttpFileManager(Context context) {
	}

	public void downloadFile(String remoteUrl, String localPath, Map<String, String> headers, CloudOperationCallback callback) {
		File target = new File(localPath);
		File partial = new File(localPath + ".part");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				callback.onError("HTTP " + connection.getResponseCode() + " for " + remoteUrl);
				return;
			}
			long total = connection.getContentLengthLong();
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
				byte[] buffer = new byte[8192];
				long done = 0;
				int reported = -1;
				int n;
				while ((n = in.read(buffer)) >= 0) {
					out.write(buffer, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != reported) {
						reported = percent;
						callback.onProgress(percent);
					}
				}
			}
			if (!partial.renameTo(target)) {
				throw new IOException("cannot write " + localPath);
			}
			callback.onSuccess(localPath);
		} catch (IOException e) {
			partial.delete();
			callback.onError(String.valueOf(e));
		}
	}
}
