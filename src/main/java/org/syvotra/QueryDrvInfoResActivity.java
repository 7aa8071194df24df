/*
 * Shows the result of a driving-licence query, which arrives as a JSON string in the
 * "drvInfoResult" extra. onCreate reads the "auth" value from the "user_info" preferences, binds
 * the views, builds the status-code map and then parses the JSON into the text fields. The map has
 * to exist before parsing because the status field is looked up in it. Both the title-bar button
 * and the hardware back key open the police query screen when auth is "3" and the ordinary driver
 * query screen otherwise, then finish this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QueryDrvInfoResActivity  extends Activity {
	
	private static final String TAG = QueryDrvInfoResActivity.class.getCanonicalName();
	
	private TextView TitleTextView = null;
	private ImageButton BackBtn = null;
	private String JsonDrvInfoResult = null;
	/**
	 * Turns the single-letter "ZT" code into display text; it stays null until initAllHashMap
	 * runs.
	 */
	private Map<String,String> LicStateMap = null;
	
	//驾驶证信息字段
	private TextView DrvrName = null;
	private TextView DrawLicDate = null;
	private TextView ValidDate = null;
	private TextView LicState = null;
	private TextView Points = null;
	
	private SharedPreferences UserInfoPrefs = null;
	/**
	 * Taken from preferences, with "0" when nothing is stored; only "3" sends back navigation to
	 * the police query screen.
	 */
	private String UserAuth = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_drv_info_res);
		
		UserInfoPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
		UserAuth = UserInfoPrefs.getString("auth", "0");
		
		TitleTextView = (TextView)findViewById(R.id.title);
		TitleTextView.setText("驾驶证查询结果");
		BackBtn = (ImageButton)findViewById(R.id.left_button);
		BackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				if(UserAuth.equals("3"))
					intent = new Intent(QueryDrvInfoResActivity.this,QueryDriverInfoPoliceActivity.class);
				else
					intent = new Intent(QueryDrvInfoResActivity.this,QueryDriverInfoActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Must come before parseJsonDrvInfo, which calls LicStateMap.get.
		initAllHashMap();
		
		//驾驶证基本信息的TextView
		 DrvrName = (TextView)findViewById(R.id.driver_name);
		 DrawLicDate = (TextView)findViewById(R.id.draw_license_date);
		 ValidDate = (TextView)findViewById(R.id.license_valid_date);
		 LicState = (TextView)findViewById(R.id.license_state);
		 Points = (TextView)findViewById(R.id.points);
		
		
		JsonDrvInfoResult = this.getIntent().getStringExtra("drvInfoResult");
		parseJsonDrvInfo(JsonDrvInfoResult);
		
		
		
	}
	
	private void initAllHashMap(){
		
		// The puts run in an anonymous subclass's instance initializer. Codes that are not listed,
		// such as "O" or "Q", make get return null.
		LicStateMap = new HashMap<String ,String >() {

			private static final long serialVersionUID = 1L;

			{
			
		put("A", "正常");
		put("B", "超分");
		put("C", "转出");
		put("D", "暂扣");
		put("E", "撤销");
		put("F", "吊销");
		put("G", "注销");
		put("H", "违法未处理");
		put("I", "事故未处理");
		put("J", "停止使用");
		put("K", "扣押");
		put("L", "锁定");
		put("M", "逾期未换证");
		put("N", "延期换证");
		put("P", "延期体检");
		put("R", "注销可恢复");
		put("S", "逾期未审验");
		put("T", "延期审验");
		put("U", "扣留");
		}
		};
		
		
	}
	
	private void parseJsonDrvInfo(String drvinfo){
		
		try {
			// Fields are filled one at a time. If a key is missing, getString throws at that
			// point: fields set before it keep their values and the ones after keep their layout
			// text.
			JSONObject jsonObj = new JSONObject(drvinfo);
			DrvrName.setText(jsonObj.getString("XM"));
			// Only the text before the first space is kept, so a "<date> <time>" value shows just
			// the date part; a value with no space is shown whole.
			DrawLicDate.setText(jsonObj.getString("CCLZRQ").split(" ")[0]);
			ValidDate.setText(jsonObj.getString("SYYXQZ").split(" ")[0]);
			LicState.setText(LicStateMap.get(jsonObj.getString("ZT")));
			Points.setText(jsonObj.getString("LJJF"));
			
		} catch (Exception e) {
			e.printStackTrace();	
		}
		
	}
	
	
	//监听导航栏返回键
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Same target choice as the title-bar button, based on UserAuth.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent;
			if(UserAuth.equals("3"))
				intent = new Intent(QueryDrvInfoResActivity.this,QueryDriverInfoPoliceActivity.class);
			else
				intent = new Intent(QueryDrvInfoResActivity.this,QueryDriverInfoActivity.class);
			startActivity(intent);
			finish();
		}
		// Returns false for every key, the back key included.
		return false;
	}

}
