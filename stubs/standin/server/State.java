/*
 * Part of the stand-in backend server (see StandInServer): everything the server holds. Named tables
 * of JSON rows ("users", "blogs", "orders" ...), the files uploaded to it, and ids. reset() starts a
 * new State, which copies the catalog tables of the seed file stubs/standin/seed.json (goods,
 * categories, hospitals, articles, doctors, ads ...). Rows are the objects the routes answer with.
 */
package standin.server;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class State {

	/** An uploaded file. */
	public static final class StoredFile {
		public final String type;
		public final byte[] bytes;

		StoredFile(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
	private final Map<String, StoredFile> files = new LinkedHashMap<>();
	private final Map<String, Integer> ids = new LinkedHashMap<>();
	/** The seed file's objects that are no tables (settings such as the app version). */
	public final JSONObject seed = new JSONObject();

	State() {
		JSONObject s = readSeed();
		for (Iterator<String> keys = s.keys(); keys.hasNext();) {
			String key = keys.next();
			JSONArray rows = s.optJSONArray(key);
			try {
				if (rows == null) {
					seed.put(key, s.get(key));
					continue;
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			List<JSONObject> table = table(key);
			for (int i = 0; i < rows.length(); i++) {
				table.add(rows.optJSONObject(i));
			}
		}
	}

	private static JSONObject readSeed() {
		try {
			String text = null;
			try (InputStream in = State.class.getResourceAsStream("/standin/seed.json")) {
				if (in != null) {
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); text == null && dir != null; dir = dir.getParentFile()) {
				File f = new File(dir, "stubs/standin/seed.json");
				if (f.isFile()) {
					text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				}
			}
			if (text == null) {
				System.err.println("stand-in server: stubs/standin/seed.json not found, the catalog is empty");
				return new JSONObject();
			}
			return new JSONObject(text);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in seed file unreadable", e);
		}
	}

	/** The rows of a table (made on first use). */
	public List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** A new id for a table: 1001, 1002 ... (seed rows keep ids below 1000). */
	public int nextId(String table) {
		int id = ids.getOrDefault(table, 1000) + 1;
		ids.put(table, id);
		return id;
	}

	/** Adds a row and returns it. */
	public JSONObject insert(String table, JSONObject row) {
		table(table).add(row);
		return row;
	}

	/** The first row whose key has the value (compared as text), or null. */
	public JSONObject find(String table, String key, Object value) {
		for (JSONObject row : table(table)) {
			if (row.has(key) && row.optString(key).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** The rows whose key has the value (compared as text), in order. */
	public List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : table(table)) {
			if (row.has(key) && row.optString(key).equals(String.valueOf(value))) {
				found.add(row);
			}
		}
		return found;
	}

	/** Removes the rows whose key has the value; returns how many. */
	public int delete(String table, String key, Object value) {
		List<JSONObject> rows = where(table, key, value);
		table(table).removeAll(rows);
		return rows.size();
	}

	/** Keeps an uploaded file under its path (e.g. /pethouse/abc_0.jpg); GET serves it back. */
	public void saveFile(String path, String type, byte[] bytes) {
		files.put(path.startsWith("/") ? path : "/" + path, new StoredFile(type, bytes));
	}

	/** The file stored under the path, else under the same file name on another path, else null. */
	public StoredFile file(String path) {
		StoredFile f = files.get(path);
		if (f != null) {
			return f;
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		for (Map.Entry<String, StoredFile> e : files.entrySet()) {
			if (!name.isEmpty() && e.getKey().endsWith("/" + name)) {
				return e.getValue();
			}
		}
		return null;
	}

	/** Now as the backend writes times: yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Now in unix seconds, as text. */
	public static String seconds() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
