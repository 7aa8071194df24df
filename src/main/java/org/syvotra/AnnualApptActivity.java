/*
 * Lets the user pick a plate type and enter a plate number, then either opens one of two booking
 * screens or posts a lookup to a remote service and, when a booking exists, hands the raw response
 * to the result screen. One click listener routes every button. The query path runs InfoAvailable,
 * then PostData, whose asynchronous callback calls parseQueryResult. PlateType is shared state
 * written by the spinner listener and read when the request body is built. Each navigation
 * finishes this activity, and back goes to the app hub instead of the previous screen.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.SyvotraHelp;

//年审预约主界面，点击预约跳转到预约页面或点击查询跳转到查询结果页面
public class AnnualApptActivity extends Activity {
	
	protected static final String  TAG = AnnualApptActivity.class.getCanonicalName();
	/**
	 * Default matches the spinner's initial selection of index 1, which the listener also maps to
	 * "02".
	 */
	private String PlateType = "02";
	/**
	 * Entry order matters: an entry's position plus one becomes the type code sent, so inserting
	 * or reordering entries changes the codes.
	 */
	private String[] PlateTypesList = { "大型汽车", "小型汽车", "普通摩托车", "轻便摩托车", "低速车", "拖拉机", "挂车", "教练汽车"};
	private Spinner mSpinner;
	private ArrayAdapter<String> mAdapter;
	private EditText PlateNumHeader;
	private EditText PlateNumEditTxt;
	private Button AnnualApptBtn;
	private Button NonLocalApptBtn;
	private Button SubmitQueryBtn;
	
	private TextView Title;
	private ImageButton HomeBackBtn;
	
	private ProgressDialog WaitProgress;
	
	private View.OnClickListener BtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hphm => plateNum   Hpzl => PlateType
			Intent intent = null;
			// Navigation branches start the target and then finish this activity so it does not
			// stay on the back stack; the query branch leaves the activity open until the response
			// decides.
			switch(v.getId()) {
			case R.id.annual_appt_btn:
				//预约
				intent = new Intent(AnnualApptActivity.this, AnnualApptLocalActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.nonlocal_annual_appt_btn:
				//异地预约
				intent = new Intent(AnnualApptActivity.this, AnnualApptCreateActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.next_step_btn:
				//查询
				if(InfoAvailable()) {
					PostData();
				}
				break;
			case R.id.left_button:
				//返回主界面
				intent = new Intent(AnnualApptActivity.this, AppsViewPagerActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
		
	};
	
	private boolean InfoAvailable() {
		// Rejects a header shorter than two characters or a number shorter than five; the header
		// check also guarantees that PostData's substring(1) leaves at least one character.
		if(PlateNumHeader.getText().toString().length() < 2 || PlateNumEditTxt.getText().toString().length() < 5) {
			SyvotraHelp.alert(AnnualApptActivity.this, "请确认信息是否正确且完整");
			return false;
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_annual_appt);
		
		Title = (TextView) findViewById(R.id.title);
		Title.setText("车检预约");
		
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		
		mSpinner = (Spinner) findViewById(R.id.annual_appt_spinner);
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, PlateTypesList);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		mSpinner.setSelection(1);
		mSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());

		PlateNumHeader = (EditText) findViewById(R.id.luM_text);
		PlateNumEditTxt = (EditText) findViewById(R.id.annual_appt_plate_num);
		AnnualApptBtn = (Button) findViewById(R.id.annual_appt_btn);
		AnnualApptBtn.setOnClickListener(BtnClickListener);
		NonLocalApptBtn = (Button) findViewById(R.id.nonlocal_annual_appt_btn);
		NonLocalApptBtn.setOnClickListener(BtnClickListener);
		SubmitQueryBtn = (Button) findViewById(R.id.next_step_btn);
		SubmitQueryBtn.setText("提交查询");
		SubmitQueryBtn.setOnClickListener(BtnClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by explicitly opening the hub and finishing; every key, back or not,
		// returns false without calling super.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(AnnualApptActivity.this, AppsViewPagerActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Position 0 gives "01", position 1 gives "02", up to position 7 giving "08"; the
			// eight-entry list keeps the code at two digits.
			PlateType = "0" + (pos + 1);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}

	private void PostData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject p = new JSONObject();
		try {
			// Drops the header's first character and appends the uppercased number, e.g. header
			// "X1" with "ab123" gives "1AB123".
			p.put("Hphm", PlateNumHeader.getText().toString().substring(1) + PlateNumEditTxt.getText().toString().toUpperCase());
			p.put("Hpzl", PlateType);
			params.setContentType("application/json");
			StringEntity param = new StringEntity(p.toString(), "UTF-8");
			params.setBodyEntity(param);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Shown before sending; both callbacks dismiss it, so every completed request clears it.
		WaitProgress = ProgressDialog.show(AnnualApptActivity.this, "车检预约", "车检预约查询中，请稍候……");
		httpUtils.send(HttpRequest.HttpMethod.POST, 
				"http://203.0.113.10:9000/CarRun.svc/SearchYuyueInfor",
				params, new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AnnualApptActivity.this, arg0.getMessage(), Toast.LENGTH_SHORT).show();
						WaitProgress.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Dismissed before parsing because parseQueryResult may finish this
						// activity.
						WaitProgress.dismiss();
						parseQueryResult(arg0.result);
					}
			
		});
	
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			WaitProgress.dismiss();
		}
	};
	private void parseQueryResult(String res) {
		try {
			// Expects a JSON array and reads only the first element's Yypc; "0" means no booking,
			// and any other value forwards the full unparsed text as "queryRes" for the result
			// screen to parse. Malformed JSON or a missing Yypc is only printed, leaving the user
			// on this screen without a message.
			JSONArray json = new JSONArray(res);
			JSONObject j = (JSONObject)json.opt(0);
			if(j.getString("Yypc").equals("0")) {
				SyvotraHelp.alert(AnnualApptActivity.this, "当前用户无车检预约信息");
				return;
			}
			
			Intent intent = new Intent(AnnualApptActivity.this, AnnualApptQueryResultActivity.class);
			intent.putExtra("queryRes", res);
			startActivity(intent);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
