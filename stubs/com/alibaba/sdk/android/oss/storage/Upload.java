/*
 * Stand-in for the storage SDK's transfer (no served package): PUTs the bytes over
 * HttpURLConnection to http(s)://<bucket>.<host id>/<object key>, signed through the service's
 * token generator, on the service's upload threads, and reports progress and the outcome to the
 * callback there.
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class Upload {
	private static final int CHUNK = 64 * 1024;

	private Upload() {
	}

	/** source: the bytes (byte[]) or the file (File) to send. */
	static void start(final OSSBucket bucket, final String objectKey, final Object source, final String contentType,
			final SaveCallback callback) {
		bucket.service.executor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					put(bucket, objectKey, source, contentType, callback);
					callback.onSuccess(objectKey);
				} catch (IOException e) {
					callback.onFailure(objectKey, new OSSException("upload of " + objectKey + " failed", e));
				}
			}
		});
	}

	private static void put(OSSBucket bucket, String objectKey, Object source, String contentType, SaveCallback callback)
			throws IOException {
		OSSService service = bucket.service;
		ClientConfiguration config = service.getClientConfiguration();
		byte[] bytes = source instanceof File ? readFile((File) source) : (byte[]) source;
		String date = rfc1123(service.now());
		String resource = "/" + bucket.name + "/" + objectKey;
		String scheme = config.isSecurityTunnelRequired() ? "https://" : "http://";
		HttpURLConnection connection = (HttpURLConnection) new URL(scheme + bucket.name + "." + service.getHostId()
				+ "/" + objectKey).openConnection();
		try {
			connection.setConnectTimeout(config.getConnectTimeout());
			connection.setReadTimeout(config.getSocketTimeout());
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(bytes.length);
			connection.setRequestProperty("Content-Type", contentType);
			connection.setRequestProperty("Date", date);
			if (service.getTokenGenerator() != null) {
				connection.setRequestProperty("Authorization",
						service.getTokenGenerator().generateToken("PUT", "", contentType, date, "", resource));
			}
			OutputStream out = connection.getOutputStream();
			for (int sent = 0; sent < bytes.length;) {
				int n = Math.min(CHUNK, bytes.length - sent);
				out.write(bytes, sent, n);
				sent += n;
				callback.onProgress(objectKey, sent, bytes.length);
			}
			out.close();
			int status = connection.getResponseCode();
			if (status / 100 != 2) {
				throw new IOException("storage answered " + status + " " + connection.getResponseMessage());
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Reads the whole file into one array and sends it in a single PUT, unlike the SDK's resumable
	 * upload, which sends the file part by part.
	 */
	private static byte[] readFile(File file) throws IOException {
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					throw new IOException("file shrank: " + file);
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return bytes;
	}

	private static String rfc1123(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(millis));
	}
}
