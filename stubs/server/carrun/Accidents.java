// Stand-in server's minor-accident calls: new accident, its parties, photos and states, look-up,
// list and delete; insurers; the photo upload (update_pictrue) whose files the image host serves.
package carrun;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the server's minor-accident calls on a CarRunServer, each handler reading its request
 * and working on rows kept in the server's Store tables "traffic", "traffic_cars",
 * "traffic_attachments" and "insurers", plus the server's file map for uploads. An accident is
 * keyed by its TrafficID, and its parties and photos carry that TrafficID, so look-up, replace and
 * delete filter those tables by it.
 */
final class Accidents {
	/**
	 * Keys copied from the accident row into T_First, in this order.
	 */
	private static final String[] FIRST = {"TrafficID", "ID", "Addr", "CurrDate", "IsExamine", "FromType"};

	static void register(CarRunServer s) {
		Store db = s.store;

		s.on("GetT_Insurance", r -> db.table("insurers").toString());
		s.on("InsertT_Traffic", r -> {
			JSONObject p = r.json();
			// Keeps only the digits of CurrDate. Their first eight become the prefix of the new
			// TrafficID.
			String day = p.getString("CurrDate").replaceAll("\\D", "");
			// With fewer than eight digits or an empty Addr, no row is added and the answer is an
			// empty value.
			if (day.length() < 8 || p.getString("Addr").isEmpty())
				return CarRunServer.value("");
			day = day.substring(0, 8);
			// Each TrafficID of the same day ends in a counter after the eight-digit prefix; the
			// new one is the highest plus one, so with counters 001 and 002 stored the new id ends
			// in 003.
			int seq = 0;
			JSONArray rows = db.table("traffic");
			for (int i = 0; i < rows.length(); i++) {
				String id = rows.getJSONObject(i).getString("TrafficID");
				if (id.startsWith(day))
					seq = Math.max(seq, Integer.parseInt(id.substring(8)));
			}
			String id = day + String.format("%03d", seq + 1);
			// The row also gets a numeric ID from the table's counter; IsExamine starts at "0" and
			// Status at "1".
			db.add("traffic", new JSONObject().put("TrafficID", id).put("ID", String.valueOf(db.nextId("traffic", "ID")))
					.put("UserID", p.getString("UserID")).put("CurrDate", p.getString("CurrDate"))
					.put("Addr", p.getString("Addr")).put("FromType", p.getString("FromType"))
					.put("IsExamine", "0").put("Status", "1"));
			return CarRunServer.value(id);
		});
		s.on("GetT_TraffByID", r -> accident(db, db.find("traffic", "TrafficID", r.arg(0))));
		s.on("GetT_TraffByMassesID", r -> {
			JSONObject t = db.find("traffic", "TrafficID", r.arg(0));
			// Only the owner, whose UserID is the second argument, gets the accident; anyone else
			// gets the "none" answer.
			return accident(db, t != null && t.getString("UserID").equals(r.arg(1)) ? t : null);
		});
		s.on("SelTraffic", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject t : db.where("traffic", "UserID", r.arg(0)))
				list.put(new JSONObject().put("TrafficID", t.get("TrafficID")).put("CurDate", t.get("CurrDate"))
						.put("Address", t.get("Addr")).put("IsExamine", t.get("IsExamine")));
			return list.toString();
		});
		s.on("UpdateTrafficState", r -> {
			JSONObject t = db.find("traffic", "TrafficID", r.arg(0));
			// The new state must be all digits; otherwise nothing changes.
			if (t == null || !r.arg(1).matches("\\d+"))
				return "false";
			t.put("Status", r.arg(1));
			return "true";
		});
		s.on("DeleteT_Traffic", r -> {
			if (db.find("traffic", "TrafficID", r.arg(0)) == null)
				return "false";
			// Removes the accident together with its parties and photos.
			for (String table : new String[] {"traffic", "traffic_cars", "traffic_attachments"})
				remove(db, table, r.arg(0));
			return "true";
		});
		// the whole list of parties, replacing those stored before (an edit posts them all again)
		s.on("TrafficCar", r -> {
			JSONArray cars = new JSONArray(r.body);
			// The accident is taken from the first party alone; an empty array gives an empty id.
			String id = cars.length() == 0 ? "" : cars.getJSONObject(0).getString("TrafficID");
			if (db.find("traffic", "TrafficID", id) == null)
				return CarRunServer.value(JSONObject.NULL);
			// Removing first makes the posted list replace the stored one instead of adding to it.
			remove(db, "traffic_cars", id);
			for (int i = 0; i < cars.length(); i++)
				db.add("traffic_cars", cars.getJSONObject(i));
			// Answers the number of parties stored.
			return CarRunServer.value(String.valueOf(cars.length()));
		});
		s.on("update_pictrue", r -> {
			JSONObject p = r.json();
			// Stores the decoded bytes under the given name in the server's file map.
			s.files.put(p.getString("name"), Base64.getDecoder().decode(p.getString("content")));
			return "true";
		});
		// a photo of the accident; the same file sent again replaces its row
		s.on("TrafficAttachment", r -> {
			JSONObject p = r.json();
			if (db.find("traffic", "TrafficID", p.getString("TrafficID")) == null)
				return "";
			// A photo whose AttachmentUrl is already stored for this accident only has its types
			// updated and keeps its ID.
			for (JSONObject a : db.where("traffic_attachments", "TrafficID", p.getString("TrafficID")))
				if (a.getString("AttachmentUrl").equals(p.getString("AttachmentUrl"))) {
					a.put("PhotoType", p.get("PhotoType")).put("AttachmentType", p.get("AttachmentType"));
					return CarRunServer.value(a.get("ID"));
				}
			p.put("ID", String.valueOf(db.nextId("traffic_attachments", "ID")));
			db.add("traffic_attachments", p);
			return CarRunServer.value(p.get("ID"));
		});
	}

	/** {T_First, T_Second, T_Three} of the accident; T_First's TrafficID and ID "0" when there is none. */
	private static String accident(Store db, JSONObject t) throws JSONException {
		JSONObject first = new JSONObject();
		for (String key : FIRST)
			first.put(key, t == null ? (key.endsWith("ID") ? "0" : "") : t.get(key));
		String id = t == null ? "" : t.getString("TrafficID");
		JSONArray cars = new JSONArray(), photos = new JSONArray();
		if (t != null) {
			for (JSONObject c : db.where("traffic_cars", "TrafficID", id))
				cars.put(c);
			for (JSONObject a : db.where("traffic_attachments", "TrafficID", id))
				photos.put(new JSONObject().put("PhotoType", a.get("PhotoType"))
						.put("AttachmentType", a.get("AttachmentType")).put("AttachmentUrl", a.get("AttachmentUrl")));
		}
		return new JSONObject().put("T_First", first).put("T_Second", cars).put("T_Three", photos).toString();
	}

	private static void remove(Store db, String table, String trafficId) throws JSONException {
		JSONArray rows = db.table(table);
		// Walks backwards so removing a row does not shift the next row under the index.
		for (int i = rows.length() - 1; i >= 0; i--)
			if (rows.getJSONObject(i).optString("TrafficID").equals(trafficId))
				rows.remove(i);
	}
}
