/*
 * Looks up a driving-licence record from a single entered ID number and passes the raw reply to
 * QueryDrvInfoResActivity. onCreate prefills the field from the "user_info" preferences. A shared
 * click listener routes the back button to the apps pager and the submit button to
 * httpPostMethodToQueryDrivingLicense. That method POSTs the number as JSON behind a progress
 * dialog and finishes this form once the result screen starts.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class QueryDriverInfoPoliceActivity extends Activity {
	
	private static final String TAG = QueryDriverInfoPoliceActivity.class.getCanonicalName();
	
	private ProgressDialog WaitProgress;
	private TextView TitleTextView = null;
	private ImageButton HomeBackBtn = null;
	private EditText DrivingLicEditTxt = null;
	private String DrvLic = null;
	private Button QuerySubmitBtn = null;
	private SharedPreferences UserInfoPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_driver_info_police);
		
		TitleTextView = (TextView)findViewById(R.id.title);
		TitleTextView.setText("驾驶证查询");
		
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		
		DrivingLicEditTxt = (EditText)findViewById(R.id.driving_license);
		
		QuerySubmitBtn = (Button)findViewById(R.id.submit_confirm_btn);
		QuerySubmitBtn.setOnClickListener(BtnClickListener);
		
		UserInfoPref = getSharedPreferences("user_info", MODE_PRIVATE);
		String idNum = UserInfoPref.getString("usrIdNum", "");
		// The field is prefilled from usrIdNum only when a non-empty value is stored.
		if (idNum.length() > 0) {
			DrivingLicEditTxt.setText(idNum);
		}
		
		return;
	}
	
	/**
	 * Shared by both buttons and dispatched on the clicked view's id.
	 */
	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				Intent intent = new Intent(QueryDriverInfoPoliceActivity.this, AppsViewPagerActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.submit_confirm_btn:
				httpPostMethodToQueryDrivingLicense();
				break;
			default:
				break;
			}
		}
	};
	
	private void httpPostMethodToQueryDrivingLicense() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject jsonObj = new JSONObject();
		
		try {
			DrvLic = DrivingLicEditTxt.getText().toString();
			
			// Only a minimum length is checked: 17 characters are rejected with a long toast,
			// while 18 or more are sent as typed.
			if (DrvLic.length() < 18) {
				Toast.makeText(this, "请确认身份证号码是否输入正确", Toast.LENGTH_LONG).show();
			} else {
				
				// The body is {"Sfzmhm":<entered text>}.
				jsonObj.put("Sfzmhm", DrvLic);
				
				params.setContentType("application/json");
				StringEntity steEntity = new StringEntity(jsonObj.toString(), "UTF-8");
				params.setBodyEntity(steEntity);
				
				// The dialog is shown before the send, and each callback dismisses it.
				WaitProgress = ProgressDialog.show(this, "驾驶证查询", "驾驶证查询过程中，请稍候……");
				
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9000/CarRun.svc/GetJsrInforBySfzmhm",
						params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						WaitProgress.dismiss();
						Toast.makeText(QueryDriverInfoPoliceActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						Log.d("syvotra", String.valueOf(error.getMessage()));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String drvInfoResult = responseInfo.result;
						WaitProgress.dismiss();
						// Only the literal body "null" counts as no record. Any other body is
						// passed on unparsed in the "drvInfoResult" extra.
						if (drvInfoResult.equals("null")) {
							Toast.makeText(QueryDriverInfoPoliceActivity.this, "无当前驾驶证记录", Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(QueryDriverInfoPoliceActivity.this, QueryDrvInfoResActivity.class);
							intent.putExtra("drvInfoResult", drvInfoResult);
							startActivity(intent);
							finish();
						}
					}
				});
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key starts the pager and finishes this screen, like the back button. The method
		// returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(QueryDriverInfoPoliceActivity.this, AppsViewPagerActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

}
