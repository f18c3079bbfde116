/*
 * Part of the chat SDK stand-in (no served package): its connection to the chat relay of the
 * stand-in server (stubs/standin/server/ChatRoutes.java), over java.net.HttpURLConnection to a
 * host name, so that the JVM's proxy setting takes it to the stand-in server. Every answer is a
 * JSON object; one with "error" becomes an EaseMobException with the SDK's code for it.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class RelayClient {
	static final String BASE = "http://chat.standin.example";

	private RelayClient() {
	}

	/** Posts a JSON request, with the session token when there is one. */
	static JSONObject post(String path, String token, JSONObject request) throws EaseMobException {
		return call(path, token, "application/json", request.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Uploads a file; returns the URL it can be downloaded from. */
	static String upload(String token, File file) throws EaseMobException {
		try (InputStream in = new FileInputStream(file)) {
			byte[] bytes = readAll(in);
			String path = "/files?name=" + URLEncoder.encode(file.getName(), "UTF-8");
			return call(path, token, "application/octet-stream", bytes).optString("url");
		} catch (IOException e) {
			throw new EaseMobException(EMChatManager.FILE_NOT_FOUND, String.valueOf(e));
		}
	}

	private static JSONObject call(String path, String token, String type, byte[] body) throws EaseMobException {
		JSONObject answer;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", type);
			if (token != null) {
				connection.setRequestProperty("Authorization", token);
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
			}
			try (InputStream in = connection.getInputStream()) {
				answer = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
			}
		} catch (IOException | JSONException e) {
			throw new EaseMobException(EMChatManager.NETWORK_ERROR, String.valueOf(e));
		}
		String error = answer.optString("error", null);
		if (error != null) {
			throw new EaseMobException(code(error), error);
		}
		return answer;
	}

	private static int code(String error) {
		switch (error) {
		case "exists":
			return EMChatManager.USER_ALREADY_EXISTS;
		case "conflict":
			return EMChatManager.CONNECTION_CONFLICT;
		case "removed":
			return EMChatManager.USER_REMOVED;
		case "blocked":
			return EMChatManager.USER_BLOCKED;
		default:
			return EMChatManager.INVALID_PASSWORD_USERNAME;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
