/*
 * Driving-school sign-up form. It fills the ID number, name and phone fields from the "user_info"
 * preferences. On submit it checks them and POSTs them as JSON together with the chosen driver.
 * clickListener shows the progress dialog pd and then calls sendPost. Both request callbacks send
 * an empty message to handler, which dismisses pd. On success, the response's "Code" picks the
 * toast text and the three text fields are cleared.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.MyValidateHelp;

public class CopySignUpActivity extends Activity{

	private Spinner spinner;
	private Spinner spinner_driver_name;
	private Button SubmitConfirmBtn;
	private ArrayAdapter<String> adapter;
	private static final String[] KEMU_NAMES = {"科目一", "科目二", "科目三", "科目四"};
	private SharedPreferences UserInfoPers;
	private EditText editView_idNo;
	private EditText editView_userName;
	private EditText editView_telphone;
	private ArrayAdapter<String> Driveradapter;
	private ImageButton HomeBackBtn;
	private TextView Title;
	/**
	 * Selected subject name, starting at the first KEMU_NAMES entry; SpinnerSelectedListener sets
	 * it by position.
	 */
	private String kemu = "科目一";
	private String auth;
	private ProgressDialog pd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super .onCreate(savedInstanceState);
		setContentView(R.layout.copyactivity_signup);
		// The same "user_info" file is read again by GetUserID, and init uses it to fill the form.
		UserInfoPers = getSharedPreferences("user_info", MODE_PRIVATE);
		Title = (TextView) findViewById(R.id.title);
		Title.setText("学车报名");
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CopySignUpActivity.this, AppsViewPagerActivity.class);
				startActivity(intent);
				finish();
			}
		});
		init();
	}
	/**
	 * Checks run in order and stop at the first failure: ID empty, ID format, name empty, name
	 * check by MyValidateHelp, phone empty. The phone is checked only for emptiness. The dialog
	 * opens and the request is sent only when every check passes.
	 */
	View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(TextUtils.isEmpty(editView_idNo.getText().toString())){
				alert("请输入身份证");
			}
			else if(personIdValidation(editView_idNo.getText().toString())==false){
				alert("请输入正确的身份证");
			}
			else if(TextUtils.isEmpty(editView_userName.getText().toString())){
				alert("请输入姓名");
			}
			else{
				MyValidateHelp help = new MyValidateHelp();
				if(help.checkNameChese(editView_userName.getText().toString())==false){
					alert("请输入正确姓名");
					return;
				}
				if(TextUtils.isEmpty(editView_telphone.getText().toString())){
					alert("请输入电话");
				}
				else{
					// pd is assigned before sendPost so that the handler has a dialog to dismiss
					// when a callback arrives.
					pd = ProgressDialog.show(CopySignUpActivity.this, "Loading", "加载中，请稍后……");
					sendPost();
				}
			}
		}
	};
	
	/**
	 * Returns "0" when no userID is stored.
	 */
	private String GetUserID(){
		SharedPreferences UserInfo=getSharedPreferences("user_info", MODE_PRIVATE);
		return UserInfo.getString("userID", "0");
	}
	
	private void init(){
		SubmitConfirmBtn = (Button) findViewById(R.id.submit_confirm_Car);
		SubmitConfirmBtn.setOnClickListener(clickListener);
		spinner_driver_name = (Spinner) findViewById(R.id.spinner_driver_name);
		Driveradapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.driver_name));
		Driveradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_driver_name.setAdapter(Driveradapter);
		
		editView_idNo = (EditText)findViewById(R.id.editView_idNo);
		editView_idNo.setText(UserInfoPers.getString("usrIdNum",""));
		editView_userName = (EditText)findViewById(R.id.editView_userName);
		editView_userName.setText(UserInfoPers.getString("realName", ""));
		editView_telphone = (EditText)findViewById(R.id.editView_telphone);
		editView_telphone.setText(UserInfoPers.getString("usr", ""));
		// Read from the "auth" key, with a default of "0".
		auth = UserInfoPers.getString("auth", "0");
		
	}
	/**
	 * Both request callbacks dismiss the dialog through this handler; the message contents are
	 * ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
		}
	};
	private void alert(String msg) {
		Toast.makeText(CopySignUpActivity.this, msg,Toast.LENGTH_LONG).show();
	}
	/**
	 * Builds a JSON body with Subject, UserID, IDNo, UserName, Phone and Driver_Name and sends it
	 * as an application/json entity. The body is encoded as UTF-8 so the Chinese text reaches the
	 * server unchanged.
	 */
	private void sendPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject p = new JSONObject();
		try {
			p.put("Subject", "学车报名");
			p.put("UserID", GetUserID());
			p.put("IDNo", editView_idNo.getText().toString());
			p.put("UserName", editView_userName.getText().toString());
			p.put("Phone", editView_telphone.getText().toString());
			// Sends the text of the selected spinner entry, which comes from the
			// R.array.driver_name resource.
			p.put("Driver_Name", spinner_driver_name.getSelectedItem().toString());
			
			params.setContentType("application/json");
			StringEntity se = new StringEntity(p.toString(), "UTF-8");
			params.setBodyEntity(se);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST,
				// 这里输入服务器的地址
				"http://203.0.113.10:9000/CarRun.svc/SignUp",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(CopySignUpActivity.this,
								arg0.getMessage(), Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String message = JSONUtils.GetValueByColum(arg0.result, "Code");
						String msg = "感谢你的提交，我们会尽快对你的提交信息进行处理 ";
						// A code that is not all digits counts as 400. So "300" gives the
						// already-submitted message, "abc" gives the failure message, and "200"
						// keeps the default thank-you text.
						switch(message.matches("[0-9]+") ? Integer.parseInt(message) : 400){
							case 300:
								msg = "你已经提交，请勿重复提交";
								break;
							case 400:
								msg = "提交失败";
								break;
						}
						handler.sendEmptyMessage(0);
						Toast.makeText(CopySignUpActivity.this, msg, Toast.LENGTH_LONG).show();
						// The fields are cleared after every successful response, whatever the
						// code.
						editView_idNo.setText("");
						editView_telphone.setText("");
						editView_userName.setText("");
					}
				});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens AppsViewPagerActivity and finishes this screen; every key returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, AppsViewPagerActivity.class);
			startActivity(intent);
			finish();			
		}
		return false;
	}
	
	//此方法验证输入的身份证号是否有效
	public boolean personIdValidation(String text) {
		// Accepts 15 digits, 18 digits, or 17 digits followed by x or X; only the format is
		// checked. For example, "12345678901234567X" passes and a 16-digit string fails.
		String idWithX = "[0-9]{17}[xX]";
		String id15 = "[0-9]{15}";
		String id18 = "[0-9]{18}";
		return text.matches(idWithX) || text.matches(id15) || text.matches(id18);
	}
	
	
	/**
	 * Maps the selected position to KEMU_NAMES, so position 2 sets kemu to "科目三".
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			kemu = KEMU_NAMES[position];
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
