/*
 * Shows a form for looking up a motor vehicle. The user picks a plate category from a spinner and
 * types a plate number, and a button posts both as JSON to a remote service. The spinner listener
 * keeps PlateType in step with the selection, and the submit handler reads it when it builds the
 * request. A progress dialog opens before the asynchronous POST and is dismissed in both
 * callbacks. A response other than "null" goes to QueryVechResActivity as the "vechResult" extra,
 * and both back paths open AppsViewPagerActivity and finish this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class QueryVehiclePoliceActivity extends Activity{
	
	private static final String TAG = QueryVehiclePoliceActivity.class.getCanonicalName();
	/**
	 * The order of these labels fixes the code the listener derives from each one, so the first
	 * label maps to "01" and the eighth to "08".
	 */
	private static final String[] PlateTypesList = new String[]{
		"大型汽车", "小型汽车", "普通摩托车", "轻便摩托车", "低速车",
		"拖拉机", "挂车", "教练汽车"}; 
	private ProgressDialog WaitProgress;
	private ArrayAdapter<String> mAdapter = null;
	/**
	 * Starts at "02", which is the code the listener gives for position 1, the position onCreate
	 * selects, so the field matches the spinner before any selection callback has run.
	 */
	private String PlateType = "02";
	private EditText LuMEditText = null;
	private EditText PlateNumEditText = null;
	private String PlateNum = null;
	private TextView TitleTextView = null;
	private ImageButton HomeBackBtn = null;
	private Button QuerySubmitBtn = null;
	private Spinner mSpinner = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_vehicle_police);
		TitleTextView = (TextView) findViewById(R.id.title);
		TitleTextView.setText("机动车查询");
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(QueryVehiclePoliceActivity.this, AppsViewPagerActivity.class);
                startActivity(intent);
                finish();
			}
		});
		mSpinner = (Spinner)findViewById(R.id.plate_type_spinner);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, PlateTypesList);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		mSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		// The default selection is the second label, whose code is "02".
		mSpinner.setSelection(1);
		
		LuMEditText = (EditText) this.findViewById(R.id.luM_text);
		PlateNumEditText = (EditText) this.findViewById(R.id.plate_num);
		QuerySubmitBtn = (Button) findViewById(R.id.submit_confirm_btn);
		QuerySubmitBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				httpPostMethodToPoliceQueryVechile();
			}
		});
	}
	
	/**
	 * Upper-cases the typed plate, prefixes "M" and checks the length. It then puts the plate
	 * under "Hphm" and PlateType under "Hpzl" in a JSON body and starts the POST. The method
	 * returns as soon as the request is queued, and the result is handled in the callbacks.
	 */
	private void httpPostMethodToPoliceQueryVechile() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			PlateNum = PlateNumEditText.getText().toString().toUpperCase();
			// The prefix is added before the length check, so the check counts it: typing "ab12c"
			// gives "MAB12C" (6 characters) and passes, while four typed characters give 5 and are
			// rejected.
			PlateNum = "M" + PlateNum;
			if (PlateNum.length() < 6) {
				Toast.makeText(this, "请确认信息是否正确且完整", Toast.LENGTH_LONG).show();
			} else {
				json.put("Hphm", PlateNum);
				json.put("Hpzl", PlateType);
				params.setContentType("application/json");
				params.setBodyEntity(new StringEntity(json.toString(), "UTF-8"));
				// Kept in a field so that either callback can dismiss it when the request ends.
				WaitProgress = ProgressDialog.show(QueryVehiclePoliceActivity.this,
						"机动车查询", "机动车查询过程中，请稍候……");
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:9000/CarRun.svc/GetJdcInforByHpzlAndHphm",
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								WaitProgress.dismiss();
								Toast.makeText(QueryVehiclePoliceActivity.this, "网络异常",Toast.LENGTH_SHORT).show();
								Log.d("syvotra", String.valueOf(error.getMessage()));
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								WaitProgress.dismiss();
								String result = responseInfo.result;
								// A body of exactly "null" is treated as no matching vehicle, and
								// the form stays open so the input can be corrected.
								if(result.equals("null")){
									Toast.makeText(QueryVehiclePoliceActivity.this, "无当前机动车相关信息\n请确认信息是否填写正确", Toast.LENGTH_LONG).show();
								}else{
									Intent intent = new Intent(QueryVehiclePoliceActivity.this, QueryVechResActivity.class);
									intent.putExtra("vechResult", result);
									startActivity(intent);
									// Closes the form after handing the response to the result
									// screen.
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
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(QueryVehiclePoliceActivity.this, AppsViewPagerActivity.class);
            startActivity(intent);
            finish();
        }
        return false;
    }
	
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
    	/**
    	 * Position 0 yields "01" and position 7, the last label, yields "08".
    	 */
    	public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
    		// plate type code is the 1-based spinner position with a leading zero
    		PlateType = "0" +(pos+1);
    	}
        /**
         * PlateType keeps its last value when the selection is cleared.
         */
        public void onNothingSelected(AdapterView<?> parent) {
    	}
	}
}
