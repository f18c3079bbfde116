/*
 * Wraps HttpURLConnection for GET, JSON POST and form POST. Each call opens its own connection
 * with fixed timeouts and no caching, and a finally block disconnects it even when reading fails.
 * Both POST kinds go through send, which writes the body as UTF-8 with a fixed length. Every call
 * reads a 200 answer whole as UTF-8 text.
 */
package ideal.pet.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The app's HTTP calls. A failed connection throws IOException (the callers try again once); an
 * answer with a status other than 200 gives null.
 */
public class HttpUtils {
	/**
	 * These are milliseconds: 15 s to connect and 30 s between reads. Past either limit the call
	 * throws a SocketTimeoutException, which is an IOException.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public static String get(String url) throws IOException {
		HttpURLConnection con = open(url);
		try {
			con.setRequestMethod("GET");
			return readAnswer(con);
		} finally {
			con.disconnect();
		}
	}

	/** Posts the body as it is: the JSON text of a request envelope. */
	public static String post(String url, String body) throws IOException {
		return send(url, body, "application/json; charset=utf-8");
	}

	/** Posts the pairs as url-encoded form fields. */
	public static String postList(String url, List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			// URLEncoder turns spaces into '+', and a null value leaves just "name=". Example:
			// pairs (a,"x y") and (b,null) give "a=x+y&b=".
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
			if (pair.getValue() != null) {
				form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		return send(url, form.toString(), "application/x-www-form-urlencoded; charset=utf-8");
	}

	private static String send(String url, String body, String contentType) throws IOException {
		HttpURLConnection con = open(url);
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			// A null body is sent as an empty one. The fixed length must be set before
			// getOutputStream; it lets the connection send a Content-Length header instead of
			// buffering or chunking.
			byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
			con.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = con.getOutputStream();
			out.write(bytes);
			out.close();
			return readAnswer(con);
		} finally {
			con.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(CONNECT_TIMEOUT);
		con.setReadTimeout(READ_TIMEOUT);
		con.setUseCaches(false);
		return con;
	}

	private static String readAnswer(HttpURLConnection con) throws IOException {
		// Any code but 200, including 201 and 204, gives null without the body being read.
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = con.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The bytes are gathered first and decoded once, so a multi-byte character split
			// across two reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
