/*
 * Tests the violation, vehicle and driving-licence queries for a citizen and a police account,
 * appealing a violation, and the question screen's login and length checks. Forms are filled with
 * type and pick and submitted with submit, which waits for the result activity and returns it.
 * Result lists are read and clicked by building rows with getView. A toast asserted straight after
 * a click comes from a check made during the click, while waitForToast covers answers that arrive
 * later. The appeal test edits the stored question object directly to mark it replied.
 */
package org.syvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.syvotra.ui.AppsViewPagerActivity;

public class QueryTest extends AppTest {

	/** Clicks the hub's tab with that label, so its page is shown. */
	private static void openTab(Activity hub, String label) {
		// Each tab child is read as a TextView. The first whose text equals label is clicked and
		// the looper idled so its page shows; no match fails the test with an AssertionError
		// naming the label.
		ViewGroup tabs = (ViewGroup) hub.findViewById(android.R.id.tabs);
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (label.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
				tabs.getChildAt(i).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no tab " + label);
	}

	private static <T extends Activity> T submit(Activity form, int button, Class<T> result) {
		click(form, button);
		// The button must start an activity. Its intent is awaited, then next returns the activity
		// it opens.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		return next(form, result);
	}

	private static void pick(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// Spinner selection listeners are notified from the main looper, so it is idled after
		// setSelection.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(Activity a, int list, int position) {
		ListView lv = (ListView) a.findViewById(list);
		// This does not wait for an adapter, so it needs the list's adapter already set.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void clickRow(Activity a, int list, int position) {
		ListView lv = (ListView) a.findViewById(list);
		// Idling lets the click's posted work, such as starting the detail screen, run before the
		// caller checks it.
		lv.performItemClick(row(a, list, position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String rowText(Activity a, int list, int position, int id) {
		return ((TextView) row(a, list, position).findViewById(id)).getText().toString();
	}

	@Test
	public void citizenQueriesViolationsFromTheInquiryTabThenOneRecord() {
		Activity hub = login("13800000002", "abc123");
		openTab(hub, "查询");
		click(hub, R.id.message_inquiry_menu_2);
		QueryViolationsActivity form = next(hub, QueryViolationsActivity.class);
		// An empty form is rejected at once.
		click(form, R.id.query_submit_btn);
		assertEquals("请确认信息是否正确且完整", ShadowToast.getTextOfLatestToast());

		// Plate 12345 with last six 111111 has no records; 654321 matches three.
		type(form, R.id.plate_types_body, "12345");
		type(form, R.id.plate_indentify_after_six, "111111");
		click(form, R.id.query_submit_btn);
		waitForToast("当前该车牌无违法记录");

		type(form, R.id.plate_indentify_after_six, "654321");
		QueryViolResultActivity list = submit(form, R.id.query_submit_btn, QueryViolResultActivity.class);
		assertEquals(3, ((ListView) list.findViewById(R.id.violations_listview)).getAdapter().getCount());
		// 罚款为null的记录不计入罚款合计，记分照计
		assertEquals("罚款合计300元，记分合计5分", text(list, R.id.viol_sum));
		// Row 0 shows place and time with their labels.
		assertEquals("违法地点: 黄河五路渤海七路路口", rowText(list, R.id.violations_listview, 0, R.id.police_item_text));
		assertEquals("违法时间: 2024-03-05 08:12:00", rowText(list, R.id.violations_listview, 0, R.id.viol_time_text));

		clickRow(list, R.id.violations_listview, 0);
		QueryViolResContentActivity detail = next(list, QueryViolResContentActivity.class);
		// In the detail of row 0 the plate appears without the province character, and an
		// unhandled record has an empty handle time.
		assertEquals("M12345", text(detail, R.id.plate_num));
		assertEquals("张三", text(detail, R.id.vechile_owner));
		assertEquals("机动车违反禁令标志指示的", text(detail, R.id.viol_behavior));
		assertEquals("3", text(detail, R.id.viol_point));
		assertEquals("200", text(detail, R.id.viol_fine));
		assertEquals("未处理", text(detail, R.id.viol_handle_tag));
		assertEquals("", text(detail, R.id.viol_handle_time));
		assertEquals("未缴款", text(detail, R.id.viol_fine_tag));

		// The result's left button starts the citizen query form again.
		click(list, R.id.left_button);
		started(list, QueryViolationsActivity.class);
	}

	@Test
	public void policeQueriesViolationsByPlateAndType() {
		Activity hub = login("110110", "police1");
		QueryViolationsPoliceActivity form = start(QueryViolationsPoliceActivity.class, openFromMore(hub, "交通违法查询"));
		click(form, R.id.query_submit_btn);
		assertEquals("请确认信息是否正确且完整", ShadowToast.getTextOfLatestToast());
		// The police form takes plate and type: 6789a with type 0 finds nothing, while 12345 with
		// type 1 gives the same three records and totals.
		type(form, R.id.plate_types_body, "6789a");
		pick(form, R.id.plate_types_list, 0);
		click(form, R.id.query_submit_btn);
		waitForToast("当前该车牌无违法记录");

		type(form, R.id.plate_types_body, "12345");
		pick(form, R.id.plate_types_list, 1);
		QueryViolResultActivity list = submit(form, R.id.query_submit_btn, QueryViolResultActivity.class);
		assertEquals("罚款合计300元，记分合计5分", text(list, R.id.viol_sum));
		// Row 1 is a handled and paid record, so it carries a handle time.
		clickRow(list, R.id.violations_listview, 1);
		QueryViolResContentActivity detail = next(list, QueryViolResContentActivity.class);
		assertEquals("已处理", text(detail, R.id.viol_handle_tag));
		assertEquals("2024-02-01 09:30:00", text(detail, R.id.viol_handle_time));
		assertEquals("已缴款", text(detail, R.id.viol_fine_tag));

		// Here the left button starts the police form rather than the citizen one.
		click(list, R.id.left_button);
		started(list, QueryViolationsPoliceActivity.class);
	}

	@Test
	public void citizenQueriesAVehicle() {
		Activity hub = login("13800000002", "abc123");
		QueryVehicleActivity form = start(QueryVehicleActivity.class, openFromMore(hub, "机动车查询"));
		// Last six 111111 does not match the vehicle; 654321 does.
		type(form, R.id.plate_num, "12345");
		type(form, R.id.vehicle_identify, "111111");
		click(form, R.id.submit_confirm_btn);
		waitForToast("无当前机动车相关信息\n请确认信息是否填写正确");

		type(form, R.id.vehicle_identify, "654321");
		QueryVechResActivity result = submit(form, R.id.submit_confirm_btn, QueryVechResActivity.class);
		assertEquals("小型汽车", text(result, R.id.plate_type));
		assertEquals("鲁M12345", text(result, R.id.plate_num));
		assertEquals("大众", text(result, R.id.vechile_brand));
		assertEquals("白", text(result, R.id.vechile_color));
		assertEquals("张三", text(result, R.id.vechile_owner));
		assertEquals("正常", text(result, R.id.vechile_state));
		assertEquals("非营运", text(result, R.id.use_nature));
		// Both dates on this screen are shown with slashes.
		assertEquals("2027/06/30", text(result, R.id.valid_term));
		assertEquals("2029/06/30", text(result, R.id.discard_deadline));
		assertEquals("未抵押", text(result, R.id.mortgage_tag));
		click(result, R.id.left_button);
		started(result, QueryVehicleActivity.class);
	}

	@Test
	public void policeQueriesAVehicleWhosePlateTypeMustMatch() {
		Activity hub = login("110110", "police1");
		QueryVehiclePoliceActivity form = start(QueryVehiclePoliceActivity.class, openFromMore(hub, "机动车查询"));
		// Lowercase 6789a is accepted. The first query fails, while with type position 0 chosen it
		// returns the plate uppercased.
		type(form, R.id.plate_num, "6789a");
		click(form, R.id.submit_confirm_btn);
		waitForToast("无当前机动车相关信息\n请确认信息是否填写正确");

		pick(form, R.id.plate_type_spinner, 0);
		QueryVechResActivity result = submit(form, R.id.submit_confirm_btn, QueryVechResActivity.class);
		assertEquals("大型汽车", text(result, R.id.plate_type));
		assertEquals("鲁M6789A", text(result, R.id.plate_num));
		assertEquals("蓝", text(result, R.id.vechile_color));
		assertEquals("违法未处理", text(result, R.id.vechile_state));
		assertEquals("公路客运", text(result, R.id.use_nature));
		assertEquals("已抵押", text(result, R.id.mortgage_tag));
		click(result, R.id.left_button);
		started(result, QueryVehiclePoliceActivity.class);
	}

	@Test
	public void citizenQueriesTheBoundDrivingLicence() {
		Activity hub = login("13800000002", "abc123");
		QueryDriverInfoActivity form = start(QueryDriverInfoActivity.class, openFromMore(hub, "驾驶证查询"));
		// 绑定的身份证号和档案编号后六位已填好
		assertEquals("371602198001010011", text(form, R.id.driving_license));
		assertEquals("123456", text(form, R.id.vehicle_identify));
		// Changing the last six to 000000 finds no licence; restoring 123456 finds it.
		type(form, R.id.vehicle_identify, "000000");
		click(form, R.id.submit_confirm_btn);
		waitForToast("无当前驾驶证记录");

		type(form, R.id.vehicle_identify, "123456");
		QueryDrvInfoResActivity result = submit(form, R.id.submit_confirm_btn, QueryDrvInfoResActivity.class);
		assertEquals("张三", text(result, R.id.driver_name));
		assertEquals("2008-05-12", text(result, R.id.draw_license_date));
		assertEquals("2028-05-12", text(result, R.id.license_valid_date));
		assertEquals("正常", text(result, R.id.license_state));
		assertEquals("3", text(result, R.id.points));
		click(result, R.id.left_button);
		started(result, QueryDriverInfoActivity.class);
	}

	@Test
	public void policeQueriesADrivingLicenceByIdNumber() {
		Activity hub = login("110110", "police1");
		QueryDriverInfoPoliceActivity form = start(QueryDriverInfoPoliceActivity.class, openFromMore(hub, "驾驶证查询"));
		// A 17-digit ID fails the format check at once, a well-formed ID with no licence fails
		// after the lookup, and the third ID returns an overdue licence.
		type(form, R.id.driving_license, "37160219900202002");
		click(form, R.id.submit_confirm_btn);
		assertEquals("请确认身份证号码是否输入正确", ShadowToast.getTextOfLatestToast());
		type(form, R.id.driving_license, "371602199002020029");
		click(form, R.id.submit_confirm_btn);
		waitForToast("无当前驾驶证记录");

		type(form, R.id.driving_license, "371602199002020022");
		QueryDrvInfoResActivity result = submit(form, R.id.submit_confirm_btn, QueryDrvInfoResActivity.class);
		assertEquals("李四", text(result, R.id.driver_name));
		assertEquals("逾期未换证", text(result, R.id.license_state));
		click(result, R.id.left_button);
		started(result, QueryDriverInfoPoliceActivity.class);
	}

	@Test
	public void appealAViolationThenReadTheReplyInMyQuestions() throws Exception {
		login("13800000002", "abc123");
		QueryViolationsActivity form = start(QueryViolationsActivity.class);
		type(form, R.id.plate_types_body, "12345");
		type(form, R.id.plate_indentify_after_six, "654321");
		QueryViolResultActivity list = submit(form, R.id.query_submit_btn, QueryViolResultActivity.class);
		clickRow(list, R.id.violations_listview, 0);
		QueryViolResContentActivity detail = next(list, QueryViolResContentActivity.class);
		// The appeal button opens the question screen with its type spinner locked.
		click(detail, R.id.btn_ss);
		PoliceInterQuestionActivity ask = next(detail, PoliceInterQuestionActivity.class);
		assertFalse(ask.findViewById(R.id.spinner_question_type).isEnabled());

		type(ask, R.id.question_content, "当时信号灯故障，申请复核");
		click(ask, R.id.submit_confirm_btn);
		waitForToast("感谢您的提交\n我们会尽快对您的提交信息进行处理 ");
		JSONObject q = server.store.find("questions", "UserID", "1002");
		assertNotNull(q);
		// The stored question is typed as an appeal, and WeixinPlate holds the plate and violation
		// time joined by #.
		assertEquals("申诉", q.getString("TypeName"));
		assertEquals("M12345#2024-03-05 08:12:00", q.getString("WeixinPlate"));

		PoliceInterQuesListActivity mine = submit(ask, R.id.next_step_btn, PoliceInterQuesListActivity.class);
		// In the citizen's own list the number has no space after it. An unreplied question hides
		// the reply checkbox, and clicking it only shows a toast.
		assertEquals("问题1: 当时信号灯故障，申请复核", rowText(mine, R.id.police_news_list, 0, R.id.question_content));
		assertEquals(View.INVISIBLE, row(mine, R.id.police_news_list, 0).findViewById(R.id.reply_checkbox).getVisibility());
		clickRow(mine, R.id.police_news_list, 0);
		assertEquals("您当前的问题尚未回复\n请耐心等待", ShadowToast.getTextOfLatestToast());

		// Setting the stored question's reply fields and WxState 1 makes the reopened list show it
		// as answered.
		q.put("RealName", "王警官").put("RealContent", "经核实，该路口信号灯当日正常").put("WxState", "1");
		// The left button returns to the question screen, from which next step lists the questions
		// again.
		click(mine, R.id.left_button);
		ask = next(mine, PoliceInterQuestionActivity.class);
		mine = submit(ask, R.id.next_step_btn, PoliceInterQuesListActivity.class);
		assertEquals(View.VISIBLE, row(mine, R.id.police_news_list, 0).findViewById(R.id.reply_checkbox).getVisibility());
		clickRow(mine, R.id.police_news_list, 0);
		PoliceInterQuesReplyActivity reply = next(mine, PoliceInterQuesReplyActivity.class);
		assertEquals("当时信号灯故障，申请复核", text(reply, R.id.question_content));
		assertEquals("经核实，该路口信号灯当日正常", text(reply, R.id.reply_content));
	}

	@Test
	public void askingFromTheHubNeedsALoginAndAQuestionOfFiveCharacters() throws Exception {
		// Without a login, both buttons ask for one.
		Activity hub = start(AppsViewPagerActivity.class);
		PoliceInterQuestionActivity ask = start(PoliceInterQuestionActivity.class, openFromMore(hub, "我要提问"));
		type(ask, R.id.question_content, "驾驶证到期怎么换证？");
		click(ask, R.id.submit_confirm_btn);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		click(ask, R.id.next_step_btn);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

		hub = login("13800000001", "abc123");
		ask = start(PoliceInterQuestionActivity.class, openFromMore(hub, "我要提问"));
		click(ask, R.id.next_step_btn);
		// A citizen with no questions gets the nothing-to-resolve toast from next step.
		waitForToast("当前无互动问题需要解决");
		// Four characters are refused as too short; the ten-character question is accepted.
		type(ask, R.id.question_content, "怎么换证");
		click(ask, R.id.submit_confirm_btn);
		assertEquals("问题内容过短！", ShadowToast.getTextOfLatestToast());
		type(ask, R.id.question_content, "驾驶证到期怎么换证？");
		// Type position 2 is stored as TypeName 交通事故, and a question not raised from a violation
		// has an empty WeixinPlate.
		pick(ask, R.id.spinner_question_type, 2);
		click(ask, R.id.submit_confirm_btn);
		waitForToast("感谢您的提交\n我们会尽快对您的提交信息进行处理 ");
		JSONObject q = server.store.find("questions", "UserID", "1001");
		assertEquals("交通事故", q.getString("TypeName"));
		assertEquals("", q.getString("WeixinPlate"));
	}
}
