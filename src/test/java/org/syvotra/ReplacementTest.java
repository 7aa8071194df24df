/*
 * Drives the three replacement flows (driving licence, vehicle licence and plate) from the
 * logged-in hub through their form and photo screens, then checks what the server stored. The
 * helpers chain together: a hub screen is opened, a form is filled and submitted, each photo step
 * is shot in order, and the stored application is read back with its photo bytes. The other tests
 * cover a lookup that finds nothing, going back from a photo screen, a busy camera, and uploads
 * the server turns down. Reading the result back assumes the test's application is the first one
 * stored, with ID "1".
 */
package org.syvotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import carrun.CarRunServer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.syvotra.ui.AppsViewPagerActivity;

/** 补牌补证: a driving licence, a vehicle licence or a plate replaced; photos through the camera stand-in. */
@Config(shadows = PoliceTest.ShootingCamera.class)
public class ReplacementTest extends AppTest {

	/**
	 * Logs in again on each call and starts the hub with the intent that the more-menu entry
	 * yields, so every test or helper call gets a fresh hub.
	 */
	private static FillPermitPlateActivity replacements() {
		Activity hub = login("13800000002", "abc123");
		return start(FillPermitPlateActivity.class, openFromMore(hub, "补牌补证"));
	}

	/** Fills the vehicle form that the hub's button opens and submits it. */
	private static FillPlateVehLicActivity vehicleForm(int button, String vin) {
		// Both vehicle flows share FillPlateVehLicActivity. The button chosen decides the form's
		// title and which photo screen follows. The returned form has already been submitted, so
		// callers either take the next screen with after() or wait for a toast.
		FillPermitPlateActivity fill = replacements();
		click(fill, button);
		FillPlateVehLicActivity form = next(fill, FillPlateVehLicActivity.class);
		// Only "12345" is typed here, yet the vehicle licence test expects the store to hold
		// "鲁M12345", so the prefix is added by the app.
		type(form, R.id.plate_num, "12345");
		type(form, R.id.vehicle_identify, vin);
		type(form, R.id.zip_code, "256600");
		type(form, R.id.details_addr, "滨州市黄河五路1号");
		click(form, R.id.submit_confirm_btn);
		return form;
	}

	/** Each photo taken (the camera stand-in hands the screen's picture callback a JPEG), then the next step. */
	private static void shoot(Activity a, String... titles) {
		for (String title : titles) {
			// The title is checked before each shot, which proves the steps come in exactly the
			// order given.
			assertEquals(title, text(a, R.id.title));
			click(a, R.id.take_photo_btn);
			// The label change shows that the picture callback reached the screen; with BusyCamera
			// the label stays "拍照".
			assertEquals("重拍", text(a, R.id.take_photo_btn));
			// On the last title this click finishes the flow and submits the application, which is
			// why callers then wait for AppsViewPagerActivity.
			click(a, R.id.next_photo_btn);
		}
	}

	/** The application stored, with each photo under its code and its bytes on the image host. */
	private JSONObject stored(String kind, String... codes) throws Exception {
		JSONObject appl = server.store.find("replacements", "ID", "1");
		assertEquals(kind, appl.getString("Kind"));
		JSONObject photos = appl.getJSONObject("Photos");
		// Comparing the counts exactly rules out photos stored under codes that were not asked
		// for.
		assertEquals(codes.length, photos.length());
		// Each Photos entry is a key into server.files, and the bytes stored there must match the
		// JPEG the camera handed over.
		for (String code : codes)
			assertArrayEquals(PoliceTest.JPEG, server.files.get(photos.getString(code)));
		return appl;
	}

	@Test
	public void replaceADrivingLicence() throws Exception {
		FillPermitPlateActivity fill = replacements();
		click(fill, R.id.fill_driving_license_btn);
		FillDrivingLicenseActivity form = next(fill, FillDrivingLicenseActivity.class);
		// The licence number comes prefilled for this account, and the same value must later be
		// stored as Dabh.
		assertEquals("371600123456", text(form, R.id.driver_license_six));
		type(form, R.id.zip_code, "256600");
		type(form, R.id.details_addr, "滨州市黄河五路1号");
		click(form, R.id.submit_confirm_btn);
		FillDrivingLicPhotoActivity photo = after(form, FillDrivingLicPhotoActivity.class);
		// Pressing next before any photo is taken only shows a toast and does not advance, so
		// shoot still starts on the first title.
		click(photo, R.id.next_photo_btn);
		assertEquals("请对身份证正面拍照", ShadowToast.getTextOfLatestToast());
		shoot(photo, "身份证正面照", "身份证反面照");
		after(photo, AppsViewPagerActivity.class);
		JSONObject appl = stored("drv", "11", "12");
		assertEquals("371602198001010011", appl.getString("Sfzmhm"));
		assertEquals("371600123456", appl.getString("Dabh"));
		assertEquals("张三", appl.getString("Sqr"));
	}

	@Test
	public void replaceAVehicleLicence() throws Exception {
		// The full 17-character VIN is used here, while the plate test types a 15-character one
		// that must be stored unchanged as Clsbdh.
		FillPlateVehLicActivity form = vehicleForm(R.id.fill_vehicle_license_btn, "LSVAB2180E2654321");
		assertEquals("行驶证补办", text(form, R.id.title));
		FillVehLicPhotoActivity photo = after(form, FillVehLicPhotoActivity.class);
		shoot(photo, "身份证正面照", "身份证反面照", "车辆照(照片可见车牌)");
		after(photo, AppsViewPagerActivity.class);
		JSONObject appl = stored("veh", "01", "02", "03");
		assertEquals("鲁M12345", appl.getString("Hphm"));
		assertEquals("02", appl.getString("Hpzl"));
	}

	@Test
	public void replaceAPlate() throws Exception {
		FillPlateVehLicActivity form = vehicleForm(R.id.fill_plate_btn, "VAB2180E2654321");
		assertEquals("号牌补办", text(form, R.id.title));
		FillPlatePhotoActivity photo = after(form, FillPlatePhotoActivity.class);
		shoot(photo, "身份证正面照", "身份证反面照");
		after(photo, AppsViewPagerActivity.class);
		assertEquals("VAB2180E2654321", stored("veh", "11", "12").getString("Clsbdh"));
	}

	@Test
	public void anUnknownLicenceOrVehicleGetsTheFormsMessage() throws Exception {
		FillPermitPlateActivity fill = replacements();
		click(fill, R.id.fill_driving_license_btn);
		FillDrivingLicenseActivity form = next(fill, FillDrivingLicenseActivity.class);
		// Overwriting the prefilled number with one the server does not know makes submit show the
		// message instead of opening the photo screen.
		type(form, R.id.driver_license_six, "371600000000");
		type(form, R.id.zip_code, "256600");
		type(form, R.id.details_addr, "滨州市黄河五路1号");
		click(form, R.id.submit_confirm_btn);
		waitForToast("无当前驾驶证相关信息\n请确认信息是否填写正确");

		// Each vehicleForm call logs in again and opens its own hub, so the three failed lookups
		// do not share any screen.
		vehicleForm(R.id.fill_vehicle_license_btn, "LSVAB2180E2000000");
		waitForToast("无当前行驶证相关信息\n请确认信息是否填写正确");
		Activity plate = vehicleForm(R.id.fill_plate_btn, "LSVAB2180E2000000");
		waitForToast("无当前号牌相关信息\n请确认信息是否填写正确");
		// Nothing was started from the plate form, and nothing is stored under ID "1", so none of
		// the three failed lookups created an application.
		assertNull(shadowOf(plate).getNextStartedActivity());
		assertNull(server.store.find("replacements", "ID", "1"));
	}

	@Test
	public void backFromThePhotosReturnsToTheSameVehicleForm() throws Exception {
		FillPlatePhotoActivity plate = after(vehicleForm(R.id.fill_plate_btn, "VAB2180E2654321"), FillPlatePhotoActivity.class);
		// Both the left button and the hardware back key must start a form with the same title, so
		// the photo screen keeps track of which flow it belongs to.
		click(plate, R.id.left_button);
		assertEquals("号牌补办", text(next(plate, FillPlateVehLicActivity.class), R.id.title));
		// onKeyDown is called directly; the next() that follows takes the activity started by this
		// key, because the left button's start was already taken.
		plate.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("号牌补办", text(next(plate, FillPlateVehLicActivity.class), R.id.title));

		FillVehLicPhotoActivity veh = after(vehicleForm(R.id.fill_vehicle_license_btn, "VAB2180E2654321"), FillVehLicPhotoActivity.class);
		click(veh, R.id.left_button);
		assertEquals("行驶证补办", text(next(veh, FillPlateVehLicActivity.class), R.id.title));
		veh.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("行驶证补办", text(next(veh, FillPlateVehLicActivity.class), R.id.title));
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void withTheCameraBusyTheShutterTakesNothing() {
		// Each photo screen is started bare, with no form behind it. Under BusyCamera the shutter
		// leaves the label at "拍照", meaning no picture arrived.
		for (Class<? extends Activity> screen : Arrays.asList(FillDrivingLicPhotoActivity.class,
				FillVehLicPhotoActivity.class, FillPlatePhotoActivity.class)) {
			Activity photo = start(screen);
			click(photo, R.id.take_photo_btn);
			assertEquals("拍照", text(photo, R.id.take_photo_btn));
		}
	}

	/** The server turns down every photo of those codes. */
	private void refuse(String... codes) {
		// The existing upload handler is kept so that codes not listed are answered as before.
		// This must run before any photo is uploaded.
		CarRunServer.Call upload = server.call("UpPicBySyvotra");
		server.on("UpPicBySyvotra", r -> Arrays.asList(codes).contains(r.json().optString("Tplb")) ? CarRunServer.value("0") : upload.answer(r));
	}

	/** Waits for the screen to have the answers to one 完成: the photos taken and the one turned down. */
	private static void answered(Activity a, int taken) {
		// The test waits until both the failure toast has shown and the screen's log tag (its
		// class's canonical name) holds exactly the given number of success lines.
		waitFor(() -> ShadowToast.showedToast("身份证照片上传失败") && ShadowLog.getLogsForTag(a.getClass().getCanonicalName())
				.stream().filter(l -> l.msg.startsWith("Upload image successfully")).count() == taken);
		// Clearing here makes the second round count only its own toast and logs; otherwise it
		// would pass at once on the first round's leftovers.
		ShadowToast.reset();
		ShadowLog.clear();
	}

	/** 完成 pressed twice while the server turns down one photo: each application waits for all its photos. */
	private static void finishTwice(Activity photo, int taken) {
		// The first wait covers the finish pressed by shoot's last click. The second round again
		// expects every accepted photo to be uploaded, so a retry resends them all, not just the
		// refused one.
		answered(photo, taken);
		click(photo, R.id.next_photo_btn);
		answered(photo, taken);
		assertNull(shadowOf(photo).getNextStartedActivity());
	}

	@Test
	public void finishingAgainAfterARefusedPhotoWaitsForEveryPhoto() throws Exception {
		// "03" is refused in the three-photo vehicle flow, leaving 2 accepted. "12" is refused in
		// the two-photo plate and driving flows, leaving 1 accepted.
		refuse("03", "12");
		FillVehLicPhotoActivity veh = after(vehicleForm(R.id.fill_vehicle_license_btn, "LSVAB2180E2654321"), FillVehLicPhotoActivity.class);
		shoot(veh, "身份证正面照", "身份证反面照", "车辆照(照片可见车牌)");
		finishTwice(veh, 2);

		FillPlatePhotoActivity plate = after(vehicleForm(R.id.fill_plate_btn, "VAB2180E2654321"), FillPlatePhotoActivity.class);
		shoot(plate, "身份证正面照", "身份证反面照");
		finishTwice(plate, 1);

		FillPermitPlateActivity fill = replacements();
		click(fill, R.id.fill_driving_license_btn);
		FillDrivingLicenseActivity form = next(fill, FillDrivingLicenseActivity.class);
		type(form, R.id.zip_code, "256600");
		type(form, R.id.details_addr, "滨州市黄河五路1号");
		click(form, R.id.submit_confirm_btn);
		FillDrivingLicPhotoActivity drv = after(form, FillDrivingLicPhotoActivity.class);
		shoot(drv, "身份证正面照", "身份证反面照");
		finishTwice(drv, 1);
	}
}
