/*
 * Exercises the reporting screens: a fault report sent from the hub's tab, jam and illegal-parking
 * reports listed and answered, a photo kept across recreation, and a pass application built from
 * points marked on a map. Reports are typed and sent, then read back through the list adapter, the
 * detail screen and the server's store. Map points come from touch events fed to the map view and
 * from selecting the options menu directly. The location client's static position is changed by
 * some tests and reset after every test, so HOME holds at the start of each one.
 */
package org.syvotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.syvotra.ui.ActivityCommand;
import org.syvotra.ui.ActivityPhotograph;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.ui.CopyOfActivityPhotograph;
import org.syvotra.ui.SelActivityPhotograph;
import org.syvotra.ui.SelActivityPhotographDetail;

public class ReportTest extends AppTest {
	/** The address the stand-in location client gives for its default position. */
	private static final String HOME = "位置(37.383000,117.971000)";

	@After
	public void homePosition() {
		// The position fields are static and shared between tests. The fault test moves the
		// latitude to 37.4, and without this reset the next test would not start at HOME.
		LocationClient.latitude = 37.383;
		LocationClient.longitude = 117.971;
	}

	private static void waitForPlace(Activity a, int id, String place) {
		// Positions and addresses arrive asynchronously, so the text is polled rather than read
		// once.
		waitFor(() -> text(a, id).equals(place));
	}

	/** Writes the text and sends the report; returns the screen the report screen opened then. */
	private static <T extends Activity> T send(Activity report, String content, Class<T> next) {
		type(report, R.id.enter_text_report_fault, content);
		click(report, R.id.send_fault_report);
		// Peeking does not consume the started intent, so next() can still take it and check its
		// class.
		waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
		return next(report, next);
	}

	private static ListView waitForRows(Activity list, int count) {
		ListView rows = (ListView) list.findViewById(R.id.police_news_list);
		// The adapter is set only once the list data has arrived, and after that the row count
		// must match exactly.
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(count, rows.getAdapter().getCount());
		return rows;
	}

	private static View row(ListView rows, int position) {
		// Passing a null convertView builds a fresh row from the adapter's data, independent of
		// what is laid out on screen.
		return rows.getAdapter().getView(position, null, rows);
	}

	private static String rowText(ListView rows, int position) {
		return ((TextView) row(rows, position).findViewById(R.id.question_content)).getText().toString();
	}

	private static void clickRow(ListView rows, int position) {
		rows.performItemClick(row(rows, position), position, 0);
		// Idling the main looper lets the click's posted work, such as a toast or a started
		// screen, run before the test asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reportAFaultFromTheReportTabWithPhotoAndPlace() throws Exception {
		Activity hub = login("13800000002", "abc123");
		ViewGroup tabs = (ViewGroup) hub.findViewById(android.R.id.tabs);
		assertEquals("举报", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		click(hub, R.id.facility_damage_report);
		ActivityPhotograph report = next(hub, ActivityPhotograph.class);
		assertEquals("一键报障", text(report, R.id.title));
		waitForPlace(report, R.id.txt_locations, HOME);
		// 换了地方再定位，举报带的是新位置
		LocationClient.latitude = 37.4;
		click(report, R.id.btn_Location);
		// The address text shows latitude then longitude, each to six decimals.
		waitForPlace(report, R.id.txt_locations, "位置(37.400000,117.971000)");
		click(report, R.id.btn_img_camera);
		answerCamera(report);
		assertEquals(1, ((ViewGroup) report.findViewById(R.id.photo_preview_layout)).getChildCount());

		SelActivityPhotograph list = send(report, "黄河五路路灯不亮", SelActivityPhotograph.class);
		ListView rows = waitForRows(list, 1);
		assertEquals("问题编号1: 黄河五路路灯不亮", rowText(rows, 0));
		// The reply mark stays invisible until the complaint has a reply; the parking test sees it
		// become VISIBLE.
		assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.reply_checkbox).getVisibility());
		JSONObject stored = server.store.find("complaints", "UserID", "1002");
		assertEquals("2", stored.getString("IconType"));
		assertEquals("位置(37.400000,117.971000)", stored.getString("Addres"));
		// GPS holds the reverse order, longitude then latitude, and has no padded decimals:
		// latitude 37.4 and longitude 117.971 give "(117.971,37.4)".
		assertEquals("(117.971,37.4)", stored.getString("GPS"));
		assertArrayEquals(jpeg(), server.files.get(stored.getString("PicList")));

		// 列表返回的是该类别的随手拍
		click(list, R.id.left_button);
		// Going back from this list leads to the CopyOfActivityPhotograph category screen titled
		// "设施报障", not to the screen the report was sent from.
		CopyOfActivityPhotograph again = next(list, CopyOfActivityPhotograph.class);
		assertEquals("设施报障", text(again, R.id.title));
	}

	@Test
	public void reportAJamAndAnIllegalParkingListEachTypeAndReadTheReply() throws Exception {
		Activity hub = login("13800000003", "abc123");
		CopyOfActivityPhotograph jam = start(CopyOfActivityPhotograph.class, openFromMore(hub, "一键报堵"));
		assertEquals("一键报堵", text(jam, R.id.title));
		// Sending with no text only shows a toast and starts nothing; send() would otherwise wait
		// for a started screen.
		click(jam, R.id.send_fault_report);
		assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast());
		waitForPlace(jam, R.id.txt_locations, HOME);
		SelActivityPhotograph jams = send(jam, "渤海七路由南向北排队两公里", SelActivityPhotograph.class);
		// Longer text is cut in the list to its first 10 characters plus ".....": "渤海七路由南向北排队两公里"
		// has 13 characters and shows as "渤海七路由南向北排队.....", while the 8-character fault text
		// earlier showed whole.
		assertEquals("问题编号1: 渤海七路由南向北排队.....", rowText(waitForRows(jams, 1), 0));

		IllegalParkingQueryActivity parking = start(IllegalParkingQueryActivity.class, openFromMore(hub, "违法停车"));
		assertEquals("新建", text(parking, R.id.next_step_btn));
		click(parking, R.id.next_step_btn);
		CopyOfActivityPhotograph report = next(parking, CopyOfActivityPhotograph.class);
		assertEquals("违法停车", text(report, R.id.title));
		waitForPlace(report, R.id.txt_locations, HOME);
		click(report, R.id.btn_img_camera);
		answerCamera(report);
		// After sending, the illegal-parking report returns to its query screen rather than to a
		// list.
		parking = send(report, "鲁M12345占用消防通道", IllegalParkingQueryActivity.class);

		click(parking, R.id.submit_query_btn);
		SelActivityPhotograph list = next(parking, SelActivityPhotograph.class);
		ListView rows = waitForRows(list, 1);
		assertEquals("问题编号1: 鲁M12345占用消.....", rowText(rows, 0));
		clickRow(rows, 0);
		// Clicking a row that has no reply shows a toast and opens no detail screen.
		assertEquals("您当前的问题尚未回复\n请耐心等待", ShadowToast.getTextOfLatestToast());

		JSONObject stored = server.store.find("complaints", "IconType", "4");
		// The reply is written straight into the stored complaint, and the list must be queried
		// again before it shows up.
		stored.put("ReplyContent", "已通知车主挪车");
		click(list, R.id.left_button);
		parking = next(list, IllegalParkingQueryActivity.class);
		click(parking, R.id.submit_query_btn);
		list = next(parking, SelActivityPhotograph.class);
		rows = waitForRows(list, 1);
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.reply_checkbox).getVisibility());
		clickRow(rows, 0);
		SelActivityPhotographDetail detail = next(list, SelActivityPhotographDetail.class);
		assertEquals("鲁M12345占用消防通道", text(detail, R.id.question_content));
		assertEquals("已通知车主挪车", text(detail, R.id.reply_content));
		assertEquals("提交时间:" + stored.getString("ComplaintDate"), text(detail, R.id.txt_time_address));
		assertEquals("地址:" + HOME, text(detail, R.id.txt_time_address2));
		GridView grid = (GridView) detail.findViewById(R.id.image_preview_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		ImageView photo = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.acc_item_image);
		// The photo loads asynchronously into the grid cell; 64 is the width expected of the
		// decoded picture.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		click(detail, R.id.left_button);
		started(detail, SelActivityPhotograph.class);
	}

	@Test
	public void aPhotoTakenWhileTheReportScreenIsRecreatedIsKept() throws Exception {
		// setup() runs the activity through to resumed, and the controller is kept so it can
		// recreate it.
		ActivityController<CopyOfActivityPhotograph> report = Robolectric.buildActivity(CopyOfActivityPhotograph.class).setup();
		click(report.get(), R.id.btn_img_camera);
		// The recreation falls between the shutter click and the camera's answer, so the new
		// instance must still accept the pending photo.
		report.recreate();
		answerCamera(report.get());
		assertEquals(1, ((ViewGroup) report.get().findViewById(R.id.photo_preview_layout)).getChildCount());
	}

	/** Drags the map by that many pixels (without idling, so the address is still being looked up). */
	private static void drag(Activity a, float dx, float dy) {
		View map = a.findViewById(R.id.bmapView);
		long t = SystemClock.uptimeMillis();
		// The DOWN, MOVE and UP events share one down time, are spaced 50 ms apart, and move from
		// (200,200) by the given offset.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
	}

	/** Drags the map and returns the address found for the new place. */
	private static String moveTo(Activity a, float dx, float dy) {
		drag(a, dx, dy);
		// "获取位置中..." is shown while the new place's address is being looked up.
		waitFor(() -> !text(a, R.id.txtAddress).equals("获取位置中..."));
		return text(a, R.id.txtAddress);
	}

	/** Chooses 提交 in the screen's options menu. */
	private static void submit(Activity a) {
		Menu menu = new RoboMenu(a);
		// The options menu is built and its first item selected directly, so no menu UI is
		// involved; that item must be "提交".
		a.onCreateOptionsMenu(menu);
		assertEquals("提交", menu.getItem(0).getTitle().toString());
		a.onOptionsItemSelected(menu.getItem(0));
	}

	private static ActivityCommand passApplication() {
		Activity hub = login("13800000002", "abc123");
		ActivityCommand map = start(ActivityCommand.class, openFromMore(hub, "通行证申请"));
		assertEquals("通行证申请", text(map, R.id.title));
		// Waiting for HOME means the first mark is made at the default position.
		waitForPlace(map, R.id.txtAddress, HOME);
		return map;
	}

	@Test
	public void applyForAPassWithThreePointsMarkedOnTheMap() throws Exception {
		ActivityCommand map = passApplication();
		click(map, R.id.btn_OK);
		String second = moveTo(map, -100, 0);
		click(map, R.id.btn_OK);
		String third = moveTo(map, 0, 100);
		click(map, R.id.btn_OK);
		assertNotEquals(HOME, second);
		assertNotEquals(second, third);
		// Each mark adds a line of the form "[n]:address \n", numbered from 1 in the order marked.
		assertEquals("[1]:" + HOME + " \n[2]:" + second + " \n[3]:" + third + " \n", text(map, R.id.txt_show));

		submit(map);
		waitForToast("提交成功尽快处理");
		// A successful submit clears the shown marks.
		assertEquals("", text(map, R.id.txt_show));
		JSONObject card = server.store.find("passCards", "UserID", "1002");
		JSONArray points = card.getJSONArray("TSupCarDetail");
		assertEquals(3, points.length());
		String[] addresses = {HOME, second, third};
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, points.getJSONObject(i).getInt("Sequence"));
			assertEquals(addresses[i], points.getJSONObject(i).getString("Address"));
		}
		// Only the first point's GPS is checked; like the complaint's, it is longitude first.
		assertEquals("(117.971,37.383)", points.getJSONObject(0).getString("GPS"));
	}

	@Test
	public void passApplicationRefusesNothingARepeatAndAnEleventhPoint() throws Exception {
		ActivityCommand map = passApplication();
		submit(map);
		assertEquals("没有数据禁止提交", ShadowToast.getTextOfLatestToast());
		// No wait follows the drag, so OK is pressed while the address lookup is still running; it
		// shows a toast and marks nothing.
		drag(map, 60, 0);
		click(map, R.id.btn_OK);
		assertEquals("地址获取失败,请稍后拖动", ShadowToast.getTextOfLatestToast());
		// The place is whatever the address view holds after the refused mark; the next OK marks
		// it.
		String place = text(map, R.id.txtAddress);
		click(map, R.id.btn_OK);
		submit(map);
		waitForToast("提交成功尽快处理");

		// 提交后重新标记，只显示新的标记
		click(map, R.id.btn_OK);
		// Numbering restarts at [1] after a submit, so the submitted marks are gone from the list.
		assertEquals("[1]:" + place + " \n", text(map, R.id.txt_show));
		submit(map);
		// Submitting the same place that was just submitted is refused.
		waitForToast("禁止重复增加");
		// Pressing OK nine more times on the same place adds nine more lines, so repeated places
		// are accepted while marking; the repeat check applies only when submitting.
		for (int i = 2; i <= 10; i++)
			click(map, R.id.btn_OK);
		assertEquals(10, text(map, R.id.txt_show).split("\n").length);
		// The eleventh mark is refused with a toast, and the list stays at 10 lines.
		click(map, R.id.btn_OK);
		assertEquals("最多支持10标记", ShadowToast.getTextOfLatestToast());
		assertEquals(10, text(map, R.id.txt_show).split("\n").length);
		click(map, R.id.left_button);
		started(map, AppsViewPagerActivity.class);
	}
}
