/*
 * Collects and submits the parties of a minor accident. Each vehicle, non-motor vehicle or
 * pedestrian in the shared GlobalParam.AccVehicleList gets a row holding a name, ID number and
 * phone, plus a plate type, plate number, insurer and responsibility choice where its kind has
 * them. Rows write edits straight back into the shared list through text and selection listeners.
 * The add, delete and popup actions change that list and call notifyDataSetChanged, which rebuilds
 * the rows. The responsibility held by the first entry decides which options the other rows may
 * pick, using RespFirstList and RespOthersList. On submit the entries are checked, turned into a
 * JSON array and posted, and a reply without "null" moves on to AccidentResultSubmitActivity.
 */
package org.syvotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.cls.AccVehicleInfo;
import org.syvotra.enity.GlobalParam;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.SyvotraHelp;

public class AccidentHandleSecondActivity extends Activity {
	private static final String TAG = AccidentHandleSecondActivity.class.getCanonicalName();
	public static final String[] InsurerList = {
			"人保财险", "平安财险", "太平洋财险", "太平财险", "中华联合财险", "安华农业保险", "天平汽车保险",
			"阳光财险", "大地财险", "英大财险", "渤海保险", "华安财险", "泰山保险", "浙商保险", "人寿财险",
			"安邦财险", "都帮财险", "长安责任保险", "永安财险", "天安财险"};
	
	private PopupWindow mPopupWindow;
	private ListView SelectListView;
	private LinearLayout SelectedLayout;
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	private Button NextStepBtn = null;
	private ListView RespIdentifyListView = null;
	private AccHandleAdapter mAccHandleAdapter = null;
	private Button AddItemBtn = null;
	private int CurrItemId = 0;
	private int CurrSpinnerPos = 0;
	private int CurrResp = 6;
	private ArrayAdapter<String> AddItemAdapter = null;
	private boolean SpinnerFlag = false;
	private Button DelItemBtn = null;
	/**
	 * Read from the "modify" intent extra, defaulting to 0. A value of 1 changes the next button
	 * label, skips the status request in onCreate, and sends both the back button and the back key
	 * to AccidentResultSubmitActivity.
	 */
	private int IsModifyState = 0;
	private SharedPreferences UserInfoPrefs = null;
	/**
	 * Role read from the "auth" preference, or "0" when absent. Only "3" and "4" show the
	 * responsibility spinner. The back paths check "1"/"2" and "3"/"4", so any other value matches
	 * neither branch.
	 */
	private String UserAuth = null;
	/**
	 * Motor-vehicle plate types. A row stores the chosen index, and submit sends that index plus
	 * one as CarType, so "小型汽车" at index 1 is sent as 2.
	 */
	public static final String[] PlateType = {"大型汽车", "小型汽车", "普通摩托车", "轻便摩托车",
			"低速车", "拖拉机", "挂车", "教练汽车"};
	/**
	 * Kinds offered in a non-motor row. The chosen index goes into the same plate-type field used
	 * for PlateType and is likewise sent plus one.
	 */
	public static final String[] NonMontorType = {"电动自行车", "电动三轮车", "自行车"};
	/**
	 * Choices in the add popup. The clicked position 0, 1 or 2 is handed to addAccVehicleListItem
	 * as it stands.
	 */
	private final String[] TranspType = {"机动车", "非机动车", "行人"};
	//第一责任者列表
	private List<String> RespFirstList = new ArrayList<String>();
	//次责任者列表
	private List<String> RespOthersList = new ArrayList<String>();
	//所有责任列表列表
	private List<String> RespAllList = new ArrayList<String>();
	//当前责任者列表，用于更新
	private List<String> RespTmpList = null;
	
	/**
	 * Reads the modify flag and role, narrows the option lists from any existing entries, and
	 * binds the adapter. initRespAllList and initRespIdList must run before initAccVehicleList,
	 * because that method clears and refills RespFirstList when two or more entries already exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_handle_second);
		IsModifyState = getIntent().getIntExtra("modify", 0);
		Title = (TextView) findViewById(R.id.title);
		Title.setText("轻微事故处理");
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(TitleBtnClickListener);
		NextStepBtn = (Button) findViewById(R.id.next_step_btn);
		// Outside modify mode, the status request with "2" is sent as soon as the screen opens.
		// Its reply can only produce a failure toast, since the success toast is limited to status
		// "5".
		if (IsModifyState == 1)
			NextStepBtn.setText("提交修改");
		else
			httpGetToSubmitAccHandleResult("2");
		NextStepBtn.setOnClickListener(TitleBtnClickListener);
		UserInfoPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
		// Must be set before the adapter is attached, because getView compares it with "3" and "4"
		// for every row.
		UserAuth = UserInfoPrefs.getString("auth", "0");

		RespIdentifyListView = (ListView) findViewById(R.id.acc_handle_listview);
		initRespAllList();
		initRespIdList();
		// The entry list is seeded or narrowed only when GlobalParam.InsurersList has items. With
		// an empty insurer list and no entries, the screen starts with zero rows, and the next
		// button then shows the no-entries toast.
		if (GlobalParam.InsurersList.size() > 0) {
			initAccVehicleList();
		}
		// The adapter receives the same list object as the global field, so add and delete act
		// directly on what it shows.
		mAccHandleAdapter = new AccHandleAdapter(AccidentHandleSecondActivity.this, GlobalParam.AccVehicleList);
		RespIdentifyListView.setAdapter(mAccHandleAdapter);
		
		AddItemBtn = (Button) findViewById(R.id.add_item_btn);
		AddItemBtn.setOnClickListener(TitleBtnClickListener);
		DelItemBtn = (Button) findViewById(R.id.del_item_btn);
		DelItemBtn.setOnClickListener(TitleBtnClickListener);
	}
	
	/**
	 * Sends a GET with GlobalParam.TraffId and the status code in the path. A body of exactly
	 * "true" counts as success, and shows a toast only for "5". Any other body shows the failure
	 * toast, and a network failure shows the network toast. The caller does not wait on the reply.
	 */
	private void httpGetToSubmitAccHandleResult(String status) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(500);	//缓存过期设置成500
		http.send(HttpRequest.HttpMethod.GET, 
				"http://203.0.113.10:9000/CarRun.svc/UpdateTrafficState/" + GlobalParam.TraffId + "/" + status, 
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(AccidentHandleSecondActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (arg0.result.equals("true")) {
					if (status.equals("5"))
						Toast.makeText(AccidentHandleSecondActivity.this, "提交成功", Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(AccidentHandleSecondActivity.this, "事故处理状态提交失败！", Toast.LENGTH_SHORT).show();
			} 	
		});
	}
	
	/**
	 * Order matters: submit sends a label's index in this list as Status. That makes "主责" 1, "次责"
	 * 2, "无责" 3, "全责" 4 and "相等" 5.
	 */
	private void initRespAllList() {
		RespAllList.add("无");
		RespAllList.add("主责");
		RespAllList.add("次责");
		RespAllList.add("无责");
		RespAllList.add("全责");
		RespAllList.add("相等");
	}
	
	/**
	 * Resets the options for row 0 to the four it may start with. Called at startup, and again by
	 * delete when the list falls to one entry or none, so a new first choice becomes possible.
	 */
	private void initRespIdList() {
		RespFirstList.clear();
		RespFirstList.add("无");
		RespFirstList.add("主责");
		RespFirstList.add("全责");
		RespFirstList.add("相等");
	}
	
	//此处使用PopupWindow 弹出菜单
	public void showTranspPopupWindow() {
		// A new layout, list and popup are built on every call. The popup is half the display wide
		// and centred over main_layout, and being focusable it holds input until an item is
		// picked, which dismisses it.
		SelectedLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_list_selector, null);
		SelectListView = (ListView) SelectedLayout.findViewById(R.id.dialog_listview);
		SelectListView.setAdapter(new ArrayAdapter(
				this, R.layout.dialog_list_selector_item, R.id.tv_text, TranspType));
		mPopupWindow = new PopupWindow(this);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 2);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setContentView(SelectedLayout);
		mPopupWindow.showAtLocation((View) findViewById(R.id.main_layout), Gravity.CENTER, 0, 0);
		SelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The first entry added starts at "无" and narrows no lists. Later entries take
				// their starting value from the first entry's current choice.
				if (GlobalParam.AccVehicleList.size() == 0) {
					addAccVehicleListItem(position, "无");
				}
				else {	//只进行第一个责任人的划分
					// Worked case: if entry 0 holds "主责", RespOthersList becomes "次责", "无责", and
					// RespFirstList shrinks to "主责" so row 0 can no longer change. The new entry
					// then starts at "次责". If the first value matches none of the four cases,
					// nothing is added, yet the rows are still refreshed and the popup closes.
					String resp = GlobalParam.AccVehicleList.get(0).getResp();
					if (resp.equals("全责"))
					{
						RespOthersList.clear();
						RespOthersList.add("无责");
						RespFirstList.clear();
						RespFirstList.add("全责");
						addAccVehicleListItem(position, "无责");
					}
					else if (resp.equals("相等"))
					{
						RespOthersList.clear();
						RespOthersList.add("相等");
						RespFirstList.clear();
						RespFirstList.add("相等");
						addAccVehicleListItem(position, "相等");
					}
					else if (resp.equals("主责"))
					{
						RespOthersList.clear();
						RespOthersList.add("次责");
						RespOthersList.add("无责");
						RespFirstList.clear();
						RespFirstList.add("主责");
						addAccVehicleListItem(position, "次责");
					}
					else if (resp.equals("无"))
					{
						RespOthersList.clear();
						RespOthersList.add("无");
						RespFirstList.clear();
						RespFirstList.add("无");
						addAccVehicleListItem(position, "无");
					}
				}
				// Rebuilds every row. getView then restores focus to the last touched field.
				mAccHandleAdapter.notifyDataSetChanged();
				mPopupWindow.dismiss();
				// Dropped so the next add builds a fresh popup.
				mPopupWindow = null;
			}
		});
	}
	
	/**
	 * With no entries, seeds one starting at "无". With exactly one, leaves the lists as
	 * initRespIdList built them. With two or more, narrows both option lists from entry 0 the same
	 * way the popup does, without adding an entry. This way, existing rows reopened on this screen
	 * offer only choices consistent with the first party.
	 */
	private void initAccVehicleList() {
		if (GlobalParam.AccVehicleList.size() == 0) {	//还没有涉事车辆信息初始化第一个责任人
			AccVehicleInfo accVehicleInfo = new AccVehicleInfo(0, 1, "", "", "", "", 0, "无", "-1");
			GlobalParam.AccVehicleList.add(accVehicleInfo);
		}
		else if (GlobalParam.AccVehicleList.size() != 1) {		//获取第一责任人的责任
			String resp = GlobalParam.AccVehicleList.get(0).getResp();
			if (resp.equals("全责"))
			{
				RespOthersList.clear();
				RespOthersList.add("无责");
				RespFirstList.clear();
				RespFirstList.add("全责");
			}
			else if (resp.equals("相等"))
			{
				RespOthersList.clear();
				RespOthersList.add("相等");
				RespFirstList.clear();
				RespFirstList.add("相等");
			}
			else if (resp.equals("主责"))
			{
				RespOthersList.clear();
				RespOthersList.add("次责");
				RespOthersList.add("无责");
				RespFirstList.clear();
				RespFirstList.add("主责");
			}
			else if (resp.equals("无"))
			{
				RespOthersList.clear();
				RespOthersList.add("无");
				RespFirstList.clear();
				RespFirstList.add("无");
			}
		}
	}
	
	/**
	 * Appends a blank entry for popup position 0, 1 or 2, passing the position as the first
	 * constructor argument. Only position 0 gets 1 as the second argument; the others get 0. Every
	 * blank starts with the same empty strings and defaults, plus the given responsibility label.
	 */
	private void addAccVehicleListItem(int pos, String resp) {
		AccVehicleInfo accVehicleInfo = null;
		switch (pos) {
		case 0: accVehicleInfo = new AccVehicleInfo(0, 1, "", "", "", "", 0, resp, "-1");
				break;
		case 1: accVehicleInfo = new AccVehicleInfo(1, 0, "", "", "", "", 0, resp, "-1");
				break;
		case 2: accVehicleInfo = new AccVehicleInfo(2, 0, "", "", "", "", 0, resp, "-1");
				break;
		}
		GlobalParam.AccVehicleList.add(accVehicleInfo);
	}
	
	//删除涉事车辆责任信息
	private void deleteAccVehicleListItem() {
		if (GlobalParam.AccVehicleList.size() > 2) {	//如果大于2，删除最后一个涉事车辆，不重初始化责任者列表
			GlobalParam.AccVehicleList.remove(GlobalParam.AccVehicleList.size() - 1);
		}
		else if (GlobalParam.AccVehicleList.size() > 0 && GlobalParam.AccVehicleList.size() <= 2) {
			//此例需要重新初始化责任列表
			GlobalParam.AccVehicleList.remove(GlobalParam.AccVehicleList.size() - 1);
			// Back to one entry or none, so row 0 again offers all four starting options.
			// RespOthersList stays empty until a second entry is added. With zero entries, neither
			// branch runs and nothing is removed.
			initRespIdList();
			RespOthersList.clear();
		}
	}
	
	/**
	 * Walks every entry in order and stops at the first problem, showing a toast that names the
	 * missing or malformed field and returning false. For each entry it checks the name, then the
	 * ID number, then the phone, then the plate for transport value 0 only. A value counts as
	 * malformed when SyvotraHelp.checkIncludeChinese returns true for it; no length or format rule
	 * is applied.
	 */
	private boolean checkRespListvalid() {
		//检查整个涉事车辆列表
		for (int i=0;i<GlobalParam.AccVehicleList.size();i++)
		{
			if (GlobalParam.AccVehicleList.get(i).getDriver().length() == 0) { 
				Toast.makeText(this, "请填写事故驾驶人或行人姓名", Toast.LENGTH_LONG).show();
				return false; 
			}
			String driver_id = GlobalParam.AccVehicleList.get(i).getDriverId();
			if (driver_id.length() == 0) { 
				Toast.makeText(this, "请填写事故驾驶人或行人身份证号", Toast.LENGTH_LONG).show(); 
				return false; 
			}
			else if (SyvotraHelp.checkIncludeChinese(driver_id)) { 
				Toast.makeText(this, "请正确填写事故驾驶人或行人身份证号", Toast.LENGTH_LONG).show(); 
				return false; 
			}
			String phone = GlobalParam.AccVehicleList.get(i).getDriverPhone();
			if (phone.length() == 0) { 
				Toast.makeText(this, "请填写事故驾驶人或行人手机号码", Toast.LENGTH_LONG).show(); 
				return false; 
			}
			else if (SyvotraHelp.checkIncludeChinese(phone)) { 
				Toast.makeText(this, "请正确填写事故驾驶人或行人手机号码", Toast.LENGTH_LONG).show(); 
				return false; 
			}
			if (GlobalParam.AccVehicleList.get(i).getTransp() == 0)
			{
				//号牌号码连同"鲁M"保存，只检查其后填写的部分
				String plate_num = GlobalParam.AccVehicleList.get(i).getPlateNum().replaceFirst("^鲁M", "");
				// For example, a stored "鲁M" strips to an empty string and fails as missing, while
				// "鲁MA1234" is checked as "A1234".
				if (plate_num.length() == 0) { 
					Toast.makeText(this, "请填写事故机动车号牌号码", Toast.LENGTH_LONG).show(); 
					return false; 
				}
				else if (SyvotraHelp.checkIncludeChinese(plate_num)) { 
					Toast.makeText(this, "请正确填写事故机动车号牌号码", Toast.LENGTH_LONG).show(); 
					return false; 
				}
			}
		}
		return true;
	}
	
	/**
	 * Validates first, then builds one JSON object per entry and posts the array as a UTF-8 JSON
	 * body. A reply containing "null" anywhere reports failure and keeps the screen. Any other
	 * reply opens AccidentResultSubmitActivity and finishes this screen. A JSONException from put
	 * goes to the caller, while an encoding failure from StringEntity is caught and shown as a
	 * toast.
	 */
	private void httpPostMethodToCommitResp() throws JSONException {
		//处理ListView所有项目表项
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// A failed check shows this general toast after the field-specific one, and nothing is
			// sent.
			if (!checkRespListvalid()) {
				Toast.makeText(this, "请确认信息是否正确且完整", Toast.LENGTH_LONG).show();
				return;
			}
			JSONArray jsonArray = new JSONArray();
			for (int i=0;i<GlobalParam.AccVehicleList.size();i++) {
				JSONObject p = new JSONObject();
				// Transport values go out one-based: 0 becomes "1", 1 becomes "2" and 2 becomes
				// "3".
				p.put("Transportation", String.valueOf(GlobalParam.AccVehicleList.get(i).getTransp() + 1));
				if (GlobalParam.AccVehicleList.get(i).getTransp() == 0) {	//只有机动车才上传
					int insurer_id = GlobalParam.AccVehicleList.get(i).getInsurerId();
					// An index outside GlobalParam.InsurersList, such as a negative one, sends an
					// empty Bx instead of throwing.
					p.put("Bx", insurer_id >= 0 && insurer_id < GlobalParam.InsurersList.size()
							? GlobalParam.InsurersList.get(insurer_id) : "");
					// Plates are sent with the "鲁M" prefix, which is added only when missing. So
					// "A1234" goes out as "鲁MA1234", and an already prefixed value is sent
					// unchanged.
					boolean isluM = GlobalParam.AccVehicleList.get(i).getPlateNum().contains("鲁M");
					if (isluM)
						p.put("CarNo", GlobalParam.AccVehicleList.get(i).getPlateNum());
					else
						p.put("CarNo", "鲁M" + GlobalParam.AccVehicleList.get(i).getPlateNum());
				}
				else {
					p.put("Bx", "");
					p.put("CarNo", "");
				}
				// Pedestrians (value 2) send an empty CarType. The others send the stored type
				// index plus one, as a number rather than a string.
				if (GlobalParam.AccVehicleList.get(i).getTransp() != 2)
					p.put("CarType", GlobalParam.AccVehicleList.get(i).getPlateType() + 1);
				else
					p.put("CarType", "");
				p.put("Driver", GlobalParam.AccVehicleList.get(i).getDriver());
				p.put("IdNumber", GlobalParam.AccVehicleList.get(i).getDriverId());
				p.put("Phone", GlobalParam.AccVehicleList.get(i).getDriverPhone());
				String curr_resp = GlobalParam.AccVehicleList.get(i).getResp();
				// Isresponsible is "1" for "主责" and "全责", "0" for the other labels, and "-1" for
				// "无", which also gets Status "-1". Status is otherwise the label's index in
				// RespAllList, so "相等" gives "5" and "全责" gives "4".
				if (curr_resp.equals("无")) {
					p.put("Isresponsible", "-1");
					p.put("Status", "-1");
				}
				else if (curr_resp.equals("主责") || curr_resp.equals("全责")) {
					p.put("Isresponsible", "1");
					p.put("Status", String.valueOf(RespAllList.indexOf(curr_resp)));
				}
				else {
					p.put("Isresponsible", "0");
					p.put("Status", String.valueOf(RespAllList.indexOf(curr_resp)));
				}
				p.put("TrafficID", GlobalParam.TraffId);
				jsonArray.put(p);
			}
			Log.e(TAG, "All accident Vehicle information: " + jsonArray.toString());
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(jsonArray.toString(), "UTF-8"));		//使用上传body部分
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9000/CarRun.svc/TrafficCar", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    	Toast.makeText(AccidentHandleSecondActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    	Log.d("syvotra", String.valueOf(arg0.getMessage()));
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                    	// The body is searched for the text "null" anywhere, not compared as a
                    	// whole. Any body without it counts as success.
                    	if (arg0.result.indexOf("null") != -1) {
                    		Toast.makeText(AccidentHandleSecondActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                    	}
                    	else {
                    		Intent intent;
                    		if (IsModifyState == 1) {
                    			intent = new Intent(AccidentHandleSecondActivity.this, AccidentResultSubmitActivity.class);
                    		} 
	                    	else {
	                    		intent = new Intent(AccidentHandleSecondActivity.this, AccidentResultSubmitActivity.class);
	                    	}
	                    	startActivity(intent);
	                    	// Finishing removes this screen from the back stack, so leaving the
	                    	// result screen does not return here.
	                    	finish(); 
                    	}                    		         	                  	
                    }
                });
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * One listener serves the title back button and the next, add and delete buttons, switching on
	 * the view id.
	 */
	private Button.OnClickListener TitleBtnClickListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			// When not modifying, back goes to the group photo step for roles "1"/"2" and to the
			// other-photos step for "3"/"4". When modifying, it goes to the result screen. The
			// same routing is repeated in onKeyDown.
			case R.id.left_button:
				if (IsModifyState == 0)
				{
					if (UserAuth.equals("1") || UserAuth.equals("2")) { //群众角色
						intent = new Intent(AccidentHandleSecondActivity.this, AccidentMassesGroupPhotoActivity.class);
						intent.putExtra("groupPhotoStep", 2);
					}
					else if (UserAuth.equals("3") || UserAuth.equals("4")) { //民警
						intent = new Intent(AccidentHandleSecondActivity.this, AccidentOtherPhotosActivity.class);
						intent.putExtra("otherStep", 3);
					}
				}
				else if (IsModifyState == 1)
					intent = new Intent(AccidentHandleSecondActivity.this, AccidentResultSubmitActivity.class);
				startActivity(intent);
				finish();
				break;
			
			case R.id.next_step_btn:
				//处理ListView所有项目表项
				try {
					// An empty entry list stops here with a toast. The break leaves the switch
					// from inside the try.
					if (GlobalParam.AccVehicleList.size() == 0) {
						Toast.makeText(AccidentHandleSecondActivity.this, "无涉事车辆或行人！",
								Toast.LENGTH_SHORT).show();
						break;
					}
					// Validation happens inside this call. A JSONException raised while building
					// the payload is only printed.
					httpPostMethodToCommitResp();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case R.id.del_item_btn:
				// Removes the last entry and may reset the option lists. The rebuild then applies
				// the changes to every row.
				deleteAccVehicleListItem();
				mAccHandleAdapter.notifyDataSetChanged();
				break;
				
			case R.id.add_item_btn:
				showTranspPopupWindow();
				break;
			}
		} 	
	};
	
	/**
	 * Collects one row's widgets for a single getView call; it is not kept on the view. Non-motor
	 * rows leave plate_num and insurer_spinner null, and pedestrian rows also leave plate_type
	 * null, which is why the focus code checks plate_num.
	 */
	private class ViewHolder {
        Spinner plate_type = null;
        TextView plate_num = null;
        EditText driver = null;
        EditText driverId = null;
        EditText driverPhone = null;
        Spinner insurer_spinner = null; 
        Spinner resp_spinner = null;
    }
	
	/**
	 * Builds one row per entry. Values typed or picked in a row go straight into the matching
	 * AccVehicleInfo through listeners, so the list, not the views, holds the data across
	 * rebuilds.
	 */
	private class AccHandleAdapter extends BaseAdapter {

		@SuppressWarnings("unused")
		private Context mContext;
		private ArrayList<AccVehicleInfo> mArrayList;
		private LayoutInflater mInflater;
		/**
		 * Set by onTouch on a text field so the next rebuild can refocus it. It stays -1 until
		 * some field is touched.
		 */
		private int itemId = -1;		//要聚焦的ID
		private int itemIndex = -1;		//要聚焦ID中的Index
		
		public AccHandleAdapter(Context context, ArrayList<AccVehicleInfo> respList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mArrayList = respList;
		}
		
		@Override
		public int getCount() { return mArrayList.size(); }
		@Override
		public Object getItem(int arg0) { return null; }
		@Override
		public long getItemId(int arg0) { return arg0; }
		
		@SuppressWarnings("unused")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (GlobalParam.AccVehicleList.get(position).getTransp() == 0) {	//机动车信息获取
	            convertView = mInflater.inflate(R.layout.accident_identify_motor_veh_item, null);
	            holder = new ViewHolder();
	            holder.plate_type = (Spinner) convertView.findViewById(R.id.plate_type_spinner);
	            holder.plate_num = (EditText) convertView.findViewById(R.id.plate_num);
	            holder.driver = (EditText) convertView.findViewById(R.id.driving_name);
	            holder.driverId = (EditText) convertView.findViewById(R.id.driving_id);
	            holder.driverPhone = (EditText) convertView.findViewById(R.id.driving_phone);
	            holder.insurer_spinner = (Spinner) convertView.findViewById(R.id.insurer_select_spinner);
	            holder.resp_spinner = (Spinner) convertView.findViewById(R.id.resp_identify_spinner);
	            
	            //设置机动车号牌类型
	            ArrayAdapter<String> plate_type_adapter = new ArrayAdapter<String>(mContext, 
	            		android.R.layout.simple_spinner_item, PlateType);
	            plate_type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            holder.plate_type.setAdapter(plate_type_adapter);
	            // The stored index is applied only when present. Otherwise the spinner shows its
	            // first item until a pick is made.
	            if (GlobalParam.AccVehicleList.get(position).getPlateType() != null)
	            	holder.plate_type.setSelection(GlobalParam.AccVehicleList.get(position).getPlateType());
	            // Writes the picked index back. A spinner also reports its initial selection after
	            // layout, which rewrites the same index.
	            holder.plate_type.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						GlobalParam.AccVehicleList.get(position).setPlateType(pos);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}});
	            
	            //设置机动车车牌号码
	            holder.plate_num.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Records field 0 of this row so the plate can be refocused after a
						// rebuild. Returning false leaves the touch to the text field itself.
						itemId = position;
						itemIndex = 0;	//plate_num的网格表项Index
						return false;
					}});
	            // The stored plate carries the "鲁M" prefix, which the field hides, so "鲁MA1234"
	            // displays as "A1234".
	            String plate_num = GlobalParam.AccVehicleList.get(position).getPlateNum();
	            if (plate_num.contains("鲁M")) {
	            	holder.plate_num.setText(plate_num.split("鲁M", -1)[1]);
	            }
	            else
	            	holder.plate_num.setText(plate_num);
	            holder.plate_num.addTextChangedListener(new TextWatcher(){
					@Override	
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {}
					@Override
					public void afterTextChanged(Editable s) {
						// Typed text is upper-cased and given the prefix unless it already
						// contains "鲁M". Typing "a1234" stores "鲁MA1234", and clearing the field
						// stores just "鲁M", which validation treats as missing.
						if (s.toString().contains("鲁M"))
							//自动将大写字母
							GlobalParam.AccVehicleList.get(position).setPlateNum(s.toString().toUpperCase());
						else
							GlobalParam.AccVehicleList.get(position).setPlateNum("鲁M" + s.toString().toUpperCase());
					}});
	            
	            //设置机动车保险公司
	            ArrayAdapter<String> insurer_adapter = new ArrayAdapter<String>(mContext, 
	            		android.R.layout.simple_spinner_item, GlobalParam.InsurersList);
	            insurer_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            holder.insurer_spinner.setAdapter(insurer_adapter);
	            // The selection index follows GlobalParam.InsurersList order, which is also how
	            // submit looks up the Bx name.
	            if (GlobalParam.AccVehicleList.get(position).getInsurerId() != null)
	            	holder.insurer_spinner.setSelection(GlobalParam.AccVehicleList.get(position).getInsurerId());
	            holder.insurer_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View view,
							int pos, long arg3) {
						GlobalParam.AccVehicleList.get(position).setInsurerId(pos);
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}});
			}
			else if (GlobalParam.AccVehicleList.get(position).getTransp() == 1) {	//非机动车信息获取
	            convertView = mInflater.inflate(R.layout.accident_identify_nonmotor_veh_item, null);
	            holder = new ViewHolder();
	            holder.plate_type = (Spinner) convertView.findViewById(R.id.non_montor_veh_typ_spinner);
	            holder.driver = (EditText) convertView.findViewById(R.id.driving_name);
	            holder.driverId = (EditText) convertView.findViewById(R.id.driving_id);
	            holder.driverPhone = (EditText) convertView.findViewById(R.id.driving_phone);
	            holder.resp_spinner = (Spinner) convertView.findViewById(R.id.resp_identify_spinner);
	            
	            //设置非机动车类型
	            ArrayAdapter<String> plate_type_adapter = new ArrayAdapter<String>(mContext, 
	            		android.R.layout.simple_spinner_item, NonMontorType);
	            plate_type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            holder.plate_type.setAdapter(plate_type_adapter);
	            if (GlobalParam.AccVehicleList.get(position).getPlateType() != null)
	            	holder.plate_type.setSelection(GlobalParam.AccVehicleList.get(position).getPlateType());
	            holder.plate_type.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						GlobalParam.AccVehicleList.get(position).setPlateType(pos);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}});
			}
			else if (GlobalParam.AccVehicleList.get(position).getTransp() == 2) {	//行人信息获取
				convertView = mInflater.inflate(R.layout.accident_identify_pedestrian_item, null);
	            holder = new ViewHolder();
	            holder.driver = (EditText) convertView.findViewById(R.id.driving_name);
	            holder.driverId = (EditText) convertView.findViewById(R.id.driving_id);
	            holder.driverPhone = (EditText) convertView.findViewById(R.id.driving_phone);
	            holder.resp_spinner = (Spinner) convertView.findViewById(R.id.resp_identify_spinner);
			}
			//机动车，非机动车， 行人共有信息
            holder.driver.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Field 1 is the name. Fields 2 and 3 below record touches the same way.
					itemId = position;
					itemIndex = 1;	//driver的网格表项Index
					return false;
				}});
            holder.driver.setText(GlobalParam.AccVehicleList.get(position).getDriver());
            holder.driver.addTextChangedListener(new TextWatcher(){
				@Override	
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					// Every edit updates the entry, so validation and submit read the latest text
					// without touching the views.
					GlobalParam.AccVehicleList.get(position).setDriver(s.toString());
				}});
            
            holder.driverId.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					itemId = position;
					itemIndex = 2;	//driverId的网格表项Index
					return false;
				}});
            holder.driverId.setText(GlobalParam.AccVehicleList.get(position).getDriverId());
            holder.driverId.addTextChangedListener(new TextWatcher(){
				@Override	
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					GlobalParam.AccVehicleList.get(position).setDriverId(s.toString());
				}});
            
            holder.driverPhone.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					itemId = position;
					itemIndex = 3;	//driverPhone的网格表项Index
					return false;
				}});
            holder.driverPhone.setText(GlobalParam.AccVehicleList.get(position).getDriverPhone());
            holder.driverPhone.addTextChangedListener(new TextWatcher(){
				@Override	
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					GlobalParam.AccVehicleList.get(position).setDriverPhone(s.toString());
				}});
			
            // RespTmpList only decides which list object this row's adapter wraps: row 0 gets
            // RespFirstList, later rows get RespOthersList. Because the adapters hold those same
            // objects, clearing and refilling them in place changes the options shown after a
            // rebuild.
            if (position == 0)		//获取当前责任人责任表
            	RespTmpList = RespFirstList;
            else
            	RespTmpList = RespOthersList;
            
            if (UserAuth.equals("3") || UserAuth.equals("4")) //只有民警才可修改责任划分
            {
	            //设置机动车，非机动车，行人共有责任信息
	            ArrayAdapter<String> resp_adapter = new ArrayAdapter<String>(mContext, 
	            		android.R.layout.simple_spinner_item, RespTmpList) {
	                // Passing null instead of the recycled view inflates each dropdown row anew.
	                // The dropdown's vertical scrollbar is also turned off.
	                @Override
	                public View getDropDownView(int position, View convertView, ViewGroup parent) {
	                    View v = super.getDropDownView(position, null, parent);
	                    parent.setVerticalScrollBarEnabled(false);
	                    return v;
	                }
	            };
	            resp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            holder.resp_spinner.setAdapter(resp_adapter);
	            // Selects the stored label's index in this row's list. For example, a second row
	            // holding "无责" while RespOthersList is "次责", "无责" selects 1.
	            if (GlobalParam.AccVehicleList.get(position).getResp() != null)
	            	holder.resp_spinner.setSelection(RespTmpList.indexOf(
	            			GlobalParam.AccVehicleList.get(position).getResp()));
	            holder.resp_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View view,
							int pos, long arg3) {
						// The picked position is mapped back through the same list the row shows,
						// so the entry stores a label rather than an index.
						if (position == 0)
							GlobalParam.AccVehicleList.get(position).setResp(RespFirstList.get(pos));
						else
							GlobalParam.AccVehicleList.get(position).setResp(RespOthersList.get(pos));
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}});
            }
            else	//若为非民警则不显示责任划分
            {
            	// Roles other than "3" and "4" see neither the label nor the spinner. Entries keep
            	// the label they were created with, and submit still sends it.
            	TextView resp_identify_text = (TextView) convertView.findViewById(R.id.resp_identify_text);
            	resp_identify_text.setVisibility(View.GONE);
            	holder.resp_spinner.setVisibility(View.GONE);
            }
            // Refocuses the field recorded by the last touch when it lies in this row. Case 0
            // checks plate_num because non-motor and pedestrian rows have none.
            if (itemId != -1)	//onTouch需要重聚焦事件，force转入聚焦状态
            {
            	if (itemId == position)
            	{
            		switch (itemIndex) {
            		case 0: if (holder.plate_num != null) holder.plate_num.requestFocus(); break;
            		case 1:	holder.driver.requestFocus(); break;
            		case 2: holder.driverId.requestFocus(); break;
            		case 3:	holder.driverPhone.requestFocus(); break;
            		}
            	}
            }
			return convertView;
		}
	}
	
	 /**
	  * Asks for confirmation with msg. Confirming clears GlobalParam.TraffId, opens
	  * AppsViewPagerActivity and finishes this screen; cancelling only closes the dialog.
	  */
	 public void showExitDialog(Context context, String msg) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setMessage(msg);
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                Intent intent = new Intent(AccidentHandleSecondActivity.this, AppsViewPagerActivity.class);
	            	GlobalParam.TraffId = null;
					startActivity(intent);
					finish();
	            }
	        });
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	        builder.create().show();
	    }
	 
	 /**
	  * Intercepts the back key, starts the same target as the title back button and finishes this
	  * screen. It returns false for every key, so the event is reported as not consumed.
	  */
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监控/拦截/屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//判断群众角色， 还是民警角色
			Intent intent = null;
			if (IsModifyState == 0) 
			{
				if (UserAuth.equals("1") || UserAuth.equals("2")) { //群众角色
					intent = new Intent(AccidentHandleSecondActivity.this, AccidentMassesGroupPhotoActivity.class);
					intent.putExtra("groupPhotoStep", 2);
				}
				else if (UserAuth.equals("3") || UserAuth.equals("4")) { //民警
					intent = new Intent(AccidentHandleSecondActivity.this, AccidentOtherPhotosActivity.class);
					intent.putExtra("otherStep", 3);
				}
			}
			else if (IsModifyState == 1)
				intent = new Intent(AccidentHandleSecondActivity.this, AccidentResultSubmitActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
}
