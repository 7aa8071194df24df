/*
 * Builds a plate-only violation query: the user picks a plate type and enters a plate number,
 * which is length-checked and posted as JSON by xUtils HttpUtils. The spinner listener keeps
 * PlateType up to date, and the submit handler reads the text field only when it is pressed. Once
 * the asynchronous reply arrives, it either produces a toast or is written to the static
 * GlobalParam.ViolResults before QueryViolResultActivity starts. That field is cleared when the
 * screen is created and on each route back to AppsViewPagerActivity.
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
import org.syvotra.enity.GlobalParam;
import org.syvotra.ui.AppsViewPagerActivity;

public class QueryViolationsPoliceActivity extends Activity {
	
	private final static String TAG = QueryViolationsPoliceActivity.class.getCanonicalName();  
	
	//车牌类型
	private static final String[] PlateTypesList = {
														"大型汽车","小型汽车","普通摩托车","轻便摩托车",
														"低速车","拖拉机","挂车","教练汽车"
												   };
	private ArrayAdapter<String> mAdapter;
	private Spinner  mSpinner;
	
	//标题和返回按钮
	private TextView    TitleTextView ;
	private ImageButton HomeBackBtn ;
	
	//等待提示
	private ProgressDialog WaitProgress;
	
	//车牌号和提交按钮
	private EditText PlateNumEditText;
	private Button   QuerySubmitBtn;
	
	/**
	 * Code for the selected plate type. Its initial value "02" corresponds to spinner index 1,
	 * which onCreate selects.
	 */
	private String PlateType = "02";
	private String PlateNum  = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_query_violations_police);
		
		//标题和返回首页按钮
		TitleTextView = (TextView) findViewById(R.id.title);
		TitleTextView.setText("交通违法查询");
		HomeBackBtn   = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				//将返回结果清空
				GlobalParam.ViolResults = null;
				//返回首页
				Intent intent = new Intent(QueryViolationsPoliceActivity.this,AppsViewPagerActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		//车牌类型
		mSpinner = (Spinner) findViewById(R.id.plate_types_list);		
		mAdapter = new ArrayAdapter<String>(QueryViolationsPoliceActivity.this, android.R.layout.simple_spinner_item, PlateTypesList);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		mSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		// Selecting index 1 keeps the displayed type consistent with PlateType's default.
		mSpinner.setSelection(1);
		
		PlateNumEditText = (EditText) findViewById(R.id.plate_types_body);
		
		//将返回结果清空
		GlobalParam.ViolResults = null;
		
		QuerySubmitBtn = (Button) findViewById(R.id.query_submit_btn);
		QuerySubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				httpPostMethodToPoliceQueryViolations();
			}
		});
		
	}
	
	//方法：使用http发起POST请求
	private void httpPostMethodToPoliceQueryViolations(){
		HttpUtils httpUtils = new HttpUtils();
		
		RequestParams params = new RequestParams();
		JSONObject p = new JSONObject();
		try {			
			PlateNum = PlateNumEditText.getText().toString();
			// The "M" prefix counts toward the minimum, so the user must type at least 5
			// characters. For example, "ab12" becomes "MAB12", length 5, and is rejected.
			PlateNum = "M" + PlateNum.toUpperCase();
			
			//判断用户输入的信息长度是否合格
			if(PlateNum.length() < 6){
				// This form checks only the plate number; a short plate shows this toast and
				// nothing is sent.
				Toast.makeText(QueryViolationsPoliceActivity.this, "请确认信息是否正确且完整", Toast.LENGTH_LONG).show();
				
			}else{
				// The JSON body pairs the plate under "Hphm" with the type code under "Hpzl", for
				// example {"Hphm":"MAB123","Hpzl":"02"}.
				p.put("Hphm", PlateNum);
				p.put("Hpzl", PlateType);
				
				params.setContentType("application/json");
				// The UTF-8 StringEntity constructor can throw UnsupportedEncodingException, which
				// is caught below and shown as a toast.
				params.setBodyEntity(new StringEntity(p.toString(), "UTF-8"));
				
				// The progress dialog opens only after validation passes and is closed in
				// whichever callback runs.
				WaitProgress = ProgressDialog.show(QueryViolationsPoliceActivity.this,"交通违法查询","交通违法查询中，请稍候……");
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:9000/CarRun.svc/GetWeizhangByHphmAndHpzl", params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String tempString = responseInfo.result;
								// Replies under 10 characters mean no records for this plate; the
								// form stays open.
								if(tempString.length() < 10){
									WaitProgress.dismiss();
									Toast.makeText(QueryViolationsPoliceActivity.this, "当前该车牌无违法记录",Toast.LENGTH_LONG).show();
								}else{
									WaitProgress.dismiss();
									Intent intent = new Intent(QueryViolationsPoliceActivity.this,QueryViolResultActivity.class);
									// The result text is handed over through the shared static
									// field. This activity then finishes, so returning from the
									// result screen does not land back on this form.
									GlobalParam.ViolResults = tempString;
									startActivity(intent);
									finish();
								}
								
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								WaitProgress.dismiss();
								Toast.makeText(QueryViolationsPoliceActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
								// Wrapping the message in String.valueOf prevents the log call
								// from receiving a null message.
								Log.d("syvotra", String.valueOf(error.getMessage()));
							}
						});
			}
			
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			Toast.makeText(QueryViolationsPoliceActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (JSONException e1) {
			// JSON errors are printed only, with no toast.
			e1.printStackTrace();
		}
	}
	
	//方法：更新车牌类型
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// The position plus one is added before concatenation, so position 0 sends "01" and
			// position 7 sends "08".
			PlateType = "0" + (pos+1);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	//拦截返回按钮
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
 	   // Intercepting Back clears any stored result and starts the home screen explicitly before
 	   // closing this one.
 	   if (keyCode == KeyEvent.KEYCODE_BACK){
	                GlobalParam.ViolResults = null;
	                Intent intent = new Intent(this,AppsViewPagerActivity.class);  
	                startActivity(intent);  
	                finish();  
          }
 	   return false;
    } 

}
