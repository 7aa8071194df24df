// Stand-in server's query calls: a plate's violations, one vehicle, one driving licence (citizen forms
// and police forms), and the questions citizens ask the police with the replies stored for them.
package carrun;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Queries {

	static void register(CarRunServer s) {
		Store db = s.store;

		// 市民：号牌号码、车辆识别代号后几位（CarType）、号牌种类（Type）
		s.on("GetWeizhang", r -> {
			JSONObject p = r.json();
			JSONObject car = vehicle(db, p.getString("CarNumber"), p.getString("Type"), p.getString("CarType"));
			return car == null ? "[]" : violations(db, car.getString("HPHM"), car.getString("HPZL"));
		});
		s.on("GetWeizhangByHphmAndHpzl", r -> {
			JSONObject p = r.json();
			return violations(db, p.getString("Hphm"), p.getString("Hpzl"));
		});
		s.on("GetJdcInfo", r -> {
			JSONObject p = r.json();
			return String.valueOf(vehicle(db, p.getString("CarNumber"), p.getString("Type"), p.getString("CarType")));
		});
		s.on("GetJdcInforByHpzlAndHphm", r -> {
			JSONObject p = r.json();
			return String.valueOf(vehicle(db, p.getString("Hphm"), p.getString("Hpzl"), ""));
		});
		// 市民：身份证明号码（CarNumber）、档案编号后六位（CarType）
		s.on("GetJsrInfo", r -> {
			JSONObject p = r.json();
			for (JSONObject l : db.where("licences", "SFZMHM", p.getString("CarNumber")))
				if (l.getString("DABH").endsWith(p.getString("CarType")))
					return l.toString();
			return "null";
		});
		s.on("GetJsrInforBySfzmhm", r -> String.valueOf(db.find("licences", "SFZMHM", r.json().getString("Sfzmhm"))));

		// 提问界面发 {WeiXinType, WeiXinName(用户ID), WeiXinMeg, WeixinPlate}，答 {"value": 问题ID}；
		// 警民互动聊天发 {WeiXinMeg, WeiXinName(用户名)}，答原样的 true（用户名不存在时 false）
		s.on("SendWeiXinByapp", r -> {
			JSONObject p = r.json();
			boolean chat = !p.has("WeiXinType");
			JSONObject user = chat ? db.find("users", "UserName", p.getString("WeiXinName")) : null;
			if (chat && user == null)
				return "false";
			JSONObject type = db.find("questionTypes", "WeiXinType", p.optString("WeiXinType"));
			String id = String.valueOf(db.nextId("questions", "ID"));
			db.add("questions", new JSONObject().put("ID", id).put("UserID", chat ? user.getString("UserID") : p.getString("WeiXinName"))
					.put("WeiXinType", p.optString("WeiXinType")).put("TypeName", type == null ? "" : type.getString("TypeName"))
					.put("SendMessage", p.getString("WeiXinMeg")).put("WeixinPlate", p.optString("WeixinPlate"))
					.put("RealName", "").put("RealContent", "").put("WxState", "0"));
			return chat ? "true" : CarRunServer.value(id);
		});
		s.on("GetwxByPhoneNumber", r -> new JSONArray(db.where("questions", "UserID", r.arg(0))).toString());
	}

	/** The vehicle with this plate and plate type whose identification code ends with the text given, or null. */
	static JSONObject vehicle(Store db, String plate, String type, String identifier) throws JSONException {
		for (JSONObject v : db.where("vehicles", "HPHM", plate))
			if (v.getString("HPZL").equals(type) && v.getString("CLSBDH").endsWith(identifier))
				return v;
		return null;
	}

	/** The plate's violations as a JSON array text. */
	static String violations(Store db, String plate, String type) throws JSONException {
		JSONArray found = new JSONArray();
		for (JSONObject v : db.where("violations", "HPHM", plate))
			if (v.getString("HPZL").equals(type))
				found.put(v);
		return found.toString();
	}
}
