/*
 * Drives the vehicle inspection booking, penalty study booking, exam signup and driving school
 * enrolment screens against the server, seeding or changing rows in its store before a step and
 * reading the tables afterwards to check what the app sent. A local booking passes from a calendar
 * to a list of time slots to a submit form, and a plate query leads to the user's bookings and
 * their details. Toasts decide most outcomes: read at once when a form refuses input itself,
 * awaited when the server answers. GlobalParam.ViolResults is a static string the app shares
 * between screens, so it is cleared before each test. One test reads provinces and cities from the
 * app's raw resources.
 */
package org.syvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.syvotra.cls.Province;
import org.syvotra.enity.GlobalParam;
import org.syvotra.enity.ProvinceParse;

public class AppointmentTest extends AppTest {
	/**
	 * The day every slot check uses; the seeded periods and the bookings added by tests are all
	 * counted against it.
	 */
	private static final String DAY = "2030-05-20";
	/**
	 * Success toast of the study, exam and enrolment forms; its trailing space matters because
	 * waitForToast compares with equals.
	 */
	private static final String THANKS = "感谢你的提交，我们会尽快对你的提交信息进行处理 ";

	@Before
	public void noStoredResults() {
		GlobalParam.ViolResults = null; // a static: a failed test must not leave it to the next
	}

	private static AnnualApptLocalResultActivity slots(AnnualApptLocalActivity local, String day) throws Exception {
		((CalendarView) local.findViewById(R.id.annual_appt_calendar))
				.setDate(new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime());
		click(local, R.id.next_step_btn);
		// The slot list is loaded from the server, so this waits until the calendar screen has
		// started something.
		return after(local, AnnualApptLocalResultActivity.class);
	}

	private static View row(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.police_news_list);
		// Asks the adapter for a new row view at that position, so the text comes from the
		// adapter's binding whatever rows the list has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static TextView rowText(Activity a, int position, int id) {
		return (TextView) row(a, position).findViewById(id);
	}

	private static void clickRow(Activity a, int position) {
		((ListView) a.findViewById(R.id.police_news_list)).performItemClick(row(a, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void bookALocalInspectionThenSeeItInMyBookings() throws Exception {
		Activity hub = login("13800000002", "abc123");
		AnnualApptActivity appt = start(AnnualApptActivity.class, openFromMore(hub, "车检预约"));
		click(appt, R.id.annual_appt_btn);
		AnnualApptLocalResultActivity slots = slots(next(appt, AnnualApptLocalActivity.class), DAY);
		assertEquals("1. 2030-05-20 08:30-10:00", rowText(slots, 0, R.id.study_time_text).getText().toString());
		// The first seeded slot starts with 20 free places on this day.
		assertEquals("\t\t当前时间段可预约人数为: 20人", rowText(slots, 0, R.id.study_number_text).getText().toString());
		clickRow(slots, 0);
		AnnualApptSubmitActivity submit = next(slots, AnnualApptSubmitActivity.class);
		// The submit form fills the applicant's name from the logged-in profile.
		assertEquals("张三", text(submit, R.id.applicant_name));
		type(submit, R.id.plate_num, "12345");
		type(submit, R.id.vehicle_identify, "654321");
		click(submit, R.id.submit_confirm_btn);
		waitForToast("预约信息提交成功");
		appt = next(submit, AnnualApptActivity.class);

		// A fresh slot list for the same day shows one place fewer: 20 minus the booking just made
		// gives 19.
		assertEquals("\t\t当前时间段可预约人数为: 19人",
				rowText(slots(start(AnnualApptLocalActivity.class), DAY), 0, R.id.study_number_text).getText().toString());

		type(appt, R.id.annual_appt_plate_num, "12345");
		click(appt, R.id.next_step_btn);
		AnnualApptQueryResultActivity mine = after(appt, AnnualApptQueryResultActivity.class);
		assertEquals("1. 2030-05-20 08:30-10:00", ((TextView) row(mine, 0)).getText().toString());
		clickRow(mine, 0);
		AnnualApptResContentActivity detail = next(mine, AnnualApptResContentActivity.class);
		// The plate is shown with a prefix added to the typed digits, beside the plate type name
		// and the logged-in user's number.
		assertEquals("鲁M12345", text(detail, R.id.plate_num));
		assertEquals("小型汽车", text(detail, R.id.plate_type));
		assertEquals("654321", text(detail, R.id.plate_indentif));
		assertEquals("2030-05-20 08:30-10:00", text(detail, R.id.appt_time));
		assertEquals("13800000002", text(detail, R.id.appt_tel));
		click(detail, R.id.left_button);
		mine = next(detail, AnnualApptQueryResultActivity.class);
		assertEquals(1, ((ListView) mine.findViewById(R.id.police_news_list)).getAdapter().getCount());
		click(mine, R.id.left_button);
		// Going back from the booking list leaves ViolResults cleared.
		assertNull(GlobalParam.ViolResults);
	}

	@Test
	public void bookANonLocalInspection() throws Exception {
		login("13800000002", "abc123");
		AnnualApptActivity appt = start(AnnualApptActivity.class);
		click(appt, R.id.nonlocal_annual_appt_btn);
		AnnualApptCreateActivity create = fillNonLocal(next(appt, AnnualApptCreateActivity.class));
		// Index 1 of each spinner is stored as a province and a city name, not as a position.
		select(create, R.id.province_spinner, 1);
		select(create, R.id.city_spinner, 1);
		click(create, R.id.submit_confirm_btn);
		waitForToast("预约信息提交成功");
		started(create, AnnualApptActivity.class);
		// The lower-case plate typed in the form is stored upper-case with a prefix, and the id
		// number and applicant come from the login profile.
		JSONObject stored = server.store.find("entrusted_inspections", "Hphm", "鲁MAB123");
		assertEquals("河北省", stored.getString("Province"));
		assertEquals("沧州市", stored.getString("City"));
		assertEquals("371602198001010011", stored.getString("Sfzmhm"));
		assertEquals("张三", stored.getString("Sqr"));
		assertEquals("02", stored.getString("Hpzl"));

		AnnualApptCreateActivity again = fillNonLocal(start(AnnualApptCreateActivity.class));
		click(again, R.id.submit_confirm_btn);
		// Submitting the same plate a second time is refused by the server, and no screen opens.
		waitForToast("预约信息提交失败");
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	private static AnnualApptCreateActivity fillNonLocal(AnnualApptCreateActivity create) {
		type(create, R.id.plate_num, "ab123");
		type(create, R.id.vehicle_identify, "LFV3A21K8E3012345");
		type(create, R.id.zip_code, "061000");
		type(create, R.id.details_addr, "沧州市运河区解放路1号");
		return create;
	}

	@Test
	public void queryAPlateWithBookingsAndOneWithout() throws Exception {
		// A booking for another person's plate, found below by typing its letters in lower case.
		server.store.add("inspection_bookings", new JSONObject("{Yypc:'203005202',Name:'李四',Sjhm:'13900000009',"
				+ "Hpzl:'01',Qgjc:'鲁',Hphm:'M6789A',Clsbdh:'098765',Yyrq:'2030-05-20',Sjdid:'2',Sjdms:'10:00-11:30'}"));
		GlobalParam.ViolResults = "[{\"Hphm\":\"M12345\",\"Wfxw\":\"1345\"}]"; // as the violation screens leave it
		AnnualApptActivity appt = start(AnnualApptActivity.class);
		select(appt, R.id.annual_appt_spinner, 0);
		type(appt, R.id.annual_appt_plate_num, "6789a");
		click(appt, R.id.next_step_btn);
		AnnualApptQueryResultActivity mine = after(appt, AnnualApptQueryResultActivity.class);
		assertEquals("1. 2030-05-20 10:00-11:30", ((TextView) row(mine, 0)).getText().toString());
		GlobalParam.ViolResults = null;

		// Without re-selecting the first plate type and with ViolResults cleared, the same plate
		// finds no booking.
		appt = start(AnnualApptActivity.class);
		type(appt, R.id.annual_appt_plate_num, "6789a");
		click(appt, R.id.next_step_btn);
		waitForToast("当前用户无车检预约信息");
	}

	@Test
	public void aFullSlotAndAnUnknownVehicleAreRefused() throws Exception {
		// Slot 4 gets a limit of 1 and one booking on the day, so 1 minus 1 leaves 0 places; its
		// row, the fourth, turns red and refuses the click.
		server.store.find("inspection_periods", "SJDID", "4").put("RSXZ", "1");
		server.store.add("inspection_bookings", new JSONObject().put("Yyrq", DAY).put("Sjdid", "4"));
		AnnualApptLocalResultActivity slots = slots(start(AnnualApptLocalActivity.class), DAY);
		TextView full = rowText(slots, 3, R.id.study_number_text);
		assertEquals("\t\t当前时间段可预约人数为: 0人", full.getText().toString());
		assertEquals(context().getResources().getColor(R.color.red), full.getCurrentTextColor());
		clickRow(slots, 3);
		assertEquals("当前时间段已经预约满", toast());
		assertNull(shadowOf(slots).getNextStartedActivity());

		clickRow(slots, 0);
		AnnualApptSubmitActivity submit = next(slots, AnnualApptSubmitActivity.class);
		type(submit, R.id.plate_num, "12345");
		type(submit, R.id.applicant_name, "张三");
		type(submit, R.id.applicant_tel, "13800000002");
		type(submit, R.id.vehicle_identify, "65432");
		click(submit, R.id.submit_confirm_btn);
		// The five-character vehicle number fails the form's own check, so the toast is read at
		// once.
		assertEquals("请确认信息是否正确且完整", toast());
		type(submit, R.id.vehicle_identify, "999999");
		click(submit, R.id.submit_confirm_btn);
		// A number the server does not know for this plate is refused by the server.
		waitForToast("无当前车辆相关信息\n请确认信息是否填写正确");
		select(submit, R.id.plate_type_spinner, 0);
		type(submit, R.id.vehicle_identify, "654321");
		// The expected toast matches the one already shown, so it is reset to make the wait need a
		// fresh reply.
		ShadowToast.reset();
		click(submit, R.id.submit_confirm_btn);
		// The right number with the first plate type still matches no vehicle, so the lookup
		// depends on the type too.
		waitForToast("无当前车辆相关信息\n请确认信息是否填写正确");
		// Only the booking seeded above is in the table; neither refused submit added one.
		assertEquals(1, server.store.table("inspection_bookings").length());

		server.store.find("inspection_periods", "SJDID", "1").put("RSXZ", "1");
		// The first slot fills after the form was opened, so the server refuses at submit time and
		// the table holds only the two seeded rows.
		server.store.add("inspection_bookings", new JSONObject().put("Yyrq", DAY).put("Sjdid", "1")); // the last place went meanwhile
		select(submit, R.id.plate_type_spinner, 1);
		click(submit, R.id.submit_confirm_btn);
		waitForToast("预约信息提交失败");
		assertNull(shadowOf(submit).getNextStartedActivity());
		assertEquals(2, server.store.table("inspection_bookings").length());
	}

	@Test
	public void provincesAndTheirCitiesComeFromTheRawFiles() {
		// Provinces come from one raw file and their cities from the other, in file order.
		List<Province> provinces = ProvinceParse.build(context(), R.raw.province, R.raw.cities).getProvinces();
		assertEquals("[山东省, 河北省, 江苏省]", provinces.toString());
		assertEquals("[济南市, 青岛市, 淄博市, 滨州市]", provinces.get(0).getCities().toString());
		assertEquals(3716, provinces.get(0).getCities().get(3).getUnique_code());
		assertEquals("[石家庄市, 沧州市]", provinces.get(1).getCities().toString());
		assertEquals("[南京市, 苏州市]", provinces.get(2).getCities().toString());
	}

	@Test
	public void bookAStudyListItAndCancelIt() throws Exception {
		Activity hub = login("13800000003", "abc123");
		StudyQueryActivity query = start(StudyQueryActivity.class, openFromMore(hub, "学习预约"));
		click(query, R.id.submit_query_btn);
		waitForToast("当前用户无满分预约学习记录");
		click(query, R.id.next_step_btn);
		StudyCreateActivity create = next(query, StudyCreateActivity.class);
		// The create form fills the vehicle number field from the licence on record.
		assertEquals("777777", text(create, R.id.vehicle_identify));
		// The licence's ZJCX becomes JSON null right before submitting, and the booking is still
		// accepted.
		server.store.find("licences", "SFZMHM", "371602198505050033").put("ZJCX", JSONObject.NULL);
		click(create, R.id.submit_confirm_btn);
		waitForToast("预约申请提交成功");

		query = next(create, StudyQueryActivity.class);
		click(query, R.id.submit_query_btn);
		StudyQueryResultActivity mine = after(query, StudyQueryResultActivity.class);
		assertEquals("王五", text(mine, R.id.appt_name));
		assertEquals("2030-03-02 08:30", text(mine, R.id.study_time));
		click(mine, R.id.cancel_study_btn);
		// Cancelling asks for confirmation in a dialog; only its positive button sends the
		// cancellation.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitForToast("取消满分学习预约成功");
		started(mine, StudyQueryActivity.class);
		assertEquals(0, server.store.table("study_reservations").length());
	}

	@Test
	public void studyBookingNeedsAKnownLicenceWithTwelvePointsAndNoOpenBooking() throws Exception {
		login("13800000002", "abc123");
		StudyCreateActivity create = start(StudyCreateActivity.class);
		click(create, R.id.submit_confirm_btn);
		// This user's licence needs no study, so the server refuses the booking.
		waitForToast("当前持证人无需满分学习");
		type(create, R.id.vehicle_identify, "999999");
		click(create, R.id.submit_confirm_btn);
		waitForToast("无当前驾驶证记录");

		login("13800000003", "abc123");
		create = start(StudyCreateActivity.class);
		server.store.add("study_reservations", new JSONObject().put("YYID", "7").put("SFZMHM", "371602198505050033"));
		click(create, R.id.submit_confirm_btn);
		// An open reservation for the same id number blocks a second one.
		waitForToast("已存在可用预约");
	}

	@Test
	public void studyRequestExamSignUpAndEnrolmentSubmit() throws Exception {
		Activity hub = login("13800000002", "abc123");
		StudyActivity study = start(StudyActivity.class, openFromMore(hub, "满分学习"));
		click(study, R.id.submit_confirm_Car);
		assertEquals("请输入车牌", toast());
		type(study, R.id.edit_car_number, "12345");
		type(study, R.id.car, "371602198001010011");
		click(study, R.id.submit_confirm_Car);
		waitForToast(THANKS);
		click(study, R.id.submit_confirm_Car);
		// Resubmitting the same details is refused as a duplicate.
		waitForToast("你已经提交，请勿重复提交");
		type(study, R.id.car, "371602199909090099");
		click(study, R.id.submit_confirm_Car);
		// An id number that matches no record fails on the server.
		waitForToast("提交失败");

		SignUpActivity signUp = start(SignUpActivity.class, openFromMore(hub, "考试预约"));
		select(signUp, R.id.spinner_kemu, 1);
		type(signUp, R.id.editView_idNo, "37160219800101001Y");
		click(signUp, R.id.submit_confirm_Car);
		// An 18-character id ending in Y fails the form's own check, while the same digits ending
		// in X pass.
		assertEquals("请输入正确的身份证", toast());
		type(signUp, R.id.editView_idNo, "37160219800101001X");
		click(signUp, R.id.submit_confirm_Car);
		waitForToast(THANKS);
		// A successful signup empties the id field, which is why the enrolment below types its
		// fields again before resubmitting.
		assertEquals("", text(signUp, R.id.editView_idNo));
		JSONObject exam = server.store.find("signups", "IDNo", "37160219800101001X");
		// Spinner position 1 is stored as a subject name, with the school and the logged-in user's
		// id.
		assertEquals("科目二", exam.getString("Subject"));
		assertEquals("滨州交通驾校", exam.getString("Driver_Name"));
		assertEquals("1002", exam.getString("UserID"));

		CopySignUpActivity enrol = start(CopySignUpActivity.class, openFromMore(hub, "学车报名"));
		type(enrol, R.id.editView_userName, "Zhang");
		click(enrol, R.id.submit_confirm_Car);
		// A Latin-letter name is refused before anything is sent.
		assertEquals("请输入正确姓名", toast());
		type(enrol, R.id.editView_userName, "张三");
		type(enrol, R.id.editView_idNo, "37160219800101001X");
		select(enrol, R.id.spinner_driver_name, 2);
		click(enrol, R.id.submit_confirm_Car);
		waitForToast(THANKS);
		// Spinner position 2 is stored as that school's name.
		assertEquals("惠民通达驾校", server.store.where("signups", "Subject", "学车报名").get(0).getString("Driver_Name"));
		type(enrol, R.id.editView_idNo, "37160219800101001X");
		type(enrol, R.id.editView_userName, "张三");
		type(enrol, R.id.editView_telphone, "13800000002");
		click(enrol, R.id.submit_confirm_Car);
		waitForToast("你已经提交，请勿重复提交");
	}

	@Test
	public void anEnrolmentAnsweredWithAPageInsteadOfACodeFails() {
		// The SignUp handler now replies with an HTML page instead of a code; the app must count
		// that as a failure and close its progress dialog.
		server.on("SignUp", r -> "<html><body>502 Bad Gateway</body></html>");
		login("13800000002", "abc123");
		CopySignUpActivity enrol = start(CopySignUpActivity.class);
		click(enrol, R.id.submit_confirm_Car);
		waitForToast("提交失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Clicks the button and checks that the form answers with its message and starts nothing. */
	private static void refused(Activity form, int button, String message) {
		// Resetting first keeps a toast from an earlier step from passing the check; the message
		// must appear without any wait.
		ShadowToast.reset();
		click(form, button);
		assertEquals(message, toast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void formsRefuseIncompleteEntries() {
		AnnualApptActivity appt = start(AnnualApptActivity.class);
		type(appt, R.id.annual_appt_plate_num, "1234");
		// A four-character plate is refused by the query form.
		refused(appt, R.id.next_step_btn, "请确认信息是否正确且完整");

		login("13800000002", "abc123");
		AnnualApptCreateActivity create = start(AnnualApptCreateActivity.class);
		type(create, R.id.plate_num, "AB123");
		type(create, R.id.vehicle_identify, "012345");
		type(create, R.id.details_addr, "解放路1号");
		type(create, R.id.zip_code, "25660");
		refused(create, R.id.submit_confirm_btn, "请确认信息是否正确且完整");

		StudyQueryActivity query = start(StudyQueryActivity.class);
		// A lone space counts as no id number.
		type(query, R.id.id_card_num, " ");
		refused(query, R.id.submit_query_btn, "请输入身份证号码");

		StudyCreateActivity study = start(StudyCreateActivity.class);
		type(study, R.id.appt_name, "Zhang");
		refused(study, R.id.submit_confirm_btn, "请确认信息是否填写正确");
	}
}
