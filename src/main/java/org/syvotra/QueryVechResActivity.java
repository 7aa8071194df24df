/*
 * Shows the result of a motor-vehicle query, which arrives as a JSON string in the "vechResult"
 * extra. Three code maps (body colour, status and use) and a fixed plate-type array turn coded
 * JSON fields into display text. The maps have to be built before parsing. The title-bar button
 * and the hardware back key go to the police vehicle query screen when the stored auth is "3" and
 * to QueryVehicleActivity otherwise, then finish this screen.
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

public class QueryVechResActivity extends Activity {
	
	private static final String TAG = QueryViolationsActivity.class.getCanonicalName();
	/**
	 * Index is the numeric "HPZL" code minus one, so "01" is entry 0 and "08" is entry 7. The
	 * order matches the plate-type spinner on the query screen.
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
	
	private String JsonVechResult = null;
	private TextView TitleTextView = null;
	private ImageButton BackBtn = null;
	/**
	 * Keyed by the "CSYS" field. There is no "F" entry, so that code and any other unlisted one
	 * give null.
	 */
	private Map<String ,String > ColorMap = null;
	/**
	 * Keyed by "ZT". It has no "F" entry.
	 */
	private Map<String , String > StateMap =null;
	/**
	 * Keyed by "SYXZ" and covers every letter from "A" to "S".
	 */
	private Map<String , String > NatureMap = null;
	
	//所有待查询信息的TextView
	private TextView PlateType =  null;
	private TextView PlateNum = null;
	private TextView VechileColor = null;
	private TextView VechileOwner = null;
	private TextView vechileBrand = null;
	private TextView VechileState = null;
	private TextView UseNature =null;
	private TextView ValidTerm = null;
	private TextView DiscardDeadline = null;
	private TextView MortgageTag =null;
	
	//用户信息
	private SharedPreferences UserInfoPrefs = null;
	/**
	 * Stays "0" when preferences hold no "auth" value. "3" picks the police query screen.
	 */
	private String Auth = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_vech_res);
		
		UserInfoPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
		Auth = UserInfoPrefs.getString("auth", "0");
		
		TitleTextView = (TextView)findViewById(R.id.title);
		TitleTextView.setText("机动车查询结果");
		BackBtn = (ImageButton)findViewById(R.id.left_button);
		BackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				if(Auth.equals("3"))
					intent = new Intent(QueryVechResActivity.this,QueryVehiclePoliceActivity.class);
				else
					intent = new Intent(QueryVechResActivity.this, QueryVehicleActivity.class);
				
				startActivity(intent);
				finish();
			}
		});
		// Must come before parseJsonVechInfo, which reads all three maps.
		initAllHashMap();
		PlateType = (TextView)findViewById(R.id.plate_type);
		PlateNum = (TextView)findViewById(R.id.plate_num);
		VechileColor = (TextView)findViewById(R.id.vechile_color);
		VechileOwner = (TextView)findViewById(R.id.vechile_owner);
		vechileBrand = (TextView)findViewById(R.id.vechile_brand);
		VechileState = (TextView)findViewById(R.id.vechile_state);
		UseNature = (TextView)findViewById(R.id.use_nature);
		ValidTerm =  (TextView)findViewById(R.id.valid_term);
		DiscardDeadline = (TextView)findViewById(R.id.discard_deadline);
		MortgageTag = (TextView)findViewById(R.id.mortgage_tag);
		 
		JsonVechResult = this.getIntent().getStringExtra("vechResult");
		parseJsonVechInfo(JsonVechResult);
	
	
	}
	
	private void initAllHashMap()
	{
		
		//初始化颜色的HashMap
		ColorMap = new HashMap<String ,String >(){

			private static final long serialVersionUID = 1L;

			{
					//车身颜色
				 	put("A","白"); 
				 	put("B","灰"); 
				 	put("C","黄"); 
				 	put("D","粉"); 
				 	put("E","红"); 
				 	put("G","绿"); 
				 	put("H","蓝"); 
				 	put("I","棕"); 
				 	put("J","黑"); 
			}
			
		};
		StateMap = new HashMap<String , String>()
		{

			private static final long serialVersionUID = 1L;

			{
				put("A", "正常");
				put("B", "转出");
				put("C", "被盗抢");
				put("D", "停驶");
				put("E", "注销");
				put("G", "违法未处理");
				put("H", "海关监管");
				put("I", "事故未处理");
				put("J", "嫌疑车");
				put("K", "查封");
				put("L", "扣留");
				put("M", "强制注销");
				put("N", "事故逃逸");
				put("O", "锁定");
			}
			
		};
		NatureMap = new HashMap<String , String>(){
			
			private static final long serialVersionUID = 1L;

			{
				put("A", "非营运");
				put("B", "公路客运");
				put("C", "公交客运");
				put("D", "出租客运");
				put("E", "旅游客运");
				put("F", "货运");
				put("G", "租赁");
				put("H", "警用");
				put("I", "消防");
				put("J", "救护");
				put("K", "工程救险");
				put("L", "营转非");
				put("M", "出租转非");
				put("N", "教练");
				put("O", "幼儿校车");
				put("P", "小学生校车");
				put("Q", "初中生校车");
				put("R", "危化品运输");
				put("S", "中小学生校车");
			}
			
		};
		
		
	
	}
	
	private void parseJsonVechInfo(String jsonRes){
		
		try {
			JSONObject jsonObj = new JSONObject(jsonRes);
			// The brand is set first, so it still shows if a later line throws.
			vechileBrand.setText(jsonObj.getString("CLPP1"));
			// Worked example: "02" parses to 2, giving index 1, which is "小型汽车". A code of "00" or
			// "09" throws ArrayIndexOutOfBoundsException and a non-numeric code throws
			// NumberFormatException. The catch below handles both, and the fields after this one
			// stay unset.
			PlateType.setText(PlateTypesList[Integer.valueOf(jsonObj.getString("HPZL"))-1]);
			// The character 鲁 is prepended to the plate number as received.
			PlateNum.setText("鲁"+jsonObj.getString("HPHM"));
			VechileColor.setText(ColorMap.get(jsonObj.getString("CSYS")));
			VechileOwner.setText(jsonObj.getString("SYR"));
			// Only the text before the first space is kept, which drops a trailing time part.
			DiscardDeadline.setText(jsonObj.getString("QZBFQZ").split(" ")[0]);
			ValidTerm.setText(jsonObj.getString("YXQZ").split(" ")[0]);
			VechileState.setText(StateMap.get(jsonObj.getString("ZT")));
			UseNature.setText(NatureMap.get(jsonObj.getString("SYXZ")));
			// Only the exact string "0" shows as not mortgaged. Any other value shows as
			// mortgaged.
			MortgageTag.setText(jsonObj.getString("DYBJ").equals("0") ? "未抵押":"已抵押");
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
	}
	
	//监听导航栏返回键
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Same target choice as the title-bar button, based on Auth.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent ;
			if(Auth.equals("3"))
				intent = new Intent(this,QueryVehiclePoliceActivity.class);
			else
				intent = new Intent(this,QueryVehicleActivity.class);
			startActivity(intent);
			finish();
		}
		// Returns false for every key, the back key included.
		return false;
	}

}
