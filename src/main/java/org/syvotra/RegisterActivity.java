/*
 * Runs a phone-number registration screen that first fetches an SMS code for a number and then
 * registers an account with it. Tapping btn_yzm sends the number to the server, which replies with
 * the code and the phone it was sent to. Those two values go into static fields. A Timer then
 * posts a countdown to the handler once a second. Tapping mBtnReg runs the field checks in order
 * and compares the typed phone and code with the stored pair. Only on a match does it do the GET
 * existence check and then the JSON POST, whose success opens LoginActivity.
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
import org.syvotra.utils.MyValidateHelp;
import org.syvotra.utils.NetWorkHelper;

public class RegisterActivity extends Activity {
	private boolean isExit = false;
	private boolean hasTask = false;
	private long exitTime = 0;

	private TextView txt_time;
	private Button btn_yzm;
	/**
	 * Set from the SendTelNumber response together with telNumber; being static, both survive
	 * across instances of this activity in the same process, and stay null until a code request
	 * succeeds.
	 */
	private static String yanzhengma;
	private static String telNumber;
	private EditText mEditTextUser, mEditTextPwd, edit_yzm, edit_txtpwds;
	private Button mBtnReg;
	Timer timer;
	/**
	 * msg.what carries the remaining seconds from the TimerTask; updating the label here keeps
	 * view access off the Timer thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				// A 6-character code that matches the stored phone/code pair ends the countdown
				// early; btn_yzm stays disabled in that case because only the zero branch
				// re-enables it.
				if (edit_yzm.getText().length() == 6) {
					if (mEditTextUser.getText().toString().equals(telNumber)
							&& edit_yzm.getText().toString().equals(yanzhengma)) {
						txt_time.setText("验证通过");
						timer.cancel();
					} else {
						txt_time.setText("倒计时:[" + msg.what + "]");
					}
				} else {
					txt_time.setText("倒计时:[" + msg.what + "]");
				}
			} else {
				// Reached on the tick that carries 0, so the user may request a new code.
				txt_time.setText("重新获取验证信息");
				btn_yzm.setEnabled(true);
				timer.cancel();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.requestNotTitleBar(this);
		setContentView(R.layout.activity_register);
		txt_time = (TextView) findViewById(R.id.txt_time);

		mEditTextUser = (EditText) findViewById(R.id.edit_txtUser);
		mEditTextPwd = (EditText) findViewById(R.id.edit_txtPwd);

		edit_txtpwds = (EditText) findViewById(R.id.edit_txtPwdTwo);
		mBtnReg = (Button) findViewById(R.id.btn_register);
		edit_yzm = (EditText) findViewById(R.id.edit_yanzhengma);
		mBtnReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in a fixed order and only the first failing one shows its message.
				if (mEditTextUser.getText().length() == 0) {
					Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT)
							.show();
				} else {
					String phone = mEditTextUser.getText().toString().trim();
					MyValidateHelp mvlh = new MyValidateHelp();
					boolean isMobile = mvlh.isMobileNO(mEditTextUser.getText()
							.toString());
					if (!isMobile) {
						Toast.makeText(RegisterActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT)
								.show();
					} else if (edit_yzm.getText().toString().trim().length() == 0) {
						btn_yzm.setEnabled(true);
						Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT)
								.show();
					} else if (mEditTextPwd.getText().toString().trim()
							.length() == 0) {

						Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT)
								.show();

					} else if (!new MyValidateHelp().isPwd(edit_txtpwds
							.getText().toString().trim())) {
						Toast.makeText(RegisterActivity.this,
								"密码过于简单,请重新输入", Toast.LENGTH_SHORT).show();
					} else if (edit_txtpwds.getText().toString().trim()
							.length() == 0) {
						Toast.makeText(RegisterActivity.this, "请输入确认密码",
								Toast.LENGTH_SHORT).show();
					} else if (!mEditTextPwd.getText().toString().trim()
							.equals(edit_txtpwds.getText().toString().trim())) {

						Toast.makeText(RegisterActivity.this, "二次密码不一样", Toast.LENGTH_SHORT)
								.show();

					} else if (mEditTextUser.getText().toString()
							.equals(telNumber)
							&& edit_yzm.getText().toString().equals(yanzhengma)) {
						// 注册

						httpGetMethodToCheckNum();
					} else {
						Toast.makeText(RegisterActivity.this,
								"验证码跟手机不匹配请重新验证", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		btn_yzm = (Button) findViewById(R.id.btn_yanzhengma);
		btn_yzm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mEditTextUser.getText().length() == 0) {
					Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT)
							.show();
				} else {
					boolean validate = new MyValidateHelp()
							.isMobileNO(mEditTextUser.getText().toString());
					if (!validate) {
						Toast.makeText(RegisterActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT)
								.show();
						Log.e("devuser", mEditTextUser.getText().toString());
					} else {
						SendTelNumber(mEditTextUser.getText().toString());
						// Disabled before the countdown starts so a second tap cannot start
						// another Timer while one runs.
						btn_yzm.setEnabled(false);
						timer = new Timer();
						timer.schedule(new TimerTask() {
							// Post-decrement sends 60 first, one second after scheduling, then 59
							// down to 1, and the 61st tick sends 0, which makes the handler cancel
							// the timer.
							int i = 60;

							@Override
							public void run() {
								Message msg = new Message();
								msg.what = i--;
								handler.sendMessage(msg);
							}
						}, 1000, 1000);
					}
				}
			}
		});
	}

	/**
	 * 点击返回键后得外部跳转
	 * 
	 * @param view
	 */
	public void login_back(View view) {
		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The server answers whether the typed number already has an account. A value of "1" from
	 * JSONUtils.getValue blocks registration, and any other value goes straight on to
	 * httpPostMethodToReg.
	 */
	private void httpGetMethodToCheckNum() {
		HttpUtils http = new HttpUtils();
		String tel_num = mEditTextUser.getText().toString();
		String URL = "http://203.0.113.10:9000/CarRun.svc/isExitTel/"
				+ tel_num;
		http.send(HttpRequest.HttpMethod.GET, URL,

		new RequestCallBack<String>() {

			public void onFailure(HttpException error, String message) {
				Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (JSONUtils.getValue(responseInfo.result).equals("1")) {
					Toast.makeText(RegisterActivity.this, "该号码以注册，请重新输入",
							Toast.LENGTH_SHORT).show();
				} else {
					httpPostMethodToReg();
				}

			}

		});
	}

	// 注册按钮

	private void httpPostMethodToReg() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		String RequestURL = "http://203.0.113.10:9000/CarRun.svc/Registration";

		JSONObject jsonObject = new JSONObject();

		try {

			// EditText.length() counts the raw characters, unlike the trimmed checks in the click
			// handler, so text made only of spaces passes here.
			if (edit_yzm.length() == 0) {
				Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {

				if (mEditTextUser.length() != 0 && mEditTextPwd.length() != 0) {

					jsonObject.put("Mobile", mEditTextUser.getText().toString());
					jsonObject.put("UserPwd", mEditTextPwd.getText().toString());
					params.setContentType("application/json");
					// The UTF-8 StringEntity constructor declares UnsupportedEncodingException,
					// which is why that exception is caught below. JSONObject.put accounts for the
					// JSONException.
					StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
					params.setBodyEntity(entity);
					httpUtils
							.send(HttpRequest.HttpMethod.POST,
									RequestURL,
									params,
									new RequestCallBack<String>() {

										public void onFailure(HttpException error,
												String message) {
											Toast.makeText(
													RegisterActivity.this,
													"网络异常", Toast.LENGTH_SHORT).show();
										}

										public void onSuccess(ResponseInfo<String> res) {
											// A value of "1" is the only result treated as
											// success; it replaces this screen with LoginActivity.
											if (JSONUtils.getValue(res.result)
													.equals("1")) {
												Toast.makeText(
														RegisterActivity.this,
														"注册成功，请登录", Toast.LENGTH_SHORT).show();
												Intent intent = new Intent(
														RegisterActivity.this,
														LoginActivity.class);
												startActivity(intent);
												finish();

											} else {

												Toast.makeText(
														RegisterActivity.this,
														"注册失败", Toast.LENGTH_SHORT).show();

											}
										}

									});
				} else {
					Toast.makeText(this, "请输入用户名密码", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Toast.makeText(this, e1.getMessage(), Toast.LENGTH_SHORT).show();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens AppsViewPagerActivity and finishes this screen instead of the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, AppsViewPagerActivity.class);
			startActivity(intent);
			finish();
			return false;
		}

		// Every key returns false without calling super.onKeyDown, so Activity's default key
		// handling never runs for any key here.
		return false;

	}

	public void showExitDialog(Context context, String msgString) {
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setMessage(msgString);
		build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				// Finishing the activity and then calling System.exit(0) ends the whole process,
				// not just this screen.
				RegisterActivity.this.finish();
				System.exit(0);
			}
		});
		build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		build.create().show();
	}

	/**
	 * 输入手机号获取验证码
	 * 
	 * @param telnum
	 */
	private void SendTelNumber(String telnum) {
		if (TextUtils.isEmpty(telnum)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		} else {
			// The network check happens before any request, so offline taps only show a message,
			// though the caller has already disabled btn_yzm and started the countdown.
			if (NetWorkHelper.isNetworkAvailable(this)) {

				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addHeader("Authorization", "YOUR_AUTH_TOKEN");
				String url = "http://203.0.113.10:9000/CarRun.svc/SendTel/"
						+ telnum;
				httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> result) {
								String res = result.result;
								// The "Msg" field of the response is stored as the expected code
								// and "Tel" as the phone it belongs to.
								yanzhengma = JSONUtils.GetValueByColum(res,
										"Msg");
								telNumber = JSONUtils
										.GetValueByColum(res, "Tel");
								Toast.makeText(RegisterActivity.this, "请注意查收信息",
										Toast.LENGTH_LONG).show();

							}

							@Override
							public void onFailure(HttpException error,
									String message) {
								Toast.makeText(RegisterActivity.this,
										error.getMessage(), Toast.LENGTH_LONG)
										.show();
							}
						});
			} else {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
			}
		}

	}
}
