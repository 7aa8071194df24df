/*
 * Shows the illegal-parking screen: an instruction page in a WebView, plus buttons that open photo
 * screens or return home. Both photo buttons pass the same title and icon-type extras, and every
 * navigation finishes this activity. It also holds a server query for a traffic record by phone
 * number. The query's JSON reply is parsed into the shared GlobalParam lists before the result
 * screen is opened.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.syvotra.cls.AccPhotoClass;
import org.syvotra.enity.GlobalParam;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.ui.CopyOfActivityPhotograph;
import org.syvotra.ui.SelActivityPhotograph;

public class IllegalParkingQueryActivity extends Activity{
	private static final String TAG = IllegalParkingQueryActivity.class.getCanonicalName();
	private Button QueryBtn, SkipBtn;
	private String TelNum = null;
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	private WebView IllegalParkingIntroWebView = null;
	/**
	 * Relative page path appended to the server base in onCreate.
	 */
	private String WebUrl = "Instructions.aspx?type=11";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illegal_parking_query);
		
		//标题栏
		Title = (TextView)findViewById(R.id.title);
		Title.setText("违法停车");
		
		//头部栏按钮
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		QueryBtn = (Button)findViewById(R.id.submit_query_btn);
		QueryBtn.setOnClickListener(BtnClickListener);
		SkipBtn = (Button)findViewById(R.id.next_step_btn);
		SkipBtn.setOnClickListener(BtnClickListener);
		SkipBtn.setText("新建");
		
		IllegalParkingIntroWebView = (WebView)findViewById(R.id.illegal_parking_intro_webview);
		// JavaScript is off and caching is disabled, so the page is fetched fresh each time the
		// screen opens.
		IllegalParkingIntroWebView.getSettings().setJavaScriptEnabled(false);
		IllegalParkingIntroWebView.getSettings().setBuiltInZoomControls(true);
		IllegalParkingIntroWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		IllegalParkingIntroWebView.loadUrl("http://203.0.113.10:8080/index/" + WebUrl);
		IllegalParkingIntroWebView.setWebViewClient(new WebViewClient() {
			//覆盖shouldOverrideUrlLoading 方法
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView rather than handed to another app;
				// returning true marks the navigation handled.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The error toast appends the WebView's description text.
				Toast.makeText(IllegalParkingQueryActivity.this, "网络连接失败，请重新加载！" + description, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//按钮事件监听器
	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = null;
			// Each branch finishes this activity after starting its target, so it does not remain
			// on the back stack.
			switch (v.getId()) {
			case R.id.left_button:
				intent = new Intent(IllegalParkingQueryActivity.this, AppsViewPagerActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.submit_query_btn:					//查询
				intent = new Intent(IllegalParkingQueryActivity.this, SelActivityPhotograph.class);
				intent.putExtra("titleName", "违法停车");
				// Icon type is passed as the String "4", not an int.
				intent.putExtra("iconType", "4");
				startActivity(intent);
				finish();
				break;
			case R.id.next_step_btn:					//跳过
				intent = new Intent(IllegalParkingQueryActivity.this, CopyOfActivityPhotograph.class);
				intent.putExtra("titleName", "违法停车");
				intent.putExtra("iconType", "4");
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	//查询未处理的交通事故案件
	private void httpGetToQueryTrafficId() {
		HttpUtils http = new HttpUtils();
		// The phone number goes into the path; the parse result decides between the result screen
		// and a toast.
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:9000/CarRun.svc/GetT_TraffByID/" + TelNum,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String errorMessage) {
						Toast.makeText(IllegalParkingQueryActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if( parseTrafficAccJson(info.result) ){
							// Marks the shared state as coming from a query before
							// AccidentResultSubmitActivity is opened.
							GlobalParam.TrafficStatus = "Query";
							Intent intent = new Intent(IllegalParkingQueryActivity.this, AccidentResultSubmitActivity.class);
							startActivity(intent);
							finish();
						}else{
							Toast.makeText(IllegalParkingQueryActivity.this, "无当前事故处理编号信息",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * Expects an object with T_First, a T_Second array and a T_Three array. Returns false when
	 * T_First.ID is "0" or any JSONException occurs, and true otherwise. The global lists are
	 * cleared before later keys are read, so a failure partway leaves them cleared or partly
	 * filled.
	 */
	private boolean parseTrafficAccJson(String res){
		Log.e(TAG, res);
		try {
			AccPhotoClass photo = null;
			String[] parts = null;
			String photo_num = null;
			
			JSONTokener jsonParser = new JSONTokener(res);                  
			JSONObject trafficAccStep = (JSONObject) jsonParser.nextValue();
			JSONObject fstStepObj = trafficAccStep.getJSONObject("T_First");
			if(fstStepObj.getString("ID").equals("0"))
				return false;/*未有事故处理编号信息*/
			
			//T_Second
			JSONArray secStepArray = trafficAccStep.getJSONArray("T_Second");
			if(GlobalParam.AccVehicleList != null && GlobalParam.AccVehicleList.size() > 0)
				GlobalParam.AccVehicleList.clear();
			for (int i = 0; i < secStepArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) secStepArray.get(i);
				try {
					// Each code is read as a string and shifted to zero-based, e.g. "1" becomes 0.
					// The values are only logged, and a non-numeric code just skips the rest of
					// that entry.
					int transp = Integer.parseInt(jsonObj.getString("Transportation")) - 1;
					int plate_type = Integer.parseInt(jsonObj.getString("CarType")) - 1; 
					int resp = Integer.parseInt(jsonObj.getString("Status")) - 1; 
					Log.d(TAG, "trasp: " + transp + ", plate_type: " + plate_type + ", resp: " + resp);
				} catch (NumberFormatException e) {
					e.toString();
				}
			}
			//T_Three
			JSONArray thirdStepArray = trafficAccStep.getJSONArray("T_Three");
			if(GlobalParam.AccPhotosList != null && GlobalParam.AccPhotosList.size() > 0)
				GlobalParam.AccPhotosList.clear();
			for (int j = 0; j < thirdStepArray.length(); j++) {
				JSONObject jsonObj = (JSONObject) thirdStepArray.get(j);
				// Photo number is the last underscore piece before the first dot: "a_12_3.jpg"
				// gives "a_12_3", then "3".
				parts = jsonObj.getString("AttachmentUrl").split("\\.")[0].split("_");
				photo_num = parts[parts.length - 1];
				photo = new AccPhotoClass(jsonObj.getString("PhotoType"), jsonObj.getString("AttachmentType"), jsonObj.getString("AttachmentUrl"), photo_num);
				GlobalParam.AccPhotosList.add(photo);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Back key returns to AppsViewPagerActivity and finishes; false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(IllegalParkingQueryActivity.this,
					AppsViewPagerActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
