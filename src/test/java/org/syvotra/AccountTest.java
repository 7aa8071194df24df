/*
 * Drives the account screens end to end through Robolectric against the local server that AppTest
 * starts for each test: welcome, registration, login, forgotten password and password change. Each
 * test types into fields by view id, clicks, then waits for a toast, because server replies arrive
 * on other threads; checks the app makes before sending anything are read from the latest toast at
 * once. requestCode reads the SMS code a screen asked for back from the server's "codes" table. A
 * login writes the user's profile into the "user_info" preferences, which prefs reads so tests can
 * check what was kept or cleared.
 */
package org.syvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	@Test
	public void launcherShowsWelcomeWhoseButtonsOpenLoginAndRegister() {
		// The launcher intent must name WelcomeActivity. The same intent then starts a fresh
		// welcome screen for each button, because started() takes the intent the first click
		// queued and checks it.
		Intent launch = context().getPackageManager().getLaunchIntentForPackage("org.syvotra");
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		WelcomeActivity welcome = start(WelcomeActivity.class, launch);
		click(welcome, R.id.login_pre_login_btn);
		started(welcome, LoginActivity.class);
		welcome = start(WelcomeActivity.class, launch);
		click(welcome, R.id.login_pre_register_btn);
		started(welcome, RegisterActivity.class);
	}

	/**
	 * Waits for the toast confirming the message was sent before looking up the code, so the store
	 * is read only after the request reached the server. Any screen that uses the same user field
	 * and code button ids works, as the register and forgot-password screens do.
	 */
	private String requestCode(android.app.Activity screen, String tel) throws Exception {
		type(screen, R.id.edit_txtUser, tel);
		click(screen, R.id.btn_yanzhengma);
		waitForToast("请注意查收信息");
		return server.store.find("codes", "Tel", tel).getString("Code");
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		String code = requestCode(register, "13900000077");
		type(register, R.id.edit_yanzhengma, code);
		type(register, R.id.edit_txtPwd, "pass99");
		type(register, R.id.edit_txtPwdTwo, "pass99");
		click(register, R.id.btn_register);
		waitForToast("注册成功，请登录");
		started(register, LoginActivity.class);

		login("13900000077", "pass99");
		// A freshly registered account comes back with auth "1", while the seeded account checked
		// in the profile test has "2".
		assertEquals("1", prefs().getString("auth", ""));
	}

	@Test
	public void registerRefusesWrongCodeTakenNumberAndEmptyField() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		// With every field empty, the first check fails on the phone number and nothing is sent,
		// so the toast is already there to read.
		click(register, R.id.btn_register);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

		String code = requestCode(register, "13800000001");
		// Picks a code that differs from the real one whatever it is: if the server made 000000
		// this types 111111, otherwise 000000. The mismatch toast is read at once, with no wait
		// for the server.
		type(register, R.id.edit_yanzhengma, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.edit_txtPwd, "pass99");
		type(register, R.id.edit_txtPwdTwo, "pass99");
		click(register, R.id.btn_register);
		assertEquals("验证码跟手机不匹配请重新验证", ShadowToast.getTextOfLatestToast());

		// With the right code the request reaches the server, which refuses it because that number
		// already belongs to a seeded account used by the login tests.
		type(register, R.id.edit_yanzhengma, code);
		click(register, R.id.btn_register);
		waitForToast("该号码以注册，请重新输入");
	}

	@Test
	public void loginSavesTheProfileAndOpensTheHub() {
		login("13800000002", "abc123");
		SharedPreferences p = prefs();
		assertEquals("1002", p.getString("userID", ""));
		assertEquals("2", p.getString("auth", ""));
		assertEquals("371602198001010011", p.getString("usrIdNum", ""));
		assertEquals("张三", p.getString("realName", ""));
	}

	@Test
	public void aSecondLoginKeepsNoneOfTheFirstUsersLicence() {
		login("13800000002", "abc123");
		login("110110", "police1");
		// The first user's licence keys must be removed, not just left in place, because the
		// second user has none to overwrite them; the name shows the second profile was written.
		assertFalse(prefs().contains("usrIdNum"));
		assertFalse(prefs().contains("usrFileNum"));
		assertEquals("王警官", prefs().getString("realName", ""));
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyField() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_login_btn);
		assertEquals("请输入手机号/密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_user_edit, "13800000001");
		type(login, R.id.login_passwd_edit, "wrong1");
		click(login, R.id.login_login_btn);
		waitForToast("登录失败");
		// A failed login empties the password field and writes nothing to the preferences.
		assertEquals("", text(login, R.id.login_passwd_edit));
		assertTrue(prefs().getAll().isEmpty());
	}

	@Test
	public void forgotPasswordFromLoginSetsANewOne() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forget_passwd);
		Intent forget = shadowOf(login).getNextStartedActivity();
		// The forget button's intent is resolved through the package manager rather than read from
		// its component, so an implicit intent passes too. It is then used unchanged to start the
		// screen.
		ResolveInfo target = context().getPackageManager().resolveActivity(forget, 0);
		assertEquals(Forget_Passwd_Activity.class.getName(), target.activityInfo.name);

		Forget_Passwd_Activity screen = start(Forget_Passwd_Activity.class, forget);
		String code = requestCode(screen, "13800000001");
		type(screen, R.id.edit_yanzhengma, code);
		type(screen, R.id.edit_txtPwd, "newpw8");
		type(screen, R.id.edit_txtPwdTwo, "newpw8");
		click(screen, R.id.btn_register);
		waitForToast("修改成功，请登录");
		started(screen, LoginActivity.class);
		login("13800000001", "newpw8");
	}

	@Test
	public void changePasswordFromPersonalCenter() {
		android.app.Activity hub = login("13800000001", "abc123");
		SettingActivity setting = start(SettingActivity.class, openFromMore(hub, "个人中心"));
		click(setting, R.id.modify_pwd_btn);
		ChangePasswordActivity change = next(setting, ChangePasswordActivity.class);
		// The change screen arrives with the logged-in number already in its user field.
		assertEquals("13800000001", text(change, R.id.edit_txtUser));

		type(change, R.id.old_pwd, "wrong1");
		type(change, R.id.edit_txtPwd, "abc456");
		type(change, R.id.edit_txtPwdTwo, "abc456");
		click(change, R.id.btn_change_pwd);
		// The wrong old password gets past the form and is refused by the server, hence the wait.
		waitForToast("旧密码錯誤");

		type(change, R.id.old_pwd, "abc123");
		click(change, R.id.btn_change_pwd);
		waitForToast("修改成功，請重新登錄");
		// A successful change clears every stored preference and sends the user back to the
		// welcome screen, and only the new password then logs in.
		assertTrue(prefs().getAll().isEmpty());
		started(change, WelcomeActivity.class);
		login("13800000001", "abc456");
	}

	@Test
	public void aPasswordWithASpaceSlashOrHashIsCheckedChangedAndLogsIn() throws Exception {
		// Writes a stored password with a space and a slash straight into the users table, and the
		// new password holds a hash and a space. The old-password check and the change must both
		// carry these characters intact for the login at the end to succeed. The screen takes the
		// number from its "phone_number" extra, so no login is needed first.
		server.store.find("users", "UserName", "13800000001").put("UserPwd", "ab c/123");
		ChangePasswordActivity change = start(ChangePasswordActivity.class,
				new Intent(context(), ChangePasswordActivity.class).putExtra("phone_number", "13800000001"));
		type(change, R.id.old_pwd, "ab c/123");
		type(change, R.id.edit_txtPwd, "ab#c 456");
		type(change, R.id.edit_txtPwdTwo, "ab#c 456");
		click(change, R.id.btn_change_pwd);
		waitForToast("修改成功，請重新登錄");
		started(change, WelcomeActivity.class);
		login("13800000001", "ab#c 456");
	}

	static SharedPreferences prefs() {
		// Opens the same "user_info" file the app writes its profile to.
		return context().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}
}
