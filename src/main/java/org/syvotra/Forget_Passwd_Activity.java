/*
 * Lets a user reset a forgotten password by phone number, reusing the registration layout with
 * relabelled fields. Requesting a code sends the number to the server, stores the returned code
 * and number in static fields, and starts a one-second Timer. The Timer's ticks are posted to the
 * main-thread Handler, which shows a countdown and marks the code as verified. Submitting
 * validates the form and compares the entered number and code with the stored pair. Only on a
 * match does it post the new password, and a response body of "true" leads to the login screen.
 */
package org.syvotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.ActivityUtils;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.NetWorkHelper;
import org.syvotra.utils.ToaskManager;

//找回密码
public class Forget_Passwd_Activity extends Activity {

	private EditText mEditTextUser, mEditTextPwd, edit_yzm, edit_txtpwds;
	private Button mBtnReg;
	private long exitTime = 0;
	private boolean isExit = false;
	private boolean hasTask = false;
	/**
	 * Code and phone number from the last send-code response. They are static, so every instance
	 * of this activity shares them, and they outlive a finished instance while the process lives.
	 * Both stay null until a response arrives.
	 */
	private static String yanzhengma;
	private static String telNumber;
	private TextView txt_time, titleName;
	private Button btn_yzm;
	/**
	 * Countdown timer from the latest send-code click; the Handler cancels it when the code is
	 * verified or the count reaches zero.
	 */
	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.requestNotTitleBar(this);
		// The registration layout is reused, so the hints and labels below turn its fields into
		// phone, new password, confirmation and code inputs.
		setContentView(R.layout.activity_register);
		txt_time = (TextView) findViewById(R.id.txt_time);
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("忘记密码");
		mEditTextUser = (EditText) findViewById(R.id.edit_txtUser);
		mEditTextPwd = (EditText) findViewById(R.id.edit_txtPwd);
		mEditTextPwd.setHint("输入新密码");
		edit_txtpwds = (EditText) findViewById(R.id.edit_txtPwdTwo);
		edit_txtpwds.setHint("确定新密码");
		mBtnReg = (Button) findViewById(R.id.btn_register);
		edit_yzm = (EditText) findViewById(R.id.edit_yanzhengma);
		mBtnReg.setText("修改密码");

		mBtnReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failure is toasted. The phone check
				// counts characters, not digits, so any 11-character text passes.
				if (mEditTextUser.getText().length() == 0) {
					Toast.makeText(Forget_Passwd_Activity.this, "请输入手机号",
							Toast.LENGTH_SHORT).show();
				} else if (mEditTextUser.getText().length() != 11) {
					Toast.makeText(Forget_Passwd_Activity.this, "请输入正确位数手机号",
							Toast.LENGTH_SHORT).show();
				} else if (edit_yzm.getText().length() == 0) {
					Toast.makeText(Forget_Passwd_Activity.this,
							"请输入验证码", Toast.LENGTH_SHORT).show();
				} else if (mEditTextPwd.getText().length() == 0) {
					Toast.makeText(Forget_Passwd_Activity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
				} else if (edit_txtpwds.getText().length() == 0) {
					Toast.makeText(Forget_Passwd_Activity.this, "请输入确认密码",
							Toast.LENGTH_SHORT).show();
				} else if (!mEditTextPwd.getText().toString().trim()
						.equals(edit_txtpwds.getText().toString().trim())) {
					Toast.makeText(Forget_Passwd_Activity.this, "二次密码不一样",
							Toast.LENGTH_SHORT).show();
				} else {
					// The entered number and code must exactly equal the pair from the last
					// send-code response. Before any response both stored values are null and
					// equals(null) is false, so the mismatch toast is shown.
					if (!mEditTextUser.getText().toString().equals(telNumber)
							|| !edit_yzm.getText().toString()
									.equals(yanzhengma)) {
						Log.d("syvotra", "telnumber:" + telNumber);
						Log.d("syvotra",
								"telnumber:" + mEditTextUser.getText());
						Toast.makeText(Forget_Passwd_Activity.this,
								"验证码跟手机不匹配请重新验证", Toast.LENGTH_SHORT).show();
					} else {
						httpPostMethodToResetPwd();
					}
				}
			}
		});
		btn_yzm = (Button) findViewById(R.id.btn_yanzhengma);
		btn_yzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a number that is blank after trimming is rejected here; the untrimmed text
				// is what gets sent.
				if (TextUtils.isEmpty(mEditTextUser.getText().toString()
						.trim())) {
					ToaskManager.Alert(Forget_Passwd_Activity.this, "请输入手机号");
				} else {
					SendTelNumber(mEditTextUser.getText().toString());
					// The button stays disabled until the count reaches zero, so a second Timer
					// can't be started while one runs. The countdown starts even when
					// SendTelNumber finds no network or the request fails.
					btn_yzm.setEnabled(false);
					timer = new Timer();
					// First tick after one second, then every second. Tick n carries 61 - n, so
					// the first shows 60 and the tick at 61 seconds carries 0.
					timer.schedule(new TimerTask() {
						int i = 60;

						@Override
						public void run() {
							Log.i("yao", Thread.currentThread().getName());
							// TimerTask runs on the Timer's background thread, so the count is
							// handed to the Handler, which touches views on the main thread.
							Message msg = new Message();
							msg.what = i--;
							handler.sendMessage(msg);
						}
					}, 1000, 1000);
				}

			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * the UI thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				// Once six characters are typed and the number and code match the stored pair, the
				// countdown stops with the button still disabled. Otherwise the remaining seconds
				// are shown.
				if (edit_yzm.getText().length() == 6) {
					if (mEditTextUser.getText().toString().equals(telNumber)
							&& edit_yzm.getText().toString().equals(yanzhengma)) {
						txt_time.setText("验证通过");
						timer.cancel();
					} else {
						txt_time.setText("倒计时:[" + msg.what + "]"); // 显示验证信息 跟倒计时时间.
					}
				} else {
					txt_time.setText("倒计时:[" + msg.what + "]"); // 显示验证信息 跟倒计时时间.
				}
			} else {
				// Count exhausted: re-enable the code button and stop the timer so no further
				// ticks arrive.
				txt_time.setText("请重新验证信息");
				btn_yzm.setEnabled(true);
				timer.cancel();
			}

		};
	};

	/**
	 * Public with a View parameter, the shape of a layout click handler. It opens WelcomeActivity
	 * and finishes, while the back key goes to AppsViewPagerActivity instead.
	 */
	public void login_back(View view) {
		Intent intent = new Intent(Forget_Passwd_Activity.this,
				WelcomeActivity.class);
		startActivity(intent);
		finish();
	}

	// 提交新密码
	private void httpPostMethodToResetPwd() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		JSONObject p = new JSONObject();
		try {
			// Repeats emptiness checks already done by the submit listener; on failure nothing is
			// sent.
			if (edit_yzm.length() == 0) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else if (mEditTextUser.length() == 0
					|| mEditTextPwd.length() == 0) {
				Toast.makeText(this, "请输入用户名密码", Toast.LENGTH_SHORT).show();
			} else {
				// Body is the JSON object {"Mobile": number, "UserPwd": new password}, encoded as
				// UTF-8 and sent as application/json.
				p.put("Mobile", mEditTextUser.getText().toString());
				p.put("UserPwd", mEditTextPwd.getText().toString());
				params.setContentType("application/json");
				params.setBodyEntity(new StringEntity(p.toString(), "UTF-8"));
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:9000/CarRun.svc/Forget_Passwd",
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException exception,
									String errorMessage) {
								Toast.makeText(Forget_Passwd_Activity.this,
										"网络异常", Toast.LENGTH_SHORT).show();
								Log.d("syvotra", String.valueOf(exception.getMessage()));
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								// Only a body exactly equal to "true" counts as success; anything
								// else, such as "True" or a quoted string, shows the failure
								// toast.
								if (info.result.equals("true")) {
									Toast.makeText(Forget_Passwd_Activity.this,
											"修改成功，请登录", Toast.LENGTH_SHORT)
											.show();
									Intent intent = new Intent(
											Forget_Passwd_Activity.this,
											LoginActivity.class);

									startActivity(intent);
									finish();
								} else {
									Toast.makeText(Forget_Passwd_Activity.this,
											"修改失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		} catch (UnsupportedEncodingException ex) {
			// Thrown by the StringEntity constructor for an unknown charset; its message is
			// toasted.
			ex.printStackTrace();
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();

		} catch (JSONException e1) {
			// A JSONException from put is only printed; no toast is shown and no request is sent.
			e1.printStackTrace();
		}
		return;

	}

	/**
	 * Every key returns false, reporting it as not consumed; only the back key also opens
	 * AppsViewPagerActivity and finishes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(Forget_Passwd_Activity.this,
					AppsViewPagerActivity.class);
			startActivity(intent);
			finish();

		}
		return false;
	}

	/**
	 * Confirm dismisses, finishes this activity and ends the whole process with System.exit(0);
	 * cancel only dismisses.
	 */
	public void showExitDialog(Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Forget_Passwd_Activity.this.finish();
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

	/**
	 * 获取验证码
	 */
	private void SendTelNumber(String telnum) {
		// Guards direct callers; the click path already rejects blank numbers.
		if (TextUtils.isEmpty(telnum)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		} else {
			if (NetWorkHelper.isNetworkAvailable(this)) {
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				// This Authorization header is added only to the code request, not to the reset
				// POST.
				params.addHeader("Authorization", "YOUR_AUTHORIZATION_VALUE");

				// The number is appended to the path as typed, without URL encoding.
				String url = "http://203.0.113.10:9000/CarRun.svc/SendTel/" + telnum;
				Log.d("", url);
				httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception,
									String errorMessage) {
								Toast.makeText(Forget_Passwd_Activity.this,
										exception.getMessage(),
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								String json = info.result;
								// Code and number are read from the Msg and Tel keys of the reply
								// and overwrite the stored pair, even while an earlier countdown
								// is running.
								yanzhengma = JSONUtils.GetValueByColum(json,
										"Msg");
								telNumber = JSONUtils.GetValueByColum(json,
										"Tel");

								Toast.makeText(Forget_Passwd_Activity.this,
										"请注意查收信息", Toast.LENGTH_LONG).show();

							}
						});
			} else {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
			}

		}

	}

}
