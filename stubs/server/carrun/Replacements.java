// Stand-in server's replacement calls: a driving licence (Insertplatedrv), a vehicle licence or a
// plate (Insertplateveh) and the photos of each application (UpPicBySyvotra). Applications are kept
// in table `replacements`, each photo under its photo code (Tplb) in the application's `Photos`,
// its bytes on the image host.
package carrun;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

final class Replacements {

	static void register(CarRunServer s) {
		Store db = s.store;

		s.on("Insertplatedrv", r -> {
			JSONObject p = r.json();
			if (Accounts.licence(db, p.optString("Sfzmhm"), p.optString("Dabh")) == null)
				return CarRunServer.value("0");
			return CarRunServer.value(add(db, p, "drv"));
		});
		// the plate comes with its province ("鲁M12345"); vehicles are kept without it
		s.on("Insertplateveh", r -> {
			JSONObject p = r.json();
			String plate = p.optString("Hphm").replaceFirst("^鲁", "");
			String vin = p.optString("Clsbdh").toUpperCase();
			for (JSONObject v : db.where("vehicles", "HPHM", plate))
				if (v.getString("HPZL").equals(p.optString("Hpzl")) && !vin.isEmpty()
						&& v.getString("CLSBDH").toUpperCase().endsWith(vin))
					return CarRunServer.value(add(db, p, "veh"));
			return CarRunServer.value("0");
		});
		s.on("UpPicBySyvotra", r -> {
			JSONObject p = r.body.isEmpty() ? new JSONObject() : r.json();
			JSONObject appl = db.find("replacements", "ID", p.optString("Xh"));
			if (appl == null || p.optString("PicBase64Content").isEmpty() || p.optString("Tplb").isEmpty())
				return CarRunServer.value("0");
			String name = "fill/" + appl.getString("ID") + "_" + p.getString("Tplb") + "_" + p.optString("PicName");
			s.files.put(name, Base64.getDecoder().decode(p.getString("PicBase64Content")));
			appl.getJSONObject("Photos").put(p.getString("Tplb"), name);
			return CarRunServer.value("1");
		});
	}

	private static String add(Store db, JSONObject p, String kind) throws JSONException {
		String id = String.valueOf(db.nextId("replacements", "ID"));
		db.add("replacements", p.put("ID", id).put("Kind", kind).put("Photos", new JSONObject()));
		return id;
	}
}
