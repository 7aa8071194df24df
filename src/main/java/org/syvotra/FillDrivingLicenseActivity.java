/*
 * Collects the applicant details for a driving-licence reissue, checks them with a remote service
 * and then hands them to the photo step. onCreate prefills four fields from the "user_info"
 * preferences. The submit button runs httpPostToCheckInfo, which checks field lengths locally and
 * then POSTs the ID number and licence file number as JSON. On a successful reply whose "value" is
 * not "0", putToFillPlateClass stores every field in GlobalParam.FillPlate and opens
 * FillDrivingLicPhotoActivity. Both the title-bar back button and the hardware Back key return to
 * FillPermitPlateActivity and finish this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import org.syvotra.cls.FillPlateClass;
import org.syvotra.enity.GlobalParam;
import org.syvotra.utils.JSONUtils;

public class FillDrivingLicenseActivity extends Activity {

	private static final String TAG = FillDrivingLicenseActivity.class
			.getCanonicalName();

	private EditText DrivingLicEditText = null;
	private EditText ApplicantIdEditText = null;
	private EditText ApplicantName = null;
	private EditText ApplicantTel = null;
	private EditText ZipCode = null;
	private EditText DetailsAddr = null;
	private TextView TitleTextView = null;
	private ImageButton HomeBackBtn = null;
	private Button QuerySubmitBtn = null;
	private SharedPreferences UserInfoPrefs;
	private ProgressDialog WaitProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_driving_license);
		// Read in private mode. Each getString below falls back to an empty string when its key is
		// absent, so a first-time user sees blank fields rather than null text.
		UserInfoPrefs = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        
		TitleTextView = (TextView) findViewById(R.id.title);
		TitleTextView.setText("驾驶证补办");

		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FillDrivingLicenseActivity.this,
						FillPermitPlateActivity.class);
				startActivity(intent);
				finish();
			}
		});

		DrivingLicEditText = (EditText) findViewById(R.id.driver_license_six);
		DrivingLicEditText.setText(UserInfoPrefs.getString("usrFileNum", ""));
 
		ApplicantIdEditText = (EditText) findViewById(R.id.applicant_id);
		ApplicantIdEditText.setText(UserInfoPrefs.getString("usrIdNum", ""));
 
		ApplicantName = (EditText) findViewById(R.id.applicant_name);
		ApplicantName.setText(UserInfoPrefs.getString("realName", ""));
 
		ApplicantTel = (EditText) findViewById(R.id.applicant_tel);
		// The phone field is filled from the "usr" key, which suggests the login name is a phone
		// number.
		ApplicantTel.setText(UserInfoPrefs.getString("usr", ""));
 
		ZipCode = (EditText) findViewById(R.id.zip_code);
		// Zip code and address have no stored values and always start empty.
		DetailsAddr = (EditText) findViewById(R.id.details_addr);

		QuerySubmitBtn = (Button) findViewById(R.id.submit_confirm_btn);
		QuerySubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				httpPostToCheckInfo();
			}

		});

	}

	/**
	 * Runs only after the server check accepts the applicant. It replaces any earlier
	 * GlobalParam.FillPlate with fill type 1. Slots this form does not collect are passed as null.
	 * The next activity reads the values from that shared field rather than from Intent extras.
	 * Calling finish() keeps this form off the back stack.
	 */
	private void putToFillPlateClass() {
		GlobalParam.FillPlate = new FillPlateClass(1,
				null, null, null, DrivingLicEditText.getText().toString(),
				ApplicantName.getText().toString(), ApplicantTel.getText()
						.toString(), ApplicantIdEditText.getText().toString(),
				ZipCode.getText().toString(), DetailsAddr.getText().toString(),
				"掌上交警一点通", null, null, null);

		Intent intent = new Intent(FillDrivingLicenseActivity.this,
				FillDrivingLicPhotoActivity.class);
		startActivity(intent);
		finish();
	}

	private void httpPostToCheckInfo() {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject p = new JSONObject();

		try {
			// Fields are checked as minimum lengths, not exact formats. The ID number needs 18 or
			// more characters, the file number 12, the phone 11 and the zip code 6, and the name
			// and address must be non-empty. For example, a 17-character ID fails, so no request
			// is sent and the completeness toast is shown.
			if (ApplicantIdEditText.getText().toString().length() >= 18
					&& DrivingLicEditText.getText().toString().length() >= 12
					&& ApplicantTel.getText().toString().length() >= 11
					&& ApplicantName.getText().toString().length() != 0
					&& ZipCode.getText().toString().length() >= 6
					&& DetailsAddr.getText().toString().length() != 0) {

				// Only these two values go to the server. The rest of the form is used locally
				// once the check passes.
				p.put("Sfzmhm", ApplicantIdEditText.getText().toString());
				p.put("Dabh", DrivingLicEditText.getText().toString());
				params.setContentType("application/json");
				params.setBodyEntity(new StringEntity(p.toString(), "UTF-8"));
				// The modal dialog is dismissed in both onFailure and onSuccess, so it always
				// closes whichever way the request ends.
				WaitProgress = ProgressDialog.show(this, "信息验证", "补办申请信息验证中，请稍候……");
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:9000/CarRun.svc/CheckJsrInfor", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								WaitProgress.dismiss();
								Toast.makeText(FillDrivingLicenseActivity.this,
										"网络异常", Toast.LENGTH_SHORT).show();
								Log.d("appdev",String.valueOf(arg0.getMessage()));
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> arg0) {
								WaitProgress.dismiss();
								// Only the "value" field of the reply is examined. "0" means no
								// matching licence was found and the user stays on the form. Any
								// other value counts as a match.
								String result = JSONUtils.GetValueByColum(
										arg0.result, "value");
								if (result.equals("0"))
									Toast.makeText(
											FillDrivingLicenseActivity.this,
											"无当前驾驶证相关信息\n请确认信息是否填写正确",
											Toast.LENGTH_LONG).show();
								else {

									putToFillPlateClass();

								}

							}

						});
			} else
				Toast.makeText(this, "请确认信息是否正确且完整", Toast.LENGTH_LONG)
						.show();

		} catch (UnsupportedEncodingException ex) {

			ex.printStackTrace();
					Toast.makeText(this,
							ex.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Reproduces the back button's navigation for the hardware key. Returning false for every
		// key lets other keys reach their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(FillDrivingLicenseActivity.this,
					FillPermitPlateActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

}
