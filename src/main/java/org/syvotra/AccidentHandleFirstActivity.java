/*
 * Collects the accident time and place, creates the accident record with a JSON POST, and then
 * opens a photo screen. GlobalParam holds the state the screens share. A non-null TraffId together
 * with TrafficStatus "New" means a record is already in progress, so onCreate locks both fields
 * and the next button skips the request. After a successful POST, this screen clears the previous
 * accident's photos and result, then stores the new id, time and address. startPhotos then picks
 * the screen from the auth value in the user_info preferences.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.syvotra.enity.GlobalParam;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.PoliceUtils;

/**
 * 轻微事故处理第一步：事故发生时间、地点，在服务器建立事故记录后进入拍照
 * 民警（auth为3、4）进入远景照，群众进入车辆接触位置照
 */
public class AccidentHandleFirstActivity extends Activity {
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	private EditText AccTimeEdit = null;
	private EditText AccAddrEdit = null;
	private Button NextStepBtn = null;
	/**
	 * Supplies userID and auth to the request body, and auth again when choosing the photo screen.
	 */
	private SharedPreferences UserInfoPrefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_handle_firest);

		Title = (TextView) findViewById(R.id.title);
		Title.setText("轻微事故处理");
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		NextStepBtn = (Button) findViewById(R.id.next_step_btn);
		NextStepBtn.setOnClickListener(BtnClickListener);
		AccTimeEdit = (EditText) findViewById(R.id.accident_time);
		AccAddrEdit = (EditText) findViewById(R.id.accident_addr);
		UserInfoPrefs = getSharedPreferences("user_info", MODE_PRIVATE);

		if (GlobalParam.TraffId != null && "New".equals(GlobalParam.TrafficStatus)) {
			// 从拍照界面返回：沿用已建立的事故记录，时间地点不再修改
			AccTimeEdit.setText(GlobalParam.AccTime);
			AccAddrEdit.setText(GlobalParam.AccAddress);
			AccTimeEdit.setEnabled(false);
			AccAddrEdit.setEnabled(false);
		} else {
			// Only a fresh accident gets the current time as a default; the address field is left
			// for the user to fill.
			AccTimeEdit.setText(PoliceUtils.getCurrentTime());
		}
	}

	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				goBack();
				break;
			case R.id.next_step_btn:
				// An existing record is reused without a second server call, so the locked values
				// are never sent again.
				if (GlobalParam.TraffId != null && "New".equals(GlobalParam.TrafficStatus))
					startPhotos();
				else if (AccTimeEdit.getText().toString().trim().length() == 0
						|| AccAddrEdit.getText().toString().trim().length() == 0)
					Toast.makeText(AccidentHandleFirstActivity.this, "请填写事故发生时间和地点", Toast.LENGTH_SHORT).show();
				else
					httpPostToCreateAccident();
				break;
			}
		}
	};

	/** 新建事故记录：InsertT_Traffic返回11位事故编号 */
	private void httpPostToCreateAccident() {
		// Captured as finals so the callback stores exactly the trimmed values that were sent,
		// even if the fields change while the request runs.
		final String time = AccTimeEdit.getText().toString().trim();
		final String addr = AccAddrEdit.getText().toString().trim();
		RequestParams params = new RequestParams();
		try {
			JSONObject p = new JSONObject();
			p.put("UserID", UserInfoPrefs.getString("userID", ""));
			p.put("CurrDate", time);
			p.put("Addr", addr);
			// FromType carries the user's auth value; a missing key sends an empty string.
			p.put("FromType", UserInfoPrefs.getString("auth", ""));
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(p.toString(), "UTF-8"));
		} catch (Exception e) {
			// Reached only if building the JSON body or its entity throws; no request is sent in
			// that case.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9000/CarRun.svc/InsertT_Traffic", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AccidentHandleFirstActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// An empty id means no record was created; GlobalParam is left untouched,
						// so a retry starts from the same state.
						String id = JSONUtils.getValue(responseInfo.result);
						if (id.length() == 0) {
							Toast.makeText(AccidentHandleFirstActivity.this, "事故处理记录创建失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// 清除上一起事故留下的数据
						AccidentQueryTrafficIdActivity.resetAccHandle();
						GlobalParam.AccPhotosList.clear();
						GlobalParam.AccHandleResult = null;
						// These two values together are what onCreate and the next button test to
						// recognise a record in progress.
						GlobalParam.TraffId = id;
						GlobalParam.TrafficStatus = "New";
						GlobalParam.AccTime = time;
						GlobalParam.AccAddress = addr;
						startPhotos();
					}
				});
	}

	private void startPhotos() {
		// Auth "3" or "4" opens the far-view photo screen; any other value, including a missing
		// one, opens the contact-position photo screen.
		String auth = UserInfoPrefs.getString("auth", "");
		Intent intent;
		if (auth.equals("3") || auth.equals("4"))
			intent = new Intent(this, AccidentRemotePhotoActivity.class);
		else
			intent = new Intent(this, AccidentMassesContactPhotoActivity.class);
		startActivity(intent);
		// Finishing keeps one screen of the flow alive at a time; the photo screens start this one
		// again to go back.
		finish();
	}

	private void goBack() {
		// Back always returns to the accident query screen, whatever screen opened this one.
		startActivity(new Intent(this, AccidentQueryTrafficIdActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same route as the title-bar button and consumes the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
