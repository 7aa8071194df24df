// Stand-in server's appointment calls: vehicle inspection slots and bookings (local and
// non-local), the vehicle check, full-score study requests and bookings, exam sign-up and
// driving-school enrolment.
package carrun;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Appointments {

	static void register(CarRunServer s) {
		Store db = s.store;

		// the day's inspection slots: the seeded periods with the places booked so far
		s.on("SeljcxyyInfor", r -> {
			String date = r.arg(0);
			JSONArray slots = new JSONArray();
			JSONArray periods = db.table("inspection_periods");
			for (int i = 0; i < periods.length(); i++) {
				JSONObject p = periods.getJSONObject(i);
				slots.put(new JSONObject().put("YYPC", date.replace("-", "") + p.getString("SJDID"))
						.put("YYRQ", date + " 0:00:00").put("SJDID", p.getString("SJDID"))
						.put("SJDMS", p.getString("SJDMS")).put("RSXZ", p.getString("RSXZ"))
						.put("YYRS", String.valueOf(booked(db, date, p.getString("SJDID")))));
			}
			return slots.toString();
		});
		// a vehicle with this plate and type whose identifier is, or ends with, the one given
		s.on("CheckJdcInfor", r -> {
			JSONObject p = r.json();
			String vin = p.optString("Clsbdh").toUpperCase();
			for (JSONObject v : db.where("vehicles", "HPHM", p.optString("Hphm")))
				if (v.getString("HPZL").equals(p.optString("Hpzl")) && !vin.isEmpty()
						&& v.getString("CLSBDH").toUpperCase().endsWith(vin))
					return CarRunServer.value("1");
			return CarRunServer.value("0");
		});
		s.on("InsertjcxyyInfor", r -> {
			JSONObject p = r.json();
			JSONObject period = db.find("inspection_periods", "SJDID", p.getString("Sjdid"));
			if (period == null || booked(db, p.getString("Yyrq"), p.getString("Sjdid")) >= period.getInt("RSXZ"))
				return CarRunServer.value("0");
			db.add("inspection_bookings", p.put("Name", p.getString("Sqr")));
			return CarRunServer.value("1");
		});
		s.on("SearchYuyueInfor", r -> {
			JSONObject p = r.json();
			JSONArray found = new JSONArray();
			for (JSONObject b : db.where("inspection_bookings", "Hphm", p.getString("Hphm")))
				if (b.getString("Hpzl").equals(p.getString("Hpzl")))
					found.put(b);
			return found.length() > 0 ? found.toString() : "[{\"Yypc\":\"0\"}]";
		});
		// non-local (entrusted) inspection: one request per vehicle
		s.on("InsertWtjy", r -> {
			JSONObject p = r.json();
			for (JSONObject w : db.where("entrusted_inspections", "Hphm", p.optString("Hphm")))
				if (w.optString("Hpzl").equals(p.optString("Hpzl")))
					return CarRunServer.value("0");
			String id = String.valueOf(db.nextId("entrusted_inspections", "ID"));
			db.add("entrusted_inspections", p.put("ID", id));
			return CarRunServer.value(id);
		});

		// full-score study bookings: one open booking per ID number, on the first course with places
		s.on("AddReservation", r -> {
			JSONObject p = r.json();
			String id = p.optString("Sfzmhm");
			if (id.isEmpty() || p.optString("Xm").isEmpty())
				return CarRunServer.value("4100");
			if (db.find("study_reservations", "SFZMHM", id) != null)
				return CarRunServer.value("4300");
			JSONArray courses = db.table("study_courses");
			for (int i = 0; i < courses.length(); i++) {
				JSONObject c = courses.getJSONObject(i);
				boolean chosen = p.optString("Yykcid").isEmpty() || p.optString("Yykcid").equals(c.getString("KCID"));
				if (chosen && db.where("study_reservations", "KCID", c.getString("KCID")).size() < c.getInt("RS")) {
					db.add("study_reservations", new JSONObject()
							.put("YYID", String.valueOf(db.nextId("study_reservations", "YYID")))
							.put("KCID", c.getString("KCID")).put("KCRQ", c.getString("KCRQ"))
							.put("YYRQ", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
							.put("XM", p.getString("Xm")).put("SFZMHM", id).put("LXFS", p.optString("Lxfs"))
							.put("YYFS", p.optString("Yyfs")));
					return CarRunServer.value("1");
				}
			}
			return CarRunServer.value("4200");
		});
		s.on("reservationquery", r -> {
			JSONArray found = new JSONArray();
			for (JSONObject b : db.where("study_reservations", "SFZMHM", r.arg(0)))
				found.put(b);
			return found.toString();
		});
		s.on("DeleteServation", r -> {
			JSONArray rows = db.table("study_reservations");
			for (int i = 0; i < rows.length(); i++)
				if (rows.getJSONObject(i).getString("YYID").equals(r.arg(0))) {
					rows.remove(i);
					return CarRunServer.value("1");
				}
			return CarRunServer.value("4100");
		});

		// the older study request: a known licence (its number is the ID number), once
		s.on("Study", r -> {
			JSONObject p = r.json();
			if (db.find("licences", "SFZMHM", p.getString("DriverNo")) == null)
				return code("400");
			if (db.find("study_requests", "DriverNo", p.getString("DriverNo")) != null)
				return code("300");
			db.add("study_requests", p);
			return code("200");
		});
		// exam booking and enrolment: once per ID number and subject
		s.on("SignUp", r -> {
			JSONObject p = r.json();
			if (p.optString("IDNo").isEmpty() || p.optString("Subject").isEmpty())
				return code("400");
			for (JSONObject u : db.where("signups", "IDNo", p.getString("IDNo")))
				if (u.getString("Subject").equals(p.getString("Subject")))
					return code("300");
			db.add("signups", p);
			return code("200");
		});
	}

	private static int booked(Store db, String date, String period) throws JSONException {
		int n = 0;
		for (JSONObject b : db.where("inspection_bookings", "Yyrq", date))
			if (b.getString("Sjdid").equals(period))
				n++;
		return n;
	}

	private static String code(String code) throws JSONException {
		return new JSONObject().put("Code", code).toString();
	}
}
