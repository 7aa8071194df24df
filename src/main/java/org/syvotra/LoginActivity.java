/*
 * Collects a phone number and password, checks them locally, sends them to the login service with
 * a GET request, and on success stores the returned user fields in the "user_info" preferences
 * before opening AppsViewPagerActivity. onClick validates the input, shows the progress dialog pd
 * and calls httpGetMethod. The request callback either rejects the login or hands the raw JSON to
 * parseUserInfo. Each completion path posts an empty message to handler, which dismisses pd, so pd
 * must be shown before any request starts. The return button and the back key both go to
 * WelcomeActivity and finish this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Calendar;

import org.json.JSONObject;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.MyValidateHelp;

/**
 * Implements OnClickListener so that the login and return buttons both route into onClick, which
 * tells them apart by view id.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private Button btnLogin = null;
	private Button btnReturn = null;

	private EditText txtTel = null;
	private EditText txtPwd = null;

	/**
	 * Opened in onCreate and written only by parseUserInfo, which runs once the request succeeds.
	 */
	private SharedPreferences UserInfoSharedPrefs = null;
	private long exitTime = 0;
	private boolean isExit = false;
	private boolean hasTask = false;
	private Button forget_passwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_denglu);
		// fillControl binds the two input fields and registers this activity as the listener for
		// the login and return buttons.
		this.fillControl();
		UserInfoSharedPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
		forget_passwd = (Button) findViewById(R.id.forget_passwd);
		forget_passwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses an implicit intent by action string, so the target is whichever activity
				// declares that action; if none does, startActivity throws
				// ActivityNotFoundException.
				Intent intent = new Intent("org.syvotra.forgetpasswd");
				startActivity(intent);
			}
		});
	}

	private void fillControl() {
		this.txtTel = (EditText) findViewById(R.id.login_user_edit);
		// Numeric input type gives a number keypad for the phone field.
		this.txtTel.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.txtPwd = (EditText) findViewById(R.id.login_passwd_edit);
		this.btnLogin = (Button) findViewById(R.id.login_login_btn);
		this.btnLogin.setOnClickListener(this);
		this.btnReturn = (Button) findViewById(R.id.login_reback_btn);
		this.btnReturn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login_btn:
			// Both fields must be non-empty; otherwise a toast asks for phone number and password
			// and no request is sent.
			if (txtTel.getText().length() != 0
					&& txtPwd.getText().length() != 0) {

				String userName = txtTel.getText().toString().trim();

				// Only the exact trimmed values "110" and "110110" skip the mobile-number check;
				// isMobileNO below receives the untrimmed text.
				if (userName.equals("110") || userName.equals("110110")) {
					// 校验是否为110用户
				} else {
					MyValidateHelp myValidateHelp = new MyValidateHelp();
					if (!myValidateHelp.isMobileNO(txtTel.getText().toString())) {
						Toast.makeText(LoginActivity.this, "请输入正确手机号",
								Toast.LENGTH_SHORT).show();
						// Leaves the switch before pd is shown, so no dialog appears and no
						// request is sent.
						break;
					}
				}

				// Shown before the request so that handler's dismiss always has a dialog to close.
				pd = ProgressDialog
						.show(LoginActivity.this, "登录中", "登录中，请稍后……");
				httpGetMethod();

			} else {
				Toast.makeText(LoginActivity.this, "请输入手机号/密码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.login_reback_btn:
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Http请求
	 */
	private void httpGetMethod() {
		HttpUtils http = new HttpUtils();
		String name = txtTel.getText().toString();
		String pwd = txtPwd.getText().toString();
		// The phone text goes into the path as typed, while only the password is URI-encoded.
		http.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10:9000/CarRun.svc/Login/" + name + "/" + Uri.encode(pwd),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(LoginActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						handler.sendEmptyMessage(0);

						// A UserID of "0" means the login failed: the password field is cleared
						// and the screen stays. Any other UserID counts as success.
						if (JSONUtils.GetValueByColum(responseInfo.result,
								"UserID").equals("0")) {
							Toast.makeText(LoginActivity.this, "登录失败",
									Toast.LENGTH_SHORT).show();
							txtPwd.setText("");
						} else {
							parseUserInfo(responseInfo.result);
						}
					}

				});
	}

	/**
	 * 将用户信息存储在本地
	 * 
	 * @param postResult
	 */
	private void parseUserInfo(String postResult) {

		try {
			// Any missing key makes getString throw. Each edit()/commit() pair is its own write,
			// so keys committed before a failure stay saved.
			JSONObject UserInfoJsonObj = new JSONObject(postResult);
			String userType = UserInfoJsonObj.getString("UserType");
			UserInfoSharedPrefs.edit()
					.putString("usr", UserInfoJsonObj.getString("UserName"))
					.commit();
			// The saved password is taken from the input field, not from the response.
			UserInfoSharedPrefs.edit().putString("pwd",
					txtPwd.getText().toString()).commit();
			UserInfoSharedPrefs.edit()
					.putString("userID", UserInfoJsonObj.getString("UserID"))
					.commit();
			UserInfoSharedPrefs.edit()
					.putString("auth", UserInfoJsonObj.getString("UserType"))
					.commit();

			// Clears the three optional keys first, so values from an earlier login don't survive
			// when this response gives them as "null".
			UserInfoSharedPrefs.edit().remove("usrIdNum").remove("usrFileNum")
					.remove("realName").commit();
			String IDNO = UserInfoJsonObj.getString("IDNO");
			// A value whose text is "null" is treated as absent and not stored.
			if (!IDNO.equals("null")) {
				UserInfoSharedPrefs.edit().putString("usrIdNum", IDNO).commit();
			}

			String PaperNo = UserInfoJsonObj.getString("PaperNo");
			if (!PaperNo.equals("null")) {
				UserInfoSharedPrefs.edit().putString("usrFileNum", PaperNo)
						.commit();
			}

			String RealName = UserInfoJsonObj.getString("RealName");
			// A RealName is stored only if it isn't "null" and its length isn't exactly 11. For
			// example, an 11-character value is skipped, while a 4-character one is saved.
			if (!RealName.equals("null") && RealName.length() != 11) {
				UserInfoSharedPrefs.edit()
						.putString("realName", RealName).commit();
			}

			// Read for every user type, so a missing WeiXinNO key aborts the whole save even when
			// it wouldn't be stored.
			String WeiXinNO = UserInfoJsonObj.getString("WeiXinNO");

			// 用户类型为3时保存微信号
			if (userType.equals("3")) {
				// weixinNo isn't cleared at the remove step above, so for other user types a value
				// saved by an earlier login remains.
				UserInfoSharedPrefs.edit().putString("weixinNo", WeiXinNO)
						.commit();
			}

			UserInfoSharedPrefs
					.edit()
					.putString("userStatus",
							UserInfoJsonObj.getString("UserStatus")).commit();

			// onSuccess has already dismissed pd; this message dismisses it a second time before
			// the screen switches.
			handler.sendEmptyMessage(0);
			// 登录成功后跳转
			Intent intent = new Intent(this, AppsViewPagerActivity.class);
			startActivity(intent);
			finish();

		} catch (Exception e) {
			// A parse failure is only printed, so the user stays on the login screen with no
			// message shown.
			e.printStackTrace();
		}

	}

	/**
	 * 获取当前的日期
	 * 
	 * @return
	 */
	private String getCurrentdate() {
		Calendar calen = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. Fields are not zero-padded, so the fifth of
		// March gives month "3" and day "5".
		String strData = String.valueOf(calen.get(Calendar.YEAR)) + "."
				+ String.valueOf(calen.get(Calendar.MONTH) + 1) + "."
				+ String.valueOf(calen.get(Calendar.DAY_OF_MONTH));
		return strData;
	}

	/**
	 * Created as a field on the main thread, so it runs on the main looper. Every message
	 * dismisses pd, whatever its what value.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
		}
	};

	private ProgressDialog pd;

	/**
	 * 检测按键事件
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		}
		// Returns false for every key, including back, after this activity has already been
		// finished.
		return false;
	}

	/**
	 * 提示用户选择退出
	 * 
	 * @param context
	 * @param msg
	 */
	public void showExitDialog(Context context, String msg) {
		// Confirming finishes this activity and ends the process with System.exit(0); cancelling
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LoginActivity.this.finish();
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
