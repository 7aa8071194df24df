// Stand-in server's report calls: reports with photos and place (InsertT_Complaint; the photos come
// through update_pictrue) and a user's reports of one type with the reply (SelT_Complaint); pass
// applications with their route points (T_SupCard).
package carrun;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

final class Reports {
	private static final String[] LISTED = {"ID", "ComplaintContent", "ReplyContent", "ComplaintDate", "Addres", "PicList"};

	static void register(CarRunServer s) {
		Store db = s.store;

		// a new report; ReplyContent stays "" until the police answer it
		s.on("InsertT_Complaint", r -> {
			JSONObject p = r.json();
			if (p.optString("ComplaintContent").isEmpty() || db.find("users", "UserID", p.optString("UserID")) == null)
				return CarRunServer.value("");
			String id = String.valueOf(db.nextId("complaints", "ID"));
			JSONObject row = new JSONObject().put("ID", id).put("UserID", p.getString("UserID"))
					.put("IconType", p.getString("IconType")).put("ComplaintContent", p.getString("ComplaintContent"))
					.put("Addres", p.optString("Addres")).put("GPS", p.optString("GPS")).put("PicList", p.optString("PicList"))
					.put("ComplaintDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("ReplyContent", "");
			db.add("complaints", row);
			return CarRunServer.value(id);
		});
		s.on("SelT_Complaint", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : db.where("complaints", "UserID", r.arg(0)))
				if (c.getString("IconType").equals(r.arg(1))) {
					JSONObject row = new JSONObject();
					for (String key : LISTED)
						row.put(key, c.get(key));
					list.put(row);
				}
			return list.toString();
		});
		// a pass application: the same user's same points again are a repeat ("400")
		s.on("T_SupCard", r -> {
			JSONObject p = r.json();
			JSONObject card = p.getJSONObject("TSupCar");
			JSONArray points = p.getJSONArray("TSupCarDetail");
			for (JSONObject a : db.where("passCards", "UserID", card.getString("UserID")))
				if (a.getJSONArray("TSupCarDetail").toString().equals(points.toString()))
					return CarRunServer.value("400");
			String id = String.valueOf(db.nextId("passCards", "ID"));
			db.add("passCards", new JSONObject(card.toString()).put("ID", id).put("TSupCarDetail", points));
			return CarRunServer.value(id);
		});
	}
}
