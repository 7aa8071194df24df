/*
 * Drives the minor-accident screens end to end under Robolectric, against a test server whose
 * store rows and image files the assertions read. Screens are usually chained by clicking a
 * button, waiting until the current screen has asked to start the next one, then starting that
 * intent by hand. The GlobalParam statics carry the accident id, status and the party, photo and
 * insurer lists between screens, so they are cleared before every test. Photos travel through
 * ImageUploadService, which a test builds itself when it expects uploads to land, and waits poll
 * the server until they arrive. Several tests reuse SEEDED, an accident the server already holds,
 * instead of creating one.
 */
package org.syvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.syvotra.enity.GlobalParam;
import org.syvotra.service.ImageUploadService;
import org.syvotra.ui.AppsViewPagerActivity;

public class AccidentTest extends AppTest {
	/**
	 * Id of an accident already in the server store, with two party rows in traffic_cars and the
	 * address 黄河五路与渤海七路路口; it has the same 11 characters as a newly created id.
	 */
	private static final String SEEDED = "20240315001";

	@Before
	public void forgetFormerAccident() {
		// GlobalParam is static, so an id, status or list left by one test would otherwise carry
		// into the next.
		GlobalParam.TraffId = GlobalParam.TrafficStatus = GlobalParam.AccTime = GlobalParam.AccAddress = null;
		GlobalParam.AccHandleResult = GlobalParam.AccFromType = GlobalParam.AccidentResults = null;
		GlobalParam.AccVehicleList.clear();
		GlobalParam.AccPhotosList.clear();
		GlobalParam.InsurersList.clear();
	}

	/** Logs in and opens 轻微事故处理 from the hub's "more" page, its insurers loaded. */
	private static AccidentQueryTrafficIdActivity accidentHub(String user, String pwd) {
		Activity hub = login(user, pwd);
		AccidentQueryTrafficIdActivity screen = start(AccidentQueryTrafficIdActivity.class, openFromMore(hub, "轻微事故处理"));
		// The hub is ready once its insurer list has loaded; the server supplies six insurers.
		waitFor(() -> GlobalParam.InsurersList.size() == 6);
		return screen;
	}

	private static void shoot(Activity screen) throws Exception {
		// The button then reading 重拍 shows that the screen accepted the camera's answer.
		click(screen, R.id.photo_btn);
		answerCamera(screen);
		assertEquals("重拍", text(screen, R.id.photo_btn));
	}

	/** The accident's photos on the server as "name type/attachType". */
	private List<String> photos(String id) throws Exception {
		List<String> list = new ArrayList<>();
		// Rows come back in store order, which the exact-list assertions depend on; an entry reads
		// like "<id>_3_1_1.jpg 3/1".
		for (JSONObject a : server.store.where("traffic_attachments", "TrafficID", id))
			list.add(a.getString("AttachmentUrl") + " " + a.getString("PhotoType") + "/" + a.getString("AttachmentType"));
		return list;
	}

	private String status(String id) throws Exception {
		JSONObject t = server.store.find("traffic", "TrafficID", id);
		// A deleted accident gives null, so waitForStatus keeps polling instead of throwing.
		return t == null ? null : t.getString("Status");
	}

	/**
	 * Like the condition waitFor takes, but allowed to throw the checked JSONException of the
	 * store's getters.
	 */
	private interface Check {
		boolean holds() throws Exception;
	}

	/** Waits until the server's store shows what the check asks. */
	private static void waitUntil(Check check) {
		waitFor(() -> {
			try {
				return check.holds();
			} catch (Exception e) {
				// A checked exception cannot leave the lambda, so it is rethrown unchecked.
				throw new RuntimeException(e);
			}
		});
	}

	private void waitForStatus(String id, String status) {
		waitUntil(() -> status.equals(status(id)));
	}

	/** Takes one photo, goes on with next_step_btn and waits until the server holds it. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T shootAndGoOn(Activity screen, Class<? extends T> nextScreen, String id) throws Exception {
		// The count is read before shooting, so the wait below ends only when this one photo has
		// reached the server.
		int before = photos(id).size();
		shoot(screen);
		click(screen, R.id.next_step_btn);
		waitUntil(() -> photos(id).size() == before + 1);
		// The cast is unchecked; callers pass a nextScreen matching the type they assign to.
		return (T) next(screen, nextScreen);
	}

	/** Creates the accident at that address from the hub and returns the first photo screen. */
	private static <T extends Activity> T createAccident(AccidentQueryTrafficIdActivity hub, Class<T> photoScreen) {
		click(hub, R.id.create_new_btn);
		AccidentHandleFirstActivity first = next(hub, AccidentHandleFirstActivity.class);
		// The first screen fills in the accident time itself, as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(first, R.id.accident_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		type(first, R.id.accident_addr, "黄河五路");
		click(first, R.id.next_step_btn);
		// Creating the accident is a server round trip, so the next screen is started only after
		// the reply; by then TraffId holds the new 11-character id and the status is New.
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals(11, GlobalParam.TraffId.length());
		assertEquals("New", GlobalParam.TrafficStatus);
		return next(first, photoScreen);
	}

	private static View row(ListView list, int position) {
		// The adapter builds a fresh row rather than reading a child view, so rows scrolled off
		// screen can be checked too.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Looks the accident up by its id from a new 轻微事故处理 screen and returns the result screen. */
	private static AccidentResultSubmitActivity lookUp(String id) {
		// The hub is started bare and relies on the login the caller made earlier with
		// accidentHub.
		AccidentQueryTrafficIdActivity hub = start(AccidentQueryTrafficIdActivity.class);
		type(hub, R.id.traffic_id, id);
		click(hub, R.id.submit_query_btn);
		waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
		return next(hub, AccidentResultSubmitActivity.class);
	}

	/** Fills the party in that row of the parties screen. */
	private static void party(Activity second, int position, String name, String idNumber, String phone) {
		// Reads the list's child views, so the row must already be laid out; every caller idles
		// the main looper or adds a party first.
		View row = ((ListView) second.findViewById(R.id.acc_handle_listview)).getChildAt(position);
		type(row, R.id.driving_name, name);
		type(row, R.id.driving_id, idNumber);
		type(row, R.id.driving_phone, phone);
	}

	/** Adds a party of that kind (0 motor vehicle, 1 non-motor, 2 pedestrian) from the popup list. */
	private static void addParty(Activity second, int kind) {
		// The kind is passed as both position and id of the clicked popup item; idling then lets
		// the list add the new row before it is filled.
		click(second, R.id.add_item_btn);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) popup.findViewById(R.id.dialog_listview)).performItemClick(null, kind, kind);
		idle();
	}

	private static void type(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	private static void idle() {
		// Runs queued main-looper work such as list layout, spinner callbacks and broadcast
		// delivery.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void policeCreateAnAccidentWithAllPhotosAndPartiesAndSubmitIt() throws Exception {
		// The service is built first so every photo the screens send is uploaded.
		Robolectric.buildService(ImageUploadService.class).create();
		AccidentQueryTrafficIdActivity hub = accidentHub("110110", "police1");
		Activity screen = createAccident(hub, AccidentRemotePhotoActivity.class);
		String id = GlobalParam.TraffId;
		// The server's status for the new accident must reach 3 before the photos start.
		waitForStatus(id, "3");

		shoot(screen);
		// next_photo_btn reopens the remote screen for a second remote photo, carrying photoNum 2,
		// instead of moving on.
		click(screen, R.id.next_photo_btn);
		waitUntil(() -> photos(id).size() == 1);
		Intent again = started(screen, AccidentRemotePhotoActivity.class);
		assertEquals(2, again.getIntExtra("photoNum", 0));
		// The screen only requested the intent, so it is started here by hand.
		screen = shootAndGoOn(start(AccidentRemotePhotoActivity.class, again), AccidentNearPhotoActivity.class, id);
		screen = shootAndGoOn(screen, AccidentLocalPhotoActivity.class, id);
		// Each loop takes three photos of one kind; its third step lands on the next kind of
		// screen, and the last loop ends on the parties screen.
		for (int step = 1; step <= 3; step++)
			screen = shootAndGoOn(screen, step < 3 ? AccidentLocalPhotoActivity.class : AccidentTracePhotoActivity.class, id);
		for (int step = 1; step <= 3; step++)
			screen = shootAndGoOn(screen, step < 3 ? AccidentTracePhotoActivity.class : AccidentOtherPhotosActivity.class, id);
		for (int step = 1; step <= 3; step++)
			screen = shootAndGoOn(screen, step < 3 ? AccidentOtherPhotosActivity.class : AccidentHandleSecondActivity.class, id);
		// The remote photos are numbered _1_1 and _1_2 under type 1, the near one _2_1 under type
		// 2, and each later one carries its attach type, e.g. the third local photo is _3_3_1 with
		// 3/3.
		assertEquals(List.of(id + "_1_1.jpg 1/0", id + "_1_2.jpg 1/0", id + "_2_1.jpg 2/0",
				id + "_3_1_1.jpg 3/1", id + "_3_2_1.jpg 3/2", id + "_3_3_1.jpg 3/3",
				id + "_4_1_1.jpg 4/1", id + "_4_2_1.jpg 4/2", id + "_4_3_1.jpg 4/3",
				id + "_5_1_1.jpg 5/1", id + "_5_2_1.jpg 5/2", id + "_5_3_1.jpg 5/3"), photos(id));
		// The image host holds real bytes for the last photo, not only a store row.
		assertTrue(server.files.get(id + "_5_3_1.jpg").length > 0);
		assertLandscape(id);

		// 当事人：第一方主责，添加的非机动车一方随之为次责
		Activity second = screen;
		// The server status must reach 2 before the parties are filled.
		waitForStatus(id, "2");
		ListView parties = (ListView) second.findViewById(R.id.acc_handle_listview);
		idle();
		party(second, 0, "张三", "371602198001010011", "13800000002");
		// The plate is typed in lower case without a province character; it is later shown and
		// stored as 鲁MA1234.
		type(parties.getChildAt(0), R.id.plate_num, "a1234");
		((Spinner) parties.getChildAt(0).findViewById(R.id.resp_identify_spinner)).setSelection(1);
		// Selecting spinner position 1 gives 主责, read back through GlobalParam after idling.
		idle();
		assertEquals("主责", GlobalParam.AccVehicleList.get(0).getResp());
		// Kind 1 adds a non-motor party, which the result screen then shows as 次责.
		addParty(second, 1);
		party(second, 1, "李四", "371602199002020022", "13900000003");
		click(second, R.id.next_step_btn);
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);

		AccidentResultSubmitActivity result = next(second, AccidentResultSubmitActivity.class);
		// Saving the parties moves the server status to 4.
		waitForStatus(id, "4");
		assertEquals("事故处理提交确认", text(result, R.id.title));
		assertEquals("黄河五路", text(result, R.id.accident_addr));
		ListView rows = (ListView) result.findViewById(R.id.acc_vehicle_listview);
		assertEquals("鲁MA1234", rowText(rows, 0, R.id.plate_num));
		assertEquals("人保财险", rowText(rows, 0, R.id.insurer_result));
		assertEquals("次责", rowText(rows, 1, R.id.resp_identify));
		// Confirming moves the status to 5, returns to the apps pager and clears TraffId.
		click(result, R.id.submit_confirm_btn);
		waitForToast("提交成功");
		started(result, AppsViewPagerActivity.class);
		assertEquals("5", status(id));
		List<JSONObject> cars = server.store.where("traffic_cars", "TrafficID", id);
		// The motor party is Transportation 1 with Isresponsible 1 for 主责; the non-motor party is
		// Transportation 2 with no plate or insurer and Isresponsible 0 for 次责.
		assertEquals("1|鲁MA1234|人保财险|张三|1|1", car(cars.get(0)));
		assertEquals("2|||李四|0|2", car(cars.get(1)));
		assertNull(GlobalParam.TraffId);
	}

	/**
	 * Joins the columns the tests compare, in the order
	 * Transportation|CarNo|Bx|Driver|Isresponsible|Status.
	 */
	private static String car(JSONObject c) throws Exception {
		return String.join("|", c.getString("Transportation"), c.getString("CarNo"), c.getString("Bx"),
				c.getString("Driver"), c.getString("Isresponsible"), c.getString("Status"));
	}

	/** The accident's uploaded photos are as wide as the shots, which carry no EXIF turn. */
	private void assertLandscape(String id) throws Exception {
		// Each file is decoded with javax.imageio on the JVM; its name is the part of the photos()
		// entry before the first space.
		for (String photo : photos(id)) {
			String name = photo.split(" ")[0];
			java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(server.files.get(name)));
			assertTrue(name, image.getWidth() > image.getHeight());
		}
	}

	@Test
	public void aCitizenCreatesAnAccidentWithContactAndGroupPhotos() throws Exception {
		// After creation a citizen goes to the contact-position photo screen instead of the remote
		// one.
		AccidentQueryTrafficIdActivity hub = accidentHub("13800000002", "abc123");
		AccidentMassesContactPhotoActivity contact = createAccident(hub, AccidentMassesContactPhotoActivity.class);
		String id = GlobalParam.TraffId;
		// Robolectric records a started service without running it, so the test builds
		// ImageUploadService itself.
		assertEquals(ImageUploadService.class.getName(), shadowOf(contact).getNextStartedService().getComponent().getClassName());
		Robolectric.buildService(ImageUploadService.class).create();

		AccidentMassesGroupPhotoActivity group = shootAndGoOn(contact, AccidentMassesGroupPhotoActivity.class, id);
		// Going on without a photo is refused with a toast and opens no screen.
		click(group, R.id.next_step_btn);
		assertEquals("请拍照后进入下一步", ShadowToast.getTextOfLatestToast());
		// The group screen repeats for a second group photo, titled 人车合影照 - 2.
		group = shootAndGoOn(group, AccidentMassesGroupPhotoActivity.class, id);
		assertEquals("人车合影照 - 2", text(group, R.id.title));
		Activity second = shootAndGoOn(group, AccidentHandleSecondActivity.class, id);
		// The citizen's photos are the contact one under 3/3 and two group ones under 3/2,
		// numbered _1 and _2.
		assertEquals(List.of(id + "_3_3_1.jpg 3/3", id + "_3_2_1.jpg 3/2", id + "_3_2_2.jpg 3/2"), photos(id));
		assertLandscape(id);

		idle();
		View first = ((ListView) second.findViewById(R.id.acc_handle_listview)).getChildAt(0);
		// A citizen cannot set responsibility: the spinner is hidden and the stored party gets -1
		// for both Isresponsible and Status.
		assertEquals(View.GONE, first.findViewById(R.id.resp_identify_spinner).getVisibility());
		party(second, 0, "张三", "371602198001010011", "13800000002");
		type(first, R.id.plate_num, "B5678");
		click(second, R.id.next_step_btn);
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		AccidentResultSubmitActivity result = next(second, AccidentResultSubmitActivity.class);
		waitForStatus(id, "4");
		click(result, R.id.submit_confirm_btn);
		waitForToast("提交成功");
		assertEquals("5", status(id));
		// 人保财险 is stored although this test never picks an insurer.
		assertEquals("1|鲁MB5678|人保财险|张三|-1|-1", car(server.store.find("traffic_cars", "TrafficID", id)));
	}

	/** Takes a photo on that screen while the system re-creates it, as it may while the camera is open. */
	private static <T extends Activity> T shootWhileRecreated(Class<T> screen) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		click(controller.get(), R.id.photo_btn);
		// recreate destroys and rebuilds the activity between the camera request and its answer,
		// and get() then returns the new instance, so the photo has to survive through saved
		// state.
		controller.recreate();
		answerCamera(controller.get());
		return controller.get();
	}

	@Test
	public void aPhotoTakenWhileTheScreenIsRecreatedIsStillSavedAndUploaded() throws Exception {
		Robolectric.buildService(ImageUploadService.class).create();
		// The seeded id skips creation; the uploaded file names begin with it.
		GlobalParam.TraffId = SEEDED;
		Activity group = shootWhileRecreated(AccidentMassesGroupPhotoActivity.class);
		click(group, R.id.next_step_btn);
		// Only the started intent is checked; the next group screen is not run.
		started(group, AccidentMassesGroupPhotoActivity.class);
		Activity fill = shootWhileRecreated(AccidentFillPhotoActivity.class);
		click(fill, R.id.next_photo_btn);
		// The group photo goes up as _3_2_1 and the fill screen's photo as type 6, _6_1; both must
		// reach the server.
		waitUntil(() -> server.files.containsKey(SEEDED + "_3_2_1.jpg") && photos(SEEDED).contains(SEEDED + "_6_1.jpg 6/0"));
	}

	@Test
	public void aGroupPhotoTakenBeforeGoingBackAStepIsUploadedWithoutARetake() throws Exception {
		Robolectric.buildService(ImageUploadService.class).create();
		GlobalParam.TraffId = SEEDED;
		// Starts at group step 2, shoots, goes back to step 1 and shoots there; going forward
		// again, step 2 must upload its earlier photo without a new shot.
		Activity group = start(AccidentMassesGroupPhotoActivity.class,
				new Intent(context(), AccidentMassesGroupPhotoActivity.class).putExtra("groupPhotoStep", 2));
		shoot(group);
		click(group, R.id.left_button);
		group = next(group, AccidentMassesGroupPhotoActivity.class);
		shoot(group);
		click(group, R.id.next_step_btn);
		group = next(group, AccidentMassesGroupPhotoActivity.class);
		click(group, R.id.next_step_btn);
		started(group, AccidentHandleSecondActivity.class);
		waitUntil(() -> photos(SEEDED).contains(SEEDED + "_3_2_2.jpg 3/2"));
	}

	@Test
	public void aShotTheScreenCannotReadIsReported() throws Exception {
		GlobalParam.TraffId = SEEDED;
		AccidentLocalPhotoActivity local = start(AccidentLocalPhotoActivity.class);
		click(local, R.id.photo_btn);
		// The camera request names its output file in EXTRA_OUTPUT.
		Intent camera = shadowOf(local).getNextStartedActivityForResult().intent;
		// the camera answers OK but has left no file
		new java.io.File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		shadowOf(local).receiveResult(camera, Activity.RESULT_OK, null);
		// An OK answer with no readable file must be reported rather than passed on.
		assertEquals("照片保存失败，请重拍", ShadowToast.getTextOfLatestToast());
	}

	/** Sends the screens' upload broadcast for a supplementary photo of that accident. */
	private static void sendPhoto(String id) throws Exception {
		// TraffId is set first so the service files the photo under this accident when the
		// broadcast arrives.
		GlobalParam.TraffId = id;
		java.io.File photo = new java.io.File(context().getExternalCacheDir(), id + "_6_1.jpg");
		java.nio.file.Files.write(photo.toPath(), jpeg());
		// setPackage limits delivery to this app's receivers; the extras mirror what a photo
		// screen sends, with photo type 6 and attach type 0.
		context().sendBroadcast(new Intent("org.syvotra.service.uploadImage").setPackage(context().getPackageName())
				.putExtra("imageName", photo.getName()).putExtra("imagePath", photo.getPath())
				.putExtra("photoType", "6").putExtra("attachType", "0"));
		// Idling delivers the broadcast before the next call changes TraffId.
		idle();
	}

	@Test
	public void photosOfTwoAccidentsSentTogetherAreEachFiledWithItsOwn() throws Exception {
		Robolectric.buildService(ImageUploadService.class).create();
		// The second accident must exist on the server to receive a photo.
		server.store.add("traffic", new JSONObject().put("TrafficID", "20240316001"));
		sendPhoto(SEEDED);
		sendPhoto("20240316001");
		// The second accident holding only its own photo shows the first was not filed under the
		// later TraffId.
		waitUntil(() -> photos(SEEDED).contains(SEEDED + "_6_1.jpg 6/0") && photos("20240316001").equals(List.of("20240316001_6_1.jpg 6/0")));
	}

	private void seededPhotosOnTheImageHost() throws Exception {
		// Gives the host image bytes for the seeded accident's two photos, so the preview screens
		// have pictures to load.
		server.files.put(SEEDED + "_3_3_1.jpg", jpeg());
		server.files.put(SEEDED + "_3_2_1.jpg", jpeg());
	}

	private static void waitForImages(Activity screen, int count) {
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.image_preview_gridview);
		idle();
		// The grid must first show the expected number of items, then each waits for its picture.
		assertEquals(count, grid.getChildCount());
		waitFor(() -> {
			for (int i = 0; i < count; i++) {
				Drawable image = ((ImageView) grid.getChildAt(i).findViewById(R.id.acc_item_image)).getDrawable();
				// A missing drawable or one of another width means the host's image has not been
				// loaded yet, so the wait goes on.
				if (image == null || ((BitmapDrawable) image).getBitmap().getWidth() != 64)
					return false;
			}
			return true;
		});
	}

	@Test
	public void lookUpAnAccidentByItsIdSeeItsPhotosAndAddSupplementaryOnes() throws Exception {
		seededPhotosOnTheImageHost();
		AccidentQueryTrafficIdActivity hub = accidentHub("13800000002", "abc123");
		type(hub, R.id.traffic_id, SEEDED);
		click(hub, R.id.submit_query_btn);
		waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
		AccidentResultSubmitActivity result = next(hub, AccidentResultSubmitActivity.class);
		// Looking up the seeded accident leaves the server status at 6.
		waitForStatus(SEEDED, "6");
		assertEquals("事故处理查询结果", text(result, R.id.title));
		assertEquals("黄河五路与渤海七路路口", text(result, R.id.accident_addr));
		assertEquals("审核通过", text(result, R.id.accident_handle_result));
		ListView rows = (ListView) result.findViewById(R.id.acc_vehicle_listview);
		assertEquals("小型汽车 鲁M12345 平安财险 主责", rowText(rows, 0, R.id.plate_type) + " " + rowText(rows, 0, R.id.plate_num)
				+ " " + rowText(rows, 0, R.id.insurer_result) + " " + rowText(rows, 0, R.id.resp_identify));
		assertEquals("电动自行车 次责", rowText(rows, 1, R.id.plate_type) + " " + rowText(rows, 1, R.id.resp_identify));
		// With the seeded FromType the rows cannot be pressed; the police test sets FromType 3 to
		// enable them.
		assertFalse(rows.getAdapter().isEnabled(0));

		click(result, R.id.submit_confirm_btn);
		AccidentPhotoPreviewActivity preview = next(result, AccidentPhotoPreviewActivity.class);
		waitForImages(preview, 2);
		AdapterView<?> grid = (AdapterView<?>) preview.findViewById(R.id.image_preview_gridview);
		// The first item is labelled with its photo group and the contact-position name with its
		// sequence number.
		assertEquals("局部照\n车辆接触位置关系照-1", ((TextView) grid.getChildAt(0).findViewById(R.id.acc_item_text)).getText().toString());

		click(preview, R.id.fill_photo_btn);
		AccidentFillPhotoActivity fill = next(preview, AccidentFillPhotoActivity.class);
		// Status 5 is forced before going on, so the 6 asserted below shows that the fill step set
		// it.
		server.store.find("traffic", "TrafficID", SEEDED).put("Status", "5");
		// Built after entering the fill screen and before shooting, so the supplementary photo is
		// uploaded.
		Robolectric.buildService(ImageUploadService.class).create();
		shoot(fill);
		click(fill, R.id.next_step_btn);
		waitFor(() -> ShadowToast.showedToast("查询完成！"));
		started(fill, AppsViewPagerActivity.class);
		assertEquals("6", status(SEEDED));
		waitUntil(() -> photos(SEEDED).contains(SEEDED + "_6_1.jpg 6/0"));
	}

	@Test
	public void listMyAccidentsThenOnesDetailAndPhotos() throws Exception {
		seededPhotosOnTheImageHost();
		AccidentQueryTrafficIdActivity hub = accidentHub("13800000002", "abc123");
		// An empty id lists the user's own accidents instead of looking one up.
		click(hub, R.id.submit_query_btn);
		waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
		AccidentHandlingListActivity list = next(hub, AccidentHandlingListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.police_news_list);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("审核通过", rowText(rows, 0, R.id.police_handle));
		// The click opens the detail screen carrying the row's id as trafficId.
		rows.performItemClick(null, 0, 0);

		Intent detail = started(list, AccidentHandlingShowActivity.class);
		assertEquals(SEEDED, detail.getStringExtra("trafficId"));
		AccidentHandlingShowActivity show = start(AccidentHandlingShowActivity.class, detail);
		waitFor(() -> text(show, R.id.accident_addr).equals("黄河五路与渤海七路路口"));
		assertEquals("审核通过", text(show, R.id.accident_handle_result));
		assertEquals(2, ((ListView) show.findViewById(R.id.acc_vehicle_listview)).getAdapter().getCount());

		click(show, R.id.submit_confirm_btn);
		AccidentHandlePhotoPreviewActivity photos = next(show, AccidentHandlePhotoPreviewActivity.class);
		waitForImages(photos, 2);
		// Completing from the photo preview returns to the apps pager and clears TraffId.
		click(photos, R.id.complete_submit_btn);
		started(photos, AppsViewPagerActivity.class);
		assertNull(GlobalParam.TraffId);
	}

	@Test
	public void theDetailShowsTheAccidentChosenInTheListWhileANewOneIsUnfinished() throws Exception {
		AccidentQueryTrafficIdActivity hub = accidentHub("13800000002", "abc123");
		// A new accident is created and left unfinished, so TraffId is no longer SEEDED when the
		// listed one is opened.
		AccidentMassesContactPhotoActivity contact = createAccident(hub, AccidentMassesContactPhotoActivity.class);
		click(contact, R.id.left_button);
		AccidentHandleFirstActivity first = next(contact, AccidentHandleFirstActivity.class);
		click(first, R.id.left_button);
		AccidentQueryTrafficIdActivity again = next(first, AccidentQueryTrafficIdActivity.class);
		click(again, R.id.submit_query_btn);
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		AccidentHandlingListActivity list = next(again, AccidentHandlingListActivity.class);
		((ListView) list.findViewById(R.id.police_news_list)).performItemClick(null, 0, 0);
		AccidentHandlingShowActivity show = next(list, AccidentHandlingShowActivity.class);
		// The number is filled in after the detail loads, so the wait ends when it is non-empty.
		waitFor(() -> text(show, R.id.accident_handle_num).length() > 0);
		assertEquals(SEEDED, text(show, R.id.accident_handle_num));
	}

	@Test
	public void leavingTheHubWithAnUnfinishedNewAccidentDeletesIt() throws Exception {
		AccidentQueryTrafficIdActivity hub = accidentHub("110110", "police1");
		AccidentRemotePhotoActivity remote = createAccident(hub, AccidentRemotePhotoActivity.class);
		String id = GlobalParam.TraffId;
		// Going back and forward keeps the same TraffId and address and creates no second accident
		// row for this user.
		click(remote, R.id.left_button);
		AccidentHandleFirstActivity first = next(remote, AccidentHandleFirstActivity.class);
		assertEquals("黄河五路", text(first, R.id.accident_addr));
		click(first, R.id.next_step_btn);
		remote = next(first, AccidentRemotePhotoActivity.class);
		assertEquals(id, GlobalParam.TraffId);
		assertEquals(1, server.store.where("traffic", "UserID", "9001").size());

		click(remote, R.id.left_button);
		first = next(remote, AccidentHandleFirstActivity.class);
		click(first, R.id.left_button);
		hub = next(first, AccidentQueryTrafficIdActivity.class);
		// Leaving the hub asks for confirmation; the positive button deletes the unfinished
		// accident on the server and clears TraffId.
		click(hub, R.id.left_button);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ShadowToast.showedToast("后台删除当前记录成功"));
		started(hub, AppsViewPagerActivity.class);
		assertNull(server.store.find("traffic", "TrafficID", id));
		assertNull(GlobalParam.TraffId);
	}

	@Test
	public void lookUpRefusesAWrongIdAnUnknownOneAndAnotherCitizensAccident() {
		AccidentQueryTrafficIdActivity hub = accidentHub("13800000001", "abc123");
		// "2024" is too short for an id, and the toast appears at once without any wait.
		type(hub, R.id.traffic_id, "2024");
		click(hub, R.id.submit_query_btn);
		assertEquals("请填写正确的事故编号", ShadowToast.getTextOfLatestToast());
		// This citizen does not own the seeded accident, so it is reported as unknown.
		type(hub, R.id.traffic_id, SEEDED);
		click(hub, R.id.submit_query_btn);
		waitForToast("无当前事故处理编号信息");
		// An empty id lists this citizen's accidents, and there are none.
		type(hub, R.id.traffic_id, "");
		click(hub, R.id.submit_query_btn);
		waitForToast("未查找到您处理的事故记录");

		hub = accidentHub("110110", "police1");
		type(hub, R.id.traffic_id, "20990101001");
		// Clearing toasts first keeps waitForToast from matching the identical toast shown
		// earlier.
		ShadowToast.reset();
		click(hub, R.id.submit_query_btn);
		waitForToast("无当前事故处理编号信息");
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void anAccidentRecordMissingAFieldIsNotShownAsFound() throws Exception {
		// Removing Phone from the second party row leaves the record incomplete, which both lookup
		// and the detail screen must report as not found.
		server.store.where("traffic_cars", "TrafficID", SEEDED).get(1).remove("Phone");
		AccidentQueryTrafficIdActivity hub = accidentHub("110110", "police1");
		type(hub, R.id.traffic_id, SEEDED);
		click(hub, R.id.submit_query_btn);
		waitForToast("无当前事故处理编号信息");
		assertNull(shadowOf(hub).getNextStartedActivity());
		click(hub, R.id.left_button);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		started(hub, AppsViewPagerActivity.class);

		// Reset so the detail screen's toast is not confused with the hub's.
		ShadowToast.reset();
		AccidentHandlingShowActivity show = start(AccidentHandlingShowActivity.class,
				new Intent(context(), AccidentHandlingShowActivity.class).putExtra("trafficId", SEEDED));
		waitForToast("无当前事故处理编号信息");
		assertNull(((ListView) show.findViewById(R.id.acc_vehicle_listview)).getAdapter());
	}

	/** Scrolls the list down a step at a time, as a finger does, and returns the view of its last row. */
	private static View lastRow(ListView list) {
		// Scrolls at most ten times by 100 pixels, stopping once the last row is visible; rows are
		// recycled, so with 3 rows and row 1 first visible the last row is child 1.
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(100);
			idle();
		}
		return list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition());
	}

	@Test
	public void resultRowsKeepTheirOwnKindWhenScrolledAndAnInsurerOutOfTheListShowsNone() throws Exception {
		List<JSONObject> cars = server.store.where("traffic_cars", "TrafficID", SEEDED);
		// An insurer name outside the loaded list must show as empty.
		cars.get(0).put("Bx", "渤海保险");
		// A copy of the second party becomes a third row with Transportation 3 and no CarType; its
		// view must have no plate field, so scrolling must not reuse a vehicle row for it.
		server.store.add("traffic_cars", new JSONObject(cars.get(1).toString()).put("Transportation", "3").put("CarType", ""));
		accidentHub("110110", "police1");
		ListView found = (ListView) lookUp(SEEDED).findViewById(R.id.acc_vehicle_listview);
		assertEquals("", rowText(found, 0, R.id.insurer_result));
		assertNull(lastRow(found).findViewById(R.id.plate_num));

		AccidentHandlingShowActivity show = start(AccidentHandlingShowActivity.class,
				new Intent(context(), AccidentHandlingShowActivity.class).putExtra("trafficId", SEEDED));
		ListView shown = (ListView) show.findViewById(R.id.acc_vehicle_listview);
		// The detail screen sets its adapter only after loading, hence the wait.
		waitFor(() -> shown.getAdapter() != null);
		assertNull(lastRow(shown).findViewById(R.id.plate_num));
	}

	@Test
	public void partiesNeedNameIdAndPhoneAndTheFirstPartysResponsibilityRulesTheOthers() {
		accidentHub("110110", "police1");
		GlobalParam.TraffId = SEEDED;
		AccidentHandleSecondActivity second = start(AccidentHandleSecondActivity.class);
		idle();
		// With nothing filled in, the missing name is reported first and a general 请确认信息是否正确且完整
		// toast follows.
		click(second, R.id.next_step_btn);
		assertTrue(ShadowToast.showedToast("请填写事故驾驶人或行人姓名"));
		assertEquals("请确认信息是否正确且完整", ShadowToast.getTextOfLatestToast());
		// "3716张" is refused as an ID number.
		party(second, 0, "张三", "3716张", "13800000002");
		click(second, R.id.next_step_btn);
		assertTrue(ShadowToast.showedToast("请正确填写事故驾驶人或行人身份证号"));

		ListView parties = (ListView) second.findViewById(R.id.acc_handle_listview);
		type(parties.getChildAt(0), R.id.driving_id, "371602198001010011");
		// Other tests type plates without a province character; this full plate is refused.
		type(parties.getChildAt(0), R.id.plate_num, "京A12345");
		click(second, R.id.next_step_btn);
		assertTrue(ShadowToast.showedToast("请正确填写事故机动车号牌号码"));
		((Spinner) parties.getChildAt(0).findViewById(R.id.resp_identify_spinner)).setSelection(2);
		// Spinner position 2 gives 全责; adding a pedestrian then makes that party 无责 and narrows
		// the first party's spinner to one choice.
		idle();
		assertEquals("全责", GlobalParam.AccVehicleList.get(0).getResp());
		addParty(second, 2);
		assertEquals("无责", GlobalParam.AccVehicleList.get(1).getResp());
		assertEquals(1, ((Spinner) parties.getChildAt(0).findViewById(R.id.resp_identify_spinner)).getAdapter().getCount());
		// Two deletions remove both parties, and going on with none is refused.
		click(second, R.id.del_item_btn);
		click(second, R.id.del_item_btn);
		click(second, R.id.next_step_btn);
		assertEquals("无涉事车辆或行人！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void partiesAreAddedDeletedAndSubmittedWhileNoInsurerIsLoaded() throws Exception {
		// No accidentHub call here, so no insurers are loaded; status New marks the accident as
		// one being created.
		GlobalParam.TraffId = SEEDED;
		GlobalParam.TrafficStatus = "New";
		AccidentHandleSecondActivity second = start(AccidentHandleSecondActivity.class);
		addParty(second, 0);
		ListView parties = (ListView) second.findViewById(R.id.acc_handle_listview);
		// The plate field of the first row is touched just before that row is deleted.
		parties.getChildAt(0).findViewById(R.id.plate_num).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		click(second, R.id.del_item_btn);
		// A pedestrian and then a motor vehicle are added, so row 0 is the pedestrian and row 1
		// the car.
		addParty(second, 2);
		addParty(second, 0);
		party(second, 0, "孙晓梅", "371602199104040044", "13900000009");
		party(second, 1, "张三", "371602198001010011", "13800000002");
		type(parties.getChildAt(1), R.id.plate_num, "B5678");
		click(second, R.id.next_step_btn);
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		ListView rows = (ListView) next(second, AccidentResultSubmitActivity.class).findViewById(R.id.acc_vehicle_listview);
		// With no insurers loaded, the car's insurer is empty both on screen and in the stored Bx.
		assertEquals("", rowText(rows, 1, R.id.insurer_result));
		assertEquals("1|鲁MB5678||张三|-1|-1", car(server.store.where("traffic_cars", "TrafficID", SEEDED).get(1)));
	}

	@Test
	public void policeEditThePartiesOfAPoliceAccidentByLongPressAndAPedestriansResponsibilityIsLookedUp() throws Exception {
		// FromType 3 makes the seeded accident's rows enabled for long-press.
		server.store.find("traffic", "TrafficID", SEEDED).put("FromType", "3");
		accidentHub("110110", "police1");
		AccidentResultSubmitActivity result = lookUp(SEEDED);
		waitForStatus(SEEDED, "6");
		ListView rows = (ListView) result.findViewById(R.id.acc_vehicle_listview);
		assertTrue(rows.getAdapter().isEnabled(0));
		// The listener is called directly; the long-press sets status 7 and opens the parties
		// screen with modify 1.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
		assertEquals("7", status(SEEDED));

		Intent edit = started(result, AccidentHandleSecondActivity.class);
		assertEquals(1, edit.getIntExtra("modify", 0));
		AccidentHandleSecondActivity second = start(AccidentHandleSecondActivity.class, edit);
		assertEquals("提交修改", text(second, R.id.next_step_btn));
		idle();
		// The second party is deleted and a pedestrian added in its place, stored as
		// Transportation 3 with an empty CarType.
		click(second, R.id.del_item_btn);
		addParty(second, 2);
		party(second, 1, "孙晓梅", "371602199104040044", "13900000009");
		click(second, R.id.next_step_btn);
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		next(second, AccidentResultSubmitActivity.class);
		List<JSONObject> cars = server.store.where("traffic_cars", "TrafficID", SEEDED);
		assertEquals(2, cars.size());
		assertEquals("3||13900000009|2", String.join("|", cars.get(1).getString("Transportation"),
				cars.get(1).getString("CarType"), cars.get(1).getString("Phone"), cars.get(1).getString("Status")));

		// 行人无号牌种类，查询结果仍显示其责任
		ListView found = (ListView) lookUp(SEEDED).findViewById(R.id.acc_vehicle_listview);
		assertEquals("次责", rowText(found, 1, R.id.resp_identify));
		// The pedestrian's plate type in GlobalParam is 0 rather than null.
		assertEquals(0, GlobalParam.AccVehicleList.get(1).getPlateType().intValue());
		AccidentHandlingShowActivity show = start(AccidentHandlingShowActivity.class,
				new Intent(context(), AccidentHandlingShowActivity.class).putExtra("trafficId", SEEDED));
		// The detail screen loads asynchronously, so its adapter is awaited before reading row 1.
		waitFor(() -> ((ListView) show.findViewById(R.id.acc_vehicle_listview)).getAdapter() != null);
		assertEquals("次责", rowText((ListView) show.findViewById(R.id.acc_vehicle_listview), 1, R.id.resp_identify));
	}
}
