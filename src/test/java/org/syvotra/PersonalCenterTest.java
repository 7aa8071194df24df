/*
 * Tests the settings screen: binding and unbinding a driving licence, feedback, the version check
 * with its download, logout, and the plain HTTP helper. Results are checked through toasts, the
 * account preferences from AccountTest.prefs(), the test server's store and the install intent.
 */
package org.syvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.syvotra.utils.HttpUtilsHelp;

public class PersonalCenterTest extends AppTest {

	@Test
	public void bindThenUnbindADrivingLicence() {
		login("13800000001", "abc123");
		SettingActivity setting = start(SettingActivity.class);
		// This ID number does not match the licence number, so nothing is bound.
		type(setting, R.id.id_card_num, "371602199002020099");
		type(setting, R.id.driving_license, "371600654321");
		click(setting, R.id.bind_btn);
		waitForToast("无当前驾驶证相关信息\n请确认信息是否填写正确");

		// Only the ID number changes. The pair now matches, so auth becomes 2, the holder's real
		// name is saved and the button turns into unbind.
		type(setting, R.id.id_card_num, "371602199002020022");
		click(setting, R.id.bind_btn);
		waitForToast("绑定成功");
		assertEquals("2", AccountTest.prefs().getString("auth", ""));
		assertEquals("李四", AccountTest.prefs().getString("realName", ""));
		assertEquals("解绑", text(setting, R.id.bind_btn));

		click(setting, R.id.bind_btn);
		// Unbinding asks for confirmation. The positive button drops auth back to 1 and clears the
		// saved ID number.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitForToast("解绑成功");
		assertEquals("1", AccountTest.prefs().getString("auth", ""));
		assertEquals("", AccountTest.prefs().getString("usrIdNum", ""));
	}

	@Test
	public void feedbackIsStoredOnceAndARepeatIsRefused() throws Exception {
		login("13800000002", "abc123");
		SettingActivity setting = start(SettingActivity.class);
		click(setting, R.id.submit_btn);
		waitForToast("请输入内容");
		type(setting, R.id.feedback_content, "路口信号灯不亮");
		click(setting, R.id.submit_btn);
		waitForToast("提交成功，我们尽快处理");
		// The feedback is stored under UserID 1002, the account logged in above.
		assertEquals("路口信号灯不亮", server.store.find("feedback", "UserID", "1002").getString("Msg"));
		// Sending the same text a second time is refused.
		type(setting, R.id.feedback_content, "路口信号灯不亮");
		click(setting, R.id.submit_btn);
		waitForToast("请勿提交类似的内容");
	}

	@Test
	public void newerServerVersionOffersTheUpdateAndDownloadsIt() {
		SettingActivity setting = start(SettingActivity.class);
		click(setting, R.id.update_version_btn);
		waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		// Accepting the offer downloads the package and starts a view intent with the APK type,
		// whose data path must be a non-empty file.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
		Intent install = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void sameVersionSaysItIsTheLatest() throws Exception {
		// A server version of 30 counts as the app's own, so no update is offered.
		server.store.data.put("version", 30);
		SettingActivity setting = start(SettingActivity.class);
		click(setting, R.id.update_version_btn);
		waitForToast("已是最新版本");
	}

	@Test
	public void theHttpHelperReturnsTheServersAnswer() throws Exception {
		HttpUtilsHelp help = new HttpUtilsHelp();
		// Get and Post both return the response body as the raw string.
		assertEquals("{\"value\":31}", help.Get("http://203.0.113.10:9000/CarRun.svc/GetVersionNo"));
		assertEquals("{\"Code\":\"200\"}", help.Post("http://203.0.113.10:9000/CarRun.svc/Feedback",
				new JSONObject().put("UserID", "1002").put("Msg", "路口信号灯不亮")));
	}

	@Test
	public void logoutClearsTheProfileAndShowsWelcome() {
		login("13800000002", "abc123");
		SettingActivity setting = start(SettingActivity.class);
		click(setting, R.id.cancel_login_btn);
		// Logout empties every stored preference before the welcome screen starts.
		assertTrue(AccountTest.prefs().getAll().isEmpty());
		started(setting, WelcomeActivity.class);
	}
}
