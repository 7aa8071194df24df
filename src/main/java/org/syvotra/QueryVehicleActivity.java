/*
 * Takes a plate number, a second identifier and a plate type chosen in a spinner, and POSTs them
 * as a JSON body to a fixed remote service through xUtils HttpUtils. The spinner listener turns
 * the selected position into a two-digit type code kept in PlateType, which is read when the
 * request is built. A progress dialog stays up until one of the two callbacks dismisses it. A
 * failure shows a toast. A successful body that is the literal text "null" also shows a toast, and
 * any other body is passed to QueryVechResActivity as the "vechResult" extra before this screen
 * finishes.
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

public class QueryVehicleActivity extends Activity {
	
	private static final String TAG = QueryVehicleActivity.class.getCanonicalName() ;
	
	/**
	 * Same order as the result screen's array. Spinner position p becomes code "0" + (p + 1).
	 */
	private static final String[] PlateTypesList={
		
		 	"大型汽车",
			"小型汽车",
			"普通摩托车",
			"轻便摩托车",
			"低速车",
			"拖拉机",
			"挂车",
			"教练汽车"
			
		};
		/**
		 * Starts at "02", matching the default spinner selection of position 1, so the code is
		 * valid even before the listener fires.
		 */
		private String PlateType = "02";
		private EditText LuMEditText = null;
		private EditText PlateNumEditText = null;
		private String PlateNum = null;
		private EditText PlateIdEditText = null;
		private String PlateId = null;
		
		private TextView TitleTextView = null;
		private ImageButton HomeBackBtn = null;
		private Button QuerySubmitBtn = null;
		
		private Spinner mSpinner = null;
		private ArrayAdapter<String > mAdapter ;
		
		private ProgressDialog WaitProgress ;
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_query_vehicle);
			
			TitleTextView = (TextView)findViewById(R.id.title);
			TitleTextView.setText("机动车查询");
			HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
			HomeBackBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QueryVehicleActivity.this, AppsViewPagerActivity.class);
					startActivity(intent);
					finish();
				}
			});
			mSpinner = (Spinner)findViewById(R.id.plate_type_spinner);
			mAdapter = new ArrayAdapter<String>(QueryVehicleActivity.this,android.R.layout.simple_spinner_item,
					PlateTypesList);
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(mAdapter);
			mSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
			mSpinner.setSelection(1);//默认选中
			LuMEditText = (EditText)findViewById(R.id.luM_text);
			PlateNumEditText = (EditText)findViewById(R.id.plate_num);
			PlateIdEditText = (EditText)findViewById(R.id.vehicle_identify);
		
			QuerySubmitBtn = (Button) findViewById(R.id.submit_confirm_btn);
			QuerySubmitBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//发送POST请求
					httpPostMethodToQueryVechile();	
				}
			});
		}
		
		private void httpPostMethodToQueryVechile(){
			
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			
			JSONObject jsonBody = new JSONObject();
			try {
				
				// The input is upper-cased and then prefixed with "M".
				PlateNum = PlateNumEditText.getText().toString().toUpperCase();
				PlateNum = "M"+PlateNum;
				PlateId = PlateIdEditText.getText().toString();
				
				// The length check counts the added "M", so five typed characters pass: "ab123"
				// becomes "MAB123", which has length 6. The identifier must have at least six
				// characters as typed. Returning here means no dialog is shown and no request is
				// sent.
				if(PlateNum.length() < 6 || PlateId.length() < 6)
				{
					Toast.makeText(this, "请确认信息是否正确且完整", Toast.LENGTH_LONG).show();
					return ;
				}
				
				jsonBody.put("CarNumber", PlateNum);
				// The identifier is sent under "CarType" and the spinner code under "Type".
				jsonBody.put("CarType", PlateId);
				jsonBody.put("Type", PlateType);
				
				params.setContentType("application/json");
				// The StringEntity constructor declares UnsupportedEncodingException, which the
				// first catch reports in a toast.
				params.setBodyEntity(new StringEntity(jsonBody.toString(),"UTF-8"));
				//提示等待对话框
				
				
				WaitProgress = ProgressDialog.show(this, "机动车查询", "机动车查询过程中，请稍候……");
				
				// send returns at once. The reply arrives later in onFailure or onSuccess, and
				// each of them dismisses WaitProgress.
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9000/CarRun.svc/GetJdcInfo", params,
						new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
						WaitProgress.dismiss();
						
						Toast.makeText(QueryVehicleActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						// String.valueOf turns a null message into the text "null" for the log.
						Log.d("vehicle_query", String.valueOf(arg0.getMessage()));
						
						
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						//取消进度条
						WaitProgress.dismiss();
						
						String result = responseInfo.result;
						// The literal body "null" means no record was found. The user stays on
						// this screen to correct the input.
						if(result.equals("null"))
							Toast.makeText(QueryVehicleActivity.this,"无当前机动车相关信息\n请确认信息是否填写正确", Toast.LENGTH_LONG).show();
						else
						{
						Intent intent = new Intent(QueryVehicleActivity.this, QueryVechResActivity.class);
						//将查询结果的JSON数据作为字符串传递给下一个Activity
						intent.putExtra("vechResult", result);
						startActivity(intent);
						// Finishing here means back on the result screen starts a fresh query
						// screen rather than returning to this one.
						finish();
						}
						
						
						
						
					}
				});
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			
			}catch(JSONException ej){
				// A JSON build failure ends the method quietly, with no dialog and no request.
				ej.printStackTrace();
				
			}//catch	
			
			
		}
		
		
		//监听导航回退按钮事件
		@Override
		public boolean onKeyDown(int keyCode,KeyEvent event){
			if(keyCode == KeyEvent.KEYCODE_BACK){
				// Back from this screen always goes to AppsViewPagerActivity, whatever the auth
				// level.
				Intent intent = new Intent(this,AppsViewPagerActivity.class);
				startActivity(intent);
				finish();
			}
			
			// Returns false for every key, the back key included.
			return false;
		}
		
		
		//Spinner选择器的内部class类
		private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 gives "01" and position 7 gives "08". The code stays two digits only
				// because the list has fewer than ten entries.
				PlateType = "0" + (position + 1);
			}


			/**
			 * No action here, so PlateType keeps the last chosen code.
			 */
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		}

}
