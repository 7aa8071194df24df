/*
 * Tests the question-and-reply flow between a citizen and a police account, the reply form's
 * checks, the chat screen and its times, the police news screens and the notices. ShootingCamera
 * replaces Robolectric's camera shadow, so autofocus succeeds at once and takePicture hands fixed
 * JPEG bytes to the JPEG callback. The full flow then compares those bytes with the file the
 * server stored for the signed question. The list helpers wait for an adapter and build rows with
 * getView, so rows can be read and clicked without layout. The chat time test changes the default
 * time zone and restores it in finally.
 */
package org.syvotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.syvotra.camera.CameraPreview;
import org.syvotra.ui.AppsViewPagerActivity;

public class PoliceTest extends AppTest {

	/**
	 * Built once and shared by the camera shadow and the upload check, so both see the same bytes.
	 */
	static final byte[] JPEG = jpeg();

	/** A camera that focuses at once and shoots a real JPEG (Robolectric's own gives no bytes). */
	@Implements(Camera.class)
	public static class ShootingCamera extends ShadowCamera {
		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback cb) {
			// Reports success at once, with a null camera.
			cb.onAutoFocus(true, null);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the JPEG callback runs; the shutter and raw callbacks are never called.
			jpeg.onPictureTaken(JPEG, null);
		}
	}

	private static ListView list(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		// Rows are read only after the list has an adapter.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	private static View row(Activity a, int list, int position) {
		ListView lv = list(a, list);
		// No convert view is passed, so each call builds a fresh row from the adapter's current
		// data.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String rowText(Activity a, int list, int position, int id) {
		return ((TextView) row(a, list, position).findViewById(id)).getText().toString();
	}

	private static void clickRow(Activity a, int list, int position) {
		list(a, list).performItemClick(row(a, list, position), position, 0);
		// Idling the main looper runs work the click posted, such as starting the next activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitStarted(Activity from) {
		// peekNextStartedActivity leaves the intent queued, so a later next call can still take
		// it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
	}

	private static void waitForPicture(Activity a, int id, int width) {
		ImageView iv = (ImageView) a.findViewById(id);
		// Only a BitmapDrawable counts, and its bitmap width must equal width.
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable);
		assertEquals(width, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
	}

	@Test
	@Config(shadows = ShootingCamera.class)
	public void policeAnswerAndSignAQuestionThenTheCitizenReadsTheReply() throws Exception {
		Activity hub = login("13800000001", "abc123");
		// The citizen asks first, so the police list has question 1 to answer.
		PoliceInterQuestionActivity ask = start(PoliceInterQuestionActivity.class, openFromMore(hub, "我要提问"));
		type(ask, R.id.question_content, "驾驶证到期怎么换证？");
		click(ask, R.id.submit_confirm_btn);
		waitForToast("感谢您的提交\n我们会尽快对您的提交信息进行处理 ");

		hub = login("110110", "police1");
		PoliceQuestionListActivity open = start(PoliceQuestionListActivity.class, openFromMore(hub, "群众提问"));
		// The police list prefixes each question with its number and a space.
		assertEquals("问题 1: 驾驶证到期怎么换证？", rowText(open, R.id.police_news_list, 0, R.id.police_item_text));
		clickRow(open, R.id.police_news_list, 0);
		PoliceQuesReplySubmitActivity reply = next(open, PoliceQuesReplySubmitActivity.class);
		assertEquals("车驾管业务", text(reply, R.id.question_type));
		type(reply, R.id.reply_content, "请带身份证到车管所办理");
		click(reply, R.id.next_step_btn);

		// The signature screen is started asynchronously, so it is awaited before next takes it.
		waitStarted(reply);
		PoliceInterUploadingSignatureActivity sign = next(reply, PoliceInterUploadingSignatureActivity.class);
		RelativeLayout preview = (RelativeLayout) sign.findViewById(R.id.photo_preview_layout);
		// Before a photo, the preview layout holds the live CameraPreview, and submitting only
		// asks for a photo of the signature.
		assertTrue(preview.getChildAt(0) instanceof CameraPreview);
		click(sign, R.id.submit_btn);
		assertEquals("请对签名拍照", ShadowToast.getTextOfLatestToast());
		// Taking the photo relabels the button as retake and replaces the preview with an
		// ImageView of the shot.
		click(sign, R.id.take_photo_btn);
		assertEquals("重拍", text(sign, R.id.take_photo_btn));
		assertTrue(preview.getChildAt(0) instanceof ImageView);
		click(sign, R.id.submit_btn);
		waitStarted(sign);
		assertEquals("签名照片上传成功", ShadowToast.getTextOfLatestToast());
		// After the upload the question list starts again and, with question 1 answered, reports
		// that nothing is left to reply to.
		next(sign, PoliceQuestionListActivity.class);
		waitForToast("当前无问题需要回复");
		JSONObject q = server.store.find("questions", "ID", "1");
		// The server's file named by the question's SignPic must hold exactly the bytes
		// ShootingCamera returned.
		assertArrayEquals(JPEG, server.files.get(q.getString("SignPic")));

		hub = login("13800000001", "abc123");
		ask = start(PoliceInterQuestionActivity.class, openFromMore(hub, "我要提问"));
		click(ask, R.id.next_step_btn);
		waitStarted(ask);
		PoliceInterQuesListActivity mine = next(ask, PoliceInterQuesListActivity.class);
		// Back as the citizen, the reply checkbox is visible on the answered question, and opening
		// it shows the police reply.
		assertEquals(View.VISIBLE, row(mine, R.id.police_news_list, 0).findViewById(R.id.reply_checkbox).getVisibility());
		clickRow(mine, R.id.police_news_list, 0);
		PoliceInterQuesReplyActivity read = next(mine, PoliceInterQuesReplyActivity.class);
		assertEquals("请带身份证到车管所办理", text(read, R.id.reply_content));
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void signatureScreenWithoutACameraTakesNoPhoto() {
		PoliceInterUploadingSignatureActivity sign = start(PoliceInterUploadingSignatureActivity.class);
		// With BusyCamera no photo is taken, so the button keeps its take-photo label and submit
		// still asks for a photo.
		click(sign, R.id.take_photo_btn);
		assertEquals("拍照", text(sign, R.id.take_photo_btn));
		click(sign, R.id.submit_btn);
		assertEquals("请对签名拍照", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReplyNeedsTwoCharactersAndAQuestionTheServerStillHas() throws Exception {
		// An open question with ID 7 and state 0. Later steps change fields of q itself, and the
		// final checks read WxState and RealName back from q.
		JSONObject q = new JSONObject().put("ID", "7").put("UserID", "1002").put("WeiXinType", "4").put("TypeName", "投诉")
				.put("SendMessage", "路口违停严重").put("WeixinPlate", "").put("RealName", "").put("RealContent", "").put("WxState", "0");
		server.store.add("questions", q);
		Activity hub = login("110110", "police1");
		PoliceQuestionListActivity open = start(PoliceQuestionListActivity.class, openFromMore(hub, "群众提问"));
		clickRow(open, R.id.police_news_list, 0);
		PoliceQuesReplySubmitActivity reply = next(open, PoliceQuesReplySubmitActivity.class);
		// An empty reply is refused, and so is one of a single character.
		click(reply, R.id.submit_reply_btn);
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.reply_content, "好");
		click(reply, R.id.submit_reply_btn);
		assertEquals("您输入的回复内容过短，请重新输入", ShadowToast.getTextOfLatestToast());

		// With the stored question's ID changed to 8, the reply fails and no screen starts.
		q.put("ID", "8");
		type(reply, R.id.reply_content, "已通知辖区中队处理");
		click(reply, R.id.submit_reply_btn);
		waitForToast("回复提交失败");
		assertNull(shadowOf(reply).getNextStartedActivity());

		// Restoring ID 7 lets the same reply through. The question is then marked answered with
		// WxState 1 and carries the police account's name.
		q.put("ID", "7");
		click(reply, R.id.submit_reply_btn);
		waitStarted(reply);
		assertEquals("回复提交成功", ShadowToast.getTextOfLatestToast());
		started(reply, PoliceQuestionListActivity.class);
		assertEquals("1", q.getString("WxState"));
		assertEquals("王警官", q.getString("RealName"));
	}

	@Test
	public void chatSendsAMessageAndShowsItWithTheReply() throws Exception {
		PoliceInteractionActivity chat = start(PoliceInteractionActivity.class);
		ListView lv = (ListView) chat.findViewById(R.id.chat_listview);
		// An empty send adds no row.
		click(chat, R.id.chat_send_btn);
		assertEquals(0, lv.getAdapter().getCount());
		type(chat, R.id.chat_edittext_compose, "你好");
		click(chat, R.id.chat_send_btn);
		type(chat, R.id.chat_edittext_compose, "违停罚单怎么处理？");
		click(chat, R.id.chat_send_btn);
		// Without a login the sends are refused with a login toast.
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		// 未发出的消息也显示在列表中（列表已得到通知）
		assertEquals(3, lv.getCount());

		Activity hub = login("13800000002", "abc123");
		// Once logged in, the two sends give four rows: row 2 is the user's second message and row
		// 3 an answer shown in the incoming layout.
		chat = start(PoliceInteractionActivity.class, openFromMore(hub, "警民互动"));
		type(chat, R.id.chat_edittext_compose, "您好");
		click(chat, R.id.chat_send_btn);
		type(chat, R.id.chat_edittext_compose, "我的车被拖走了，去哪里取？");
		click(chat, R.id.chat_send_btn);
		// c is an effectively final copy for the lambda, because chat was reassigned above.
		PoliceInteractionActivity c = chat;
		waitFor(() -> ((ListView) c.findViewById(R.id.chat_listview)).getAdapter().getCount() == 4);
		// The compose box is cleared after sending.
		assertEquals("", text(chat, R.id.chat_edittext_compose));
		assertEquals("我的车被拖走了，去哪里取？", rowText(chat, R.id.chat_listview, 2, R.id.chatto_msg_content));
		View answer = row(chat, R.id.chat_listview, 3);
		assertEquals(View.VISIBLE, answer.findViewById(R.id.chatfrom_layout).getVisibility());
		assertEquals("您好，您的问题我们会及时为您答复！", ((TextView) answer.findViewById(R.id.chatfrom_msg_content)).getText().toString());
		// The message is stored as an open question, WxState 0, for user 1002.
		JSONObject q = server.store.find("questions", "UserID", "1002");
		assertEquals("我的车被拖走了，去哪里取？", q.getString("SendMessage"));
		assertEquals("0", q.getString("WxState"));
	}

	@Test
	public void chatTimesAreBeijingTimeOnADeviceInAnotherZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The device zone is GMT, but the shown times must parse as GMT+08:00 wall-clock times
		// within a minute of now.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		try {
			PoliceInteractionActivity chat = start(PoliceInteractionActivity.class, openFromMore(login("13800000002", "abc123"), "警民互动"));
			type(chat, R.id.chat_edittext_compose, "您好");
			click(chat, R.id.chat_send_btn);
			type(chat, R.id.chat_edittext_compose, "违停罚单怎么处理？");
			click(chat, R.id.chat_send_btn);
			waitFor(() -> list(chat, R.id.chat_listview).getAdapter().getCount() == 4);
			SimpleDateFormat beijing = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			beijing.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			// Rows 2 and 3 are the two messages just sent.
			for (int i = 2; i < 4; i++) {
				long shown = beijing.parse(rowText(chat, R.id.chat_listview, i, R.id.chatmsg_time)).getTime();
				assertTrue(Math.abs(shown - System.currentTimeMillis()) < 60000);
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void policeNewsListOneItemWithItsPictureAndTheLatestNews() {
		Activity hub = start(AppsViewPagerActivity.class);
		PoliceNewsActivity news = start(PoliceNewsActivity.class, openFromMore(hub, "交警动态"));
		// Two news items. Row 1 is opened and its title, date, body and 64-pixel-wide picture are
		// checked; then the left button starts the news list again.
		assertEquals(2, list(news, R.id.police_news_list).getAdapter().getCount());
		assertEquals("黄河五路渤海七路路口信号灯升级完成", rowText(news, R.id.police_news_list, 1, R.id.police_item_text));
		assertEquals("2024-05-12", rowText(news, R.id.police_news_list, 1, R.id.police_item_time_text));
		clickRow(news, R.id.police_news_list, 1);
		PoliceContentActivity item = next(news, PoliceContentActivity.class);
		assertEquals("黄河五路渤海七路路口信号灯升级完成", text(item, R.id.traff_police_news_title));
		assertEquals("2024-05-12", text(item, R.id.traff_police_news_time));
		assertEquals("路口信号灯已完成升级，请按新的相位通行。", text(item, R.id.detail_notice_content).trim());
		waitForPicture(item, R.id.traff_police_news_image, 64);
		click(item, R.id.left_button);
		started(item, PoliceNewsActivity.class);

		// The latest-news screen fills its title asynchronously, so the title is polled before the
		// date and picture are checked.
		PoliceContentDemoActivity latest = start(PoliceContentDemoActivity.class, openFromMore(hub, "最新动态"));
		waitFor(() -> text(latest, R.id.traff_police_news_title).equals("市区主干道开展夜间酒驾集中整治"));
		assertEquals("2024-05-20", text(latest, R.id.traff_police_news_time));
		waitForPicture(latest, R.id.traff_police_news_image, 64);
	}

	@Test
	public void noticesListOneNoticeAndBackToTheList() {
		NoticeActivity notices = start(NoticeActivity.class);
		// Two notices. Row 1 opens its content; the left button there starts the notice list
		// again, whose own left button leads to the hub.
		assertEquals(2, list(notices, R.id.notices_listview).getAdapter().getCount());
		assertEquals("驾驶人考试预约时间调整的公告", rowText(notices, R.id.notices_listview, 1, R.id.police_item_text));
		assertEquals("2024-05-28", rowText(notices, R.id.notices_listview, 1, R.id.police_item_time_text));
		clickRow(notices, R.id.notices_listview, 1);
		NoticeContentActivity notice = next(notices, NoticeContentActivity.class);
		assertEquals("驾驶人考试预约时间调整的公告", text(notice, R.id.notice_title));
		assertEquals("2024-05-28", text(notice, R.id.notice_date));
		assertEquals("自6月1日起，科目一考试每周二、四开放预约。", text(notice, R.id.detail_notice_content).trim());
		click(notice, R.id.left_button);
		notices = next(notice, NoticeActivity.class);
		assertEquals("关于端午节期间交通管制的公告", rowText(notices, R.id.notices_listview, 0, R.id.police_item_text));
		click(notices, R.id.left_button);
		started(notices, AppsViewPagerActivity.class);
	}
}
