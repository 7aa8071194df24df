// Stand-in server's in-memory store: tables of JSON rows, seeded from stubs/seed.json.
package carrun;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	public final JSONObject data;

	Store(File seed) throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(seed + ": " + e.getMessage(), e);
		}
	}

	public JSONArray table(String name) throws JSONException {
		JSONArray rows = data.optJSONArray(name);
		if (rows == null) {
			rows = new JSONArray();
			data.put(name, rows);
		}
		return rows;
	}

	/** The rows whose field, as text, equals the value. */
	public List<JSONObject> where(String table, String key, String value) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (!row.isNull(key) && row.optString(key).equals(value))
				found.add(row);
		}
		return found;
	}

	public JSONObject find(String table, String key, String value) throws JSONException {
		List<JSONObject> found = where(table, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	public JSONObject add(String table, JSONObject row) throws JSONException {
		table(table).put(row);
		return row;
	}

	/** One more than the largest number under the key in the table (1 when empty). */
	public int nextId(String table, String key) throws JSONException {
		int max = 0;
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++)
			max = Math.max(max, rows.getJSONObject(i).optInt(key));
		return max + 1;
	}
}
