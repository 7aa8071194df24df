// Stand-in server's police-side calls: the questions still to answer, the police's replies and their
// signature pictures; the police news and notices (seed table messages, TypeID 2 police news, 1 notices)
// with the news pictures served by the image host (stubs/news.png under each ImgPath of the seed).
package carrun;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class PoliceNews {
	static final int PAGE = 10;

	static void register(CarRunServer s, File seed) throws IOException {
		Store db = s.store;

		// 按回复状态取问题（警员取WxState为"0"的待回复问题）
		s.on("SelWx", r -> new JSONArray(db.where("questions", "WxState", r.json().getString("WxState"))).toString());
		// 警员（按微信号）回复问题，界面只认带引号的"1"
		s.on("AnsMyQuestion", r -> {
			JSONObject p = r.json();
			JSONObject q = db.find("questions", "ID", p.getString("ID"));
			JSONObject police = db.find("users", "WeiXinNO", p.getString("WeiXinName"));
			if (q == null || police == null)
				return "\"0\"";
			q.put("RealName", police.getString("RealName")).put("RealContent", p.getString("WeiXinMsg")).put("WxState", "1");
			return "\"1\"";
		});
		// 回复的签名照片，存为图片服务器上的 <问题ID>_<PicName>
		s.on("WeiXinUpdatePic", r -> {
			JSONObject p = r.json();
			JSONObject q = db.find("questions", "ID", p.getString("KeyID"));
			byte[] pic = Base64.getMimeDecoder().decode(p.getString("Base64"));
			if (q == null || pic.length == 0)
				return CarRunServer.value("0");
			String name = q.getString("ID") + "_" + p.getString("PicName");
			s.files.put(name, pic);
			q.put("SignPic", name);
			return CarRunServer.value("1");
		});

		// GetMsg/{页码，从0起}/{类型}：每页PAGE条
		s.on("GetMsg", r -> {
			List<JSONObject> rows = db.where("messages", "TypeID", r.arg(1));
			int from = Math.min(rows.size(), Integer.parseInt(r.arg(0)) * PAGE);
			return new JSONArray(rows.subList(from, Math.min(rows.size(), from + PAGE))).toString();
		});
		s.on("GetMessage", r -> new JSONArray(db.where("messages", "TypeID", r.arg(0))).toString());

		byte[] picture = Files.readAllBytes(new File(seed.getAbsoluteFile().getParentFile(), "news.png").toPath());
		JSONArray messages = db.data.optJSONArray("messages");
		for (int i = 0; messages != null && i < messages.length(); i++) {
			String path = messages.optJSONObject(i).optString("ImgPath");
			if (!path.isEmpty())
				s.files.put(path, picture);
		}
	}
}
