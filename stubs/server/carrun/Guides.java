// Stand-in server's guide calls: the guide, tip and law titles of a type (their pages are the
// server's plain page), the junctions and each junction's picture (a file under stubs/).
package carrun;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

final class Guides {

	static void register(CarRunServer s) {
		Store db = s.store;

		s.on("SelT_Message", r -> {
			JSONArray titles = new JSONArray();
			for (JSONObject m : db.where("guides", "MessageType", r.arg(0)))
				titles.put(new JSONObject().put("MessageID", m.get("MessageID")).put("MessageTitle", m.get("MessageTitle")));
			return titles.toString();
		});
		s.on("GetRoad", r -> {
			JSONArray roads = new JSONArray();
			JSONArray rows = db.table("roads");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject road = rows.getJSONObject(i);
				roads.put(new JSONObject().put("RoadCode", road.get("RoadCode")).put("RoadName", road.get("RoadName")));
			}
			return roads.toString();
		});
		// 路口图片: Base64 of the picture file, "" for a junction without one (or an unknown code)
		s.on("GetRoadPic", r -> {
			JSONObject road = db.find("roads", "RoadCode", r.arg(0));
			if (road == null || road.isNull("Pic"))
				return CarRunServer.value("");
			return CarRunServer.value(Base64.getEncoder().encodeToString(
					Files.readAllBytes(new File(road.getString("Pic")).toPath())));
		});
	}
}
