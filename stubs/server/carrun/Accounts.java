// Stand-in server's account calls: login, SMS code, registration, passwords, version, feedback,
// driving-licence binding.
package carrun;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

final class Accounts {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(CarRunServer s) {
		Store db = s.store;

		s.on("Login", r -> {
			JSONObject user = db.find("users", "UserName", r.arg(0));
			if (user == null || !user.optString("UserPwd").equals(r.arg(1)))
				return "{\"UserID\":0}";
			JSONObject profile = new JSONObject(user.toString());
			profile.remove("UserPwd");
			return profile.toString();
		});
		s.on("SendTel", r -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			db.add("codes", new JSONObject().put("Tel", r.arg(0)).put("Code", code));
			return new JSONObject().put("Msg", code).put("Tel", r.arg(0)).toString();
		});
		s.on("isExitTel", r -> CarRunServer.value(db.find("users", "UserName", r.arg(0)) == null ? "0" : "1"));
		s.on("Registration", r -> {
			JSONObject p = r.json();
			String mobile = p.getString("Mobile");
			if (db.find("users", "UserName", mobile) != null)
				return CarRunServer.value("0");
			db.add("users", new JSONObject().put("UserID", String.valueOf(db.nextId("users", "UserID")))
					.put("UserName", mobile).put("UserPwd", p.getString("UserPwd")).put("UserType", "1")
					.put("IDNO", JSONObject.NULL).put("PaperNo", JSONObject.NULL).put("RealName", JSONObject.NULL)
					.put("WeiXinNO", JSONObject.NULL).put("UserStatus", "1"));
			return CarRunServer.value("1");
		});
		s.on("Forget_Passwd", r -> {
			JSONObject p = r.json();
			JSONObject user = db.find("users", "UserName", p.getString("Mobile"));
			if (user == null)
				return "false";
			user.put("UserPwd", p.getString("UserPwd"));
			return "true";
		});
		s.on("GetVersionNo", r -> CarRunServer.value(db.data.getInt("version")));
		s.on("Feedback", r -> {
			JSONObject p = r.json();
			for (JSONObject f : db.where("feedback", "UserID", p.getString("UserID")))
				if (f.getString("Msg").equals(p.getString("Msg")))
					return "{\"Code\":\"300\"}";
			db.add("feedback", p);
			return "{\"Code\":\"200\"}";
		});
		s.on("CheckJsrInfor", r -> {
			JSONObject p = r.json();
			return CarRunServer.value(licence(db, p.getString("Sfzmhm"), p.getString("Dabh")) == null ? "0" : "1");
		});
		s.on("JsrInforBySfzAndDabh", r -> {
			JSONObject p = r.json();
			JSONObject licence = licence(db, p.getString("IdNo"), p.getString("PaperNo"));
			JSONObject user = db.find("users", "UserName", p.getString("UserID"));
			if (licence == null || user == null)
				return CarRunServer.value("0");
			user.put("IDNO", licence.getString("SFZMHM")).put("PaperNo", licence.getString("DABH"))
					.put("RealName", licence.getString("XM"));
			if (user.getString("UserType").equals("1"))
				user.put("UserType", "2");
			return CarRunServer.value(licence.getString("XM"));
		});
		s.on("Unbundling", r -> {
			JSONObject user = db.find("users", "UserID", r.arg(0));
			if (user == null)
				return CarRunServer.value("0");
			user.put("IDNO", JSONObject.NULL).put("PaperNo", JSONObject.NULL).put("RealName", JSONObject.NULL);
			if (user.getString("UserType").equals("2"))
				user.put("UserType", "1");
			return CarRunServer.value("1");
		});
	}

	/** The driving licence with this ID number and file number, or null. */
	static JSONObject licence(Store db, String idNumber, String fileNumber) throws JSONException {
		for (JSONObject l : db.where("licences", "SFZMHM", idNumber))
			if (l.getString("DABH").equals(fileNumber))
				return l;
		return null;
	}
}
