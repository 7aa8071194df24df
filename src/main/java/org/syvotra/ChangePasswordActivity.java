/*
 * Lets a signed-in user change their password in two network steps. A click checks the form fields
 * first. It then sends a GET login request with the fixed phone number and the URL-encoded old
 * password. Only if the returned UserID is not "0" does change_pwd POST the new password. A
 * progress dialog is shown when the form passes and is dismissed through the handler by whichever
 * callback ends the chain. A "true" response clears the saved user preferences and opens
 * WelcomeActivity; the back button and back key return to SettingActivity.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.syvotra.utils.JSONUtils;

public class ChangePasswordActivity extends Activity {

	/**
	 * Button 返回按钮
	 */
	private Button btn_left_button;
	
	/**
	 * EditText 手机号，文本输入
	 */
	private EditText edit_txtUser;
	private EditText old_pwd;

	/**
	 * EditText 密码，文本输入
	 */
	private EditText edit_txtPwd;
	private EditText edit_txtPwdTwo;
	
	private Button btn_change_pwd;
	/**
	 * 进度条
	 */
	private ProgressDialog pd;
    /**
     * Any message dismisses pd and the what value is ignored; the callbacks send message 0 here
     * instead of dismissing the dialog themselves.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //dimiss进度条
        	pd.dismiss();
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		
		FillControl();
		
		btn_left_button =(Button)findViewById(R.id.login_reback_btn);
		btn_left_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent inten=new Intent(ChangePasswordActivity.this,SettingActivity.class);
				ChangePasswordActivity.this.startActivity(inten);
				finish();
			}
		});
	}
	
	
	/**
	 *  加载控件
	 */
	private void FillControl() {
		// The launching intent must carry extras, because getExtras() is used without a check; the
		// phone number is then shown read-only.
		String phoneNumber=getIntent().getExtras().getString("phone_number");
		edit_txtUser = (EditText) findViewById(R.id.edit_txtUser);
		edit_txtUser.setText(phoneNumber);
		
    	edit_txtUser.setFocusable(false); //设置输入框不可编辑） 
    	edit_txtUser.setFocusableInTouchMode(false);  
    	edit_txtUser.setCursorVisible(false); //隐藏光标 
		
		old_pwd = (EditText) findViewById(R.id.old_pwd);
		
		
		edit_txtPwd = (EditText) findViewById(R.id.edit_txtPwd);
		
		edit_txtPwdTwo = (EditText) findViewById(R.id.edit_txtPwdTwo);
		
		btn_change_pwd = (Button) findViewById(R.id.btn_change_pwd);
		btn_change_pwd.setOnClickListener(clickListener);
	}

	private void alert(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		// Reset at the start of each click, so a failed check after an earlier success does not
		// send a request.
		Boolean valid = false;

		@Override
		public void onClick(View v) {
			valid = false;
			// Checks run in this order, and only the first failing one is reported. The dialog is
			// shown only when all of them pass, so every path that sends a request has a dialog to
			// dismiss.
			if(TextUtils.isEmpty(old_pwd.getText())){
				alert("请填写旧密码");
			}else if (TextUtils.isEmpty(edit_txtPwd.getText())) {
				alert("请填写新密码");
			}else if (TextUtils.isEmpty(edit_txtPwdTwo.getText())) {
				alert("请确认新密码");
			} else if (!edit_txtPwd.getText().toString()
					.equals(edit_txtPwdTwo.getText().toString())) {
				alert("两次密码不相同");
			} else {
				valid = true;
				//显示进度条
				String title = "加载中";
			    String message = "数据加载中，请稍后……";
			    pd = ProgressDialog.show(ChangePasswordActivity.this, title, message);
			}
			if (valid) {
				HttpUtils httpUtils = new HttpUtils();
				httpUtils
						.send(HttpRequest.HttpMethod.GET,
								"http://203.0.113.1:9000/CarRun.svc/Login/" + edit_txtUser.getText()
										+ "/" + Uri.encode(old_pwd.getText().toString()),
								new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										//校验旧密码
										if(JSONUtils.GetValueByColum(responseInfo.result, "UserID").equals("0")){
											handler.sendEmptyMessage(0);
											alert("旧密码錯誤");
										}else {
											change_pwd();
										}
									}

									@Override
									public void onFailure(HttpException error,String msg) {
										handler.sendEmptyMessage(0);
										alert("网络异常");
									}

								});
			}

		}
	};

	/**
	 * Sends the phone number and the confirmed password, which the click handler has already
	 * checked equals the new password field.
	 */
	private void change_pwd() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		JSONObject json = new JSONObject();
		try {
			json.put("Mobile", edit_txtUser.getText());
			json.put("UserPwd", edit_txtPwdTwo.getText());
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(json.toString(),
					"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST,
					   "http://203.0.113.1:9000/CarRun.svc/Forget_Passwd",
					   params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								//dimiss进度条
					            handler.sendEmptyMessage(0);
								// Success requires the response body to equal "true" exactly;
								// anything else shows the failure message.
								if ("true".equals(responseInfo.result)) {
									alert("修改成功，請重新登錄");
									//删除原有用户信息
									SharedPreferences UserInfo = ChangePasswordActivity.this.getSharedPreferences("user_info", MODE_PRIVATE);
									// Clears every key in user_info, not only the password, so the
									// user must sign in again from WelcomeActivity.
									UserInfo.edit().clear().commit();
									Intent intent=new Intent(ChangePasswordActivity.this,WelcomeActivity.class);
									ChangePasswordActivity.this.startActivity(intent);
									ChangePasswordActivity.this.finish();
								} else {
									alert("修改失败,请联系管理员");
								}
							}

							@Override
							public void onFailure(HttpException error,String msg) {
								//dimiss进度条
					            handler.sendEmptyMessage(0);
								alert("网络异常");
							}

		});
	}
	
	/**
	 * Mirrors the back button set in onCreate and returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			Intent i = new Intent(ChangePasswordActivity.this, SettingActivity.class);
			ChangePasswordActivity.this.startActivity(i);
			finish();
		}
		return false;
	}
}
