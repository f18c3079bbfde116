/*
 * Part of the stand-in backend server (see StandInServer): one request as a route sees it. Host and
 * path come from the absolute URL of a proxied request, or from the Host header inside a TLS tunnel.
 * Values are looked up in the envelope's data, then the form fields (url-encoded or multipart), then
 * the query: str("userid") finds it wherever the app put it.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Request {

	/** One part of a multipart body. */
	public static final class Part {
		public final String name;
		public final String fileName;
		public final String type;
		public final byte[] bytes;

		Part(String name, String fileName, String type, byte[] bytes) {
			this.name = name;
			this.fileName = fileName;
			this.type = type;
			this.bytes = bytes;
		}
	}

	private final String method;
	private final String host;
	private final int port;
	private final String path;
	private final String rawQuery;
	private final Map<String, String> headers = new LinkedHashMap<>();
	private final byte[] body;
	private final Map<String, String> query = new LinkedHashMap<>();
	private final Map<String, String> form = new LinkedHashMap<>();
	private final Map<String, Part> parts = new LinkedHashMap<>();
	private JSONObject envelope;
	private JSONObject data;

	Request(HttpExchange exchange) throws IOException {
		method = exchange.getRequestMethod();
		for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
			headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
		}
		URI uri = exchange.getRequestURI();
		String authority = uri.getRawAuthority();
		if (authority == null) {
			authority = headers.getOrDefault("host", "");
		}
		int colon = authority.lastIndexOf(':');
		if (colon > 0 && !authority.endsWith("]")) {
			host = authority.substring(0, colon).toLowerCase();
			port = Integer.parseInt(authority.substring(colon + 1));
		} else {
			host = authority.toLowerCase();
			port = -1;
		}
		path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
		rawQuery = uri.getRawQuery();
		parseFields(rawQuery, query);
		try (InputStream in = exchange.getRequestBody()) {
			body = readAll(in);
		}
		readBody();
	}

	private void readBody() {
		String type = header("content-type");
		String text = text().trim();
		if (type != null && type.startsWith("multipart/form-data")) {
			readMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			for (Part p : parts.values()) {
				if (p.fileName == null) {
					form.put(p.name, new String(p.bytes, StandardCharsets.UTF_8));
				}
			}
		} else if (!text.startsWith("{") && !text.startsWith("[")) {
			parseFields(text, form);
		}
		envelope = findEnvelope(text);
		if (envelope != null) {
			Object d = envelope.opt("data");
			if (d instanceof JSONObject) {
				data = (JSONObject) d;
			} else if (d instanceof String) {
				data = parseObject((String) d);
			}
		}
		if (data == null) {
			data = new JSONObject();
		}
	}

	/** The {appid, data, sign} envelope: the JSON body, a form field holding it, or its fields as form fields. */
	private JSONObject findEnvelope(String text) {
		if (text.startsWith("{")) {
			return parseObject(text);
		}
		for (String value : form.values()) {
			JSONObject o = parseObject(value);
			if (o != null && (o.has("data") || o.has("appid"))) {
				return o;
			}
		}
		if (form.containsKey("appid") || (form.containsKey("data") && parseObject(form.get("data")) != null)) {
			JSONObject o = new JSONObject();
			try {
				for (Map.Entry<String, String> f : form.entrySet()) {
					o.put(f.getKey(), f.getValue());
				}
			} catch (JSONException e) {
				return null;
			}
			return o;
		}
		return null;
	}

	private static JSONObject parseObject(String text) {
		if (text == null || !text.trim().startsWith("{")) {
			return null;
		}
		try {
			return new JSONObject(text.trim());
		} catch (JSONException e) {
			return null;
		}
	}

	private static void parseFields(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void readMultipart(String boundary) {
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int start = at + mark.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				return;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, mark, start);
			if (headEnd < 0 || next < 0) {
				return;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2 >= headEnd + 4 ? next - 2 : next;
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			String type = "application/octet-stream";
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-type:")) {
					type = line.substring(13).trim();
				}
			}
			if (name != null) {
				parts.put(name, new Part(name, fileName, type, content));
			}
			at = next;
		}
	}

	private static String attribute(String head, String name) {
		String key = " " + name + "=\"";
		int i = head.indexOf(key);
		if (i < 0) {
			key = ";" + name + "=\"";
			i = head.indexOf(key);
		}
		if (i < 0) {
			return null;
		}
		int start = i + key.length();
		return head.substring(start, head.indexOf('"', start));
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer:
		for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public String method() {
		return method;
	}

	/** The host, lower case, without the port. */
	public String host() {
		return host;
	}

	/** The port the URL names, -1 when it names none. */
	public int port() {
		return port;
	}

	/** host, or host:port where the URL names a port. */
	public String authority() {
		return port < 0 ? host : host + ":" + port;
	}

	/** The raw path, e.g. /pethouse/login.php. */
	public String path() {
		return path;
	}

	public String url() {
		return authority() + path + (rawQuery == null ? "" : "?" + rawQuery);
	}

	public String header(String name) {
		return headers.get(name.toLowerCase());
	}

	public byte[] body() {
		return body;
	}

	public String text() {
		return new String(body, StandardCharsets.UTF_8);
	}

	public String query(String name) {
		return query.get(name);
	}

	/** Form fields (url-encoded body, or the multipart parts that are no files). */
	public Map<String, String> form() {
		return form;
	}

	/** A multipart part, e.g. the uploaded file. */
	public Part part(String name) {
		return parts.get(name);
	}

	/** The first multipart part that carries a file. */
	public Part file() {
		for (Part p : parts.values()) {
			if (p.fileName != null) {
				return p;
			}
		}
		return null;
	}

	/** True when the request carries the {appid, data, sign} envelope. */
	public boolean isEnvelope() {
		return envelope != null;
	}

	/** The whole envelope, or an empty object. */
	public JSONObject envelope() {
		return envelope == null ? new JSONObject() : envelope;
	}

	/** The envelope's data (empty when there is none). */
	public JSONObject data() {
		return data;
	}

	public String model() {
		return data.has("model") ? data.optString("model") : envelope().has("model") ? envelope().optString("model") : null;
	}

	public String action() {
		return data.has("action") ? data.optString("action") : envelope().has("action") ? envelope().optString("action") : null;
	}

	/** A value from the envelope's data, the form or the query; null when it is absent. */
	public String str(String name) {
		if (data.has(name) && !data.isNull(name)) {
			return data.optString(name);
		}
		if (form.containsKey(name)) {
			return form.get(name);
		}
		return query.get(name);
	}

	/** As str(), or the default when absent or empty. */
	public String str(String name, String otherwise) {
		String v = str(name);
		return v == null || v.isEmpty() ? otherwise : v;
	}

	/** An int value; the default when absent or not a number. */
	public int integer(String name, int otherwise) {
		String v = str(name);
		try {
			return v == null ? otherwise : (int) Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	public double number(String name, double otherwise) {
		String v = str(name);
		try {
			return v == null ? otherwise : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The body as JSON (object or array), null when it is none. */
	public Object json() {
		String t = text().trim();
		try {
			return t.startsWith("{") ? new JSONObject(t) : t.startsWith("[") ? new JSONArray(t) : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
