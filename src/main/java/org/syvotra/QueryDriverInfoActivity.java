/*
 * Looks up a driving-licence record from two entered values and passes the server's raw reply to
 * QueryDrvInfoResActivity. onCreate prefills both fields from the "user_info" preferences. One
 * click listener sends the back button to the apps pager and the submit button to
 * httpPostMethodToQueryDrivingLicense. That method checks the input, POSTs it as JSON and shows a
 * progress dialog until the asynchronous callback runs.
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

public class QueryDriverInfoActivity extends Activity {
	
	private static final String TAG = QueryDriverInfoActivity.class.getCanonicalName();
	
	private ProgressDialog WaitProgress;
	private TextView TitleTextView = null;
	private ImageButton HomeBackBtn = null;
	private EditText DrivingLicEditTxt = null;
	private String DrvLic = null;
	private EditText FileIdEditText = null;
	private String FileId = null;
	private Button QuerySubmitBtn = null;
	private SharedPreferences UserInfoPref = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_driver_info);
		
		UserInfoPref = getSharedPreferences("user_info", MODE_PRIVATE);
		TitleTextView = (TextView)findViewById(R.id.title);
		TitleTextView.setText("驾驶证查询");
		
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		
		DrivingLicEditTxt = (EditText)findViewById(R.id.driving_license);
		FileIdEditText = (EditText)findViewById(R.id.vehicle_identify);
		
		String idNum = UserInfoPref.getString("usrIdNum", "");
		// A usrFileNum longer than 6 characters keeps only the part from index 6 on. A
		// 12-character value keeps its last 6; a value of 6 or fewer characters stays whole.
		String fileSixNum = UserInfoPref.getString("usrFileNum", "");
		if (fileSixNum.length() > 6) {
			fileSixNum = fileSixNum.substring(6);
		}
		// Both fields are filled only when both values are non-empty; if either is missing, both
		// stay blank.
		if (idNum.length() > 0 && fileSixNum.length() > 0) {
			DrivingLicEditTxt.setText(idNum);
			FileIdEditText.setText(fileSixNum);
		}
		
		QuerySubmitBtn = (Button)findViewById(R.id.submit_confirm_btn);
		QuerySubmitBtn.setOnClickListener(BtnClickListener);
		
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
				Intent intent = new Intent(QueryDriverInfoActivity.this, AppsViewPagerActivity.class);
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
			FileId = FileIdEditText.getText().toString();
			
			// An empty first field, or a second field shorter than 6 characters, gets a long toast
			// and no request. "12345" is rejected; "123456" passes.
			if (DrvLic.length() == 0 || FileId.length() < 6) {
				Toast.makeText(this, "请确认信息是否正确且完整", Toast.LENGTH_LONG).show();
			} else {

				// The first field's text goes under CarNumber and the second field's text under
				// CarType.
				jsonObj.put("CarNumber", DrvLic);
				jsonObj.put("CarType", FileId);

				params.setContentType("application/json");
				StringEntity steEntity = new StringEntity(jsonObj.toString(), "UTF-8");
				params.setBodyEntity(steEntity);

				// The dialog is shown before the send, and each callback dismisses it.
				WaitProgress = ProgressDialog.show(this, "驾驶证查询", "驾驶证查询过程中，请稍候……");

				httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9000/CarRun.svc/GetJsrInfo",
						params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						WaitProgress.dismiss();
						Toast.makeText(QueryDriverInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						Log.d("syvotra", String.valueOf(error.getMessage()));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String drvInfoResult = responseInfo.result;
						WaitProgress.dismiss();
						// Only the literal body "null" counts as no record. Any other body,
						// including an empty one, is passed on unparsed in the "drvInfoResult"
						// extra, and this form finishes.
						if (drvInfoResult.equals("null")) {
							Toast.makeText(QueryDriverInfoActivity.this, "无当前驾驶证记录", Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(QueryDriverInfoActivity.this, QueryDrvInfoResActivity.class);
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
			Intent intent = new Intent(QueryDriverInfoActivity.this, AppsViewPagerActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

}
