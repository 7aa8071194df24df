/*
 * Shows road names fetched with one GET request. init starts the request, then onCreate builds the
 * views and shows a progress dialog. The success callback fills items and the code-to-name map,
 * dismisses the dialog through the handler, and binds both the button grid and the autocomplete
 * box. Picking a name in either view looks up its code, opens ActivityRoadPic with it under
 * roadCode and closes this screen.
 */
package org.syvotra.pulltorefreshtest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.ActivityRoadPic;
import org.syvotra.R;
import org.syvotra.adapter.RoadListAdapter;
import org.syvotra.sqlite.Entity.RoadEntity;
import org.syvotra.ui.AppsViewPagerActivity;

public class publlRoadActivtiy extends Activity {
	private ImageButton btn_left_button;
	private EditText edit_select_key;
	private AutoCompleteTextView auto_select_key;
	private TextView TitleName = null;
	private CustomListView lv;
	private MainSexangleAdapter adapter;
	private RoadListAdapter Roadadapter;
	private ProgressDialog pd;
	/**
	 * Road names in response order. This list backs both the grid and the dropdown, so a grid
	 * position indexes straight into it.
	 */
	List<String> items=new ArrayList<String>();
	List<String> itemBySelect=new ArrayList<String>();
	/**
	 * Pairs each road code with its name in both directions, so getKey turns a shown name back
	 * into its code.
	 */
	BidiMap<String,String> bidiMap=new DualHashBidiMap<String,String>();
	RoadEntity roadEntity=null;
	private List<String> list=null;
	
	RefreshableView refreshableView;
	ListView listView;

	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FillControl();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载数据编程方式使用
		init();

		
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_main_road);

		auto_select_key = (AutoCompleteTextView) findViewById(R.id.auto_select_key);
		auto_select_key.setHint("输入2位后进行筛选");

		TitleName=(TextView)findViewById(R.id.title);
		
		TitleName.setText("路口图片");
		
		lv =(CustomListView) findViewById(R.id.sexangleView);
		//返回按钮
		btn_left_button  = (ImageButton)findViewById(R.id.left_button);
		btn_left_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(publlRoadActivtiy.this,AppsViewPagerActivity.class);
				startActivity(intent);
				publlRoadActivtiy.this.finish();
			}
		});
		// The dialog is shown last. The handler closes it after a failed, a fully parsed or an
		// unparsable response.
		pd= ProgressDialog.show(this, "加载中", "数据加载中，请稍后……");
	}
	/**
	 * Every message, whatever its what value, only dismisses the dialog, so pd must already exist
	 * when a message is handled.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss(); // 关闭ProgressDialog
		};
	};
	
	private void init() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send
				(
						HttpRequest.HttpMethod.GET,
						"http://203.0.113.10:9000/CarRun.svc/GetRoad",
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								// A network failure still closes the dialog but leaves the list
								// empty.
								handler.sendEmptyMessage(0);
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONArray jsonArray=new JSONArray(responseInfo.result);
									// Each element adds its name to items and pairs its code with
									// that name. For example, [{RoadCode:"A1",RoadName:"North"}]
									// gives items ["North"], and getKey("North") returns "A1". If
									// two codes share a name, the BidiMap keeps only the later
									// pair while items lists the name twice.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObj=jsonArray.optJSONObject(i);
										// getString throws JSONException when a key is missing,
										// which jumps to the catch below. Names added before that
										// point stay in items.
										String RoadCode=jsonObj.getString("RoadCode");
										String RoadName=jsonObj.getString("RoadName");
										items.add(RoadName);
										bidiMap.put(RoadCode,RoadName);
									}
					  				handler.sendEmptyMessage(0);
					  				
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(publlRoadActivtiy.this,  
											android.R.layout.simple_dropdown_item_1line, items);

									FillControl();

									auto_select_key.setAdapter(adapter);
									auto_select_key.setOnItemClickListener(new AdapterView.OnItemClickListener(){

										@Override
										public void onItemClick(AdapterView<?> arg0,
																View arg1, int arg2, long arg3) {
											// After a pick, the text box holds the chosen name, so
											// getKey returns its code. Text that is not in the map
											// gives a null code.
											String name=auto_select_key.getText().toString();
											String code=bidiMap.getKey(name);
											Intent intent = new Intent(publlRoadActivtiy.this, ActivityRoadPic.class);
											//传递road的代码值到下一个页面
											intent.putExtra("roadCode",code);
											startActivity(intent);
											publlRoadActivtiy.this.finish();
										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(0);
								}
								
							}
						});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens AppsViewPagerActivity and finishes this screen. False is returned for every
		// key, so no key is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK )
		{
			Intent intent = new Intent(publlRoadActivtiy.this,AppsViewPagerActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	private void FillControl()
	{		

		// A new adapter is made on each call, so a repeat call shows the current contents of
		// items.
		MainSexangleAdapter adapter = new MainSexangleAdapter(this, items,bidiMap);

		lv.setAdapter(adapter);//将适配器的数据传送给ListView

		lv.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				// arg2 is the clicked position. It matches the index in items because the adapter
				// draws from that same list.
				String name=items.get(arg2);
				//获取路口名称中的路口名称，拿到code，然后跳转，然后请的页面拿着code获取图片
				String code=bidiMap.getKey(name);
				Intent intent = new Intent(publlRoadActivtiy.this, ActivityRoadPic.class);
				intent.putExtra("roadCode",code);
				startActivity(intent);
				finish();
			}
		});

	}
}
