/*
 * Wraps HttpURLConnection for the SDK. post sends a JSON body and returns the reply as text,
 * getBytes fetches a URL's body, and download writes those bytes to a file. init must run before
 * getInstance, which returns null until then, and only the first call's application context is
 * kept. Each call opens and disconnects its own connection with 15-second timeouts, and any status
 * other than 200 throws an IOException naming the code.
 */
package com.evnotor.ubk.sdk.net.client;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's HTTP client: JSON posts to the ad server, and downloads.
 */
public class HttpManager {
	private static HttpManager instance;
	private final Context context;

	private HttpManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new HttpManager(context.getApplicationContext());
		}
	}

	public static HttpManager getInstance() {
		return instance;
	}

	public String post(String url, String json) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			return new String(read(connection.getInputStream()), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public byte[] getBytes(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			return read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	public void download(String url, File file) throws IOException {
		// The whole body is read into memory before the file is opened, so a failed fetch neither
		// creates nor truncates the file. An existing file of that name is overwritten.
		byte[] bytes = getBytes(url);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	/**
	 * Closes the stream even when reading fails.
	 */
	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) > 0) {
				buffer.write(chunk, 0, n);
			}
			return buffer.toByteArray();
		} finally {
			in.close();
		}
	}
}
