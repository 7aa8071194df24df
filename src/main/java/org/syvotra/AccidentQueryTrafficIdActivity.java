/*
 * Screen for minor-accident handling that lets the user start a new record, look up one accident
 * by an 11-character number, or list all of their accidents, each through GET requests to a remote
 * service. onCreate reads the auth level and user id from the "user_info" preferences, loads an
 * intro page into a WebView and refills the shared insurer list from the server, falling back to a
 * comma-joined copy cached in those same preferences. A successful single lookup is parsed into
 * fields and lists on GlobalParam, which the next screen reads; a list lookup stores the raw reply
 * there instead. Leaving through the back key or the title button goes through a confirmation
 * dialog that may first ask the server to delete the record in progress.
 */
package org.syvotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.syvotra.cls.AccPhotoClass;
import org.syvotra.cls.AccVehicleInfo;
import org.syvotra.enity.GlobalParam;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.SyvotraHelp;

public class AccidentQueryTrafficIdActivity extends Activity {
	private static final String TAG = AccidentQueryTrafficIdActivity.class.getCanonicalName();

	private EditText TrafficId = null;
	private String TrafficIdString = null;
	
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	
	private Button QueryBtn, SkipBtn;
	
	public static String[] HandlingResult = {"未审核", "审核通过", "审核不通过"};
	
	private WebView TrafficAccIntroWebView = null;
	/**
	 * Relative page path; onCreate appends it to the service base address before loading.
	 */
	private String WebUrl = "Instructions.aspx?type=12";
	
	/**
	 * Labels indexed by the parsed Status value in parseTrafficAccJson, so index 0 is also the
	 * label used when no status is given.
	 */
	private ArrayList<String> RespArrayList = null;
	
	private SharedPreferences UserInfoPrefs = null;
	/**
	 * Built up by parseInsuersJson as a comma-joined copy of the names received, then written to
	 * preferences as the offline fallback.
	 */
	private String InsurersListString = "";
	
	/**
	 * Auth levels "1" or "2" and "3" or "4" pick different single-accident lookup services; any
	 * other value makes the query button do nothing for an 11-character number.
	 */
	private String UserAuth = null;
	
	private String UserID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_query_traffic_id);

		Title = (TextView)findViewById(R.id.title);
		Title.setText("轻微事故处理");
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		
		RespArrayList = initRespArrayList();
		
        QueryBtn = (Button)findViewById(R.id.submit_query_btn);
        QueryBtn.setOnClickListener(BtnClickListener);
        
        SkipBtn = (Button)findViewById(R.id.create_new_btn);
        SkipBtn.setOnClickListener(BtnClickListener);
        
        TrafficId = (EditText)findViewById(R.id.traffic_id);
		
        TrafficAccIntroWebView = (WebView)findViewById(R.id.traffic_acc_handle_intro_webview);
        TrafficAccIntroWebView.getSettings().setJavaScriptEnabled(false);
		TrafficAccIntroWebView.getSettings().setBuiltInZoomControls(true);
		TrafficAccIntroWebView.loadUrl("http://203.0.113.10:8080/index/"+WebUrl);
		// Returning true after loading the URL here keeps every followed link inside this WebView
		// instead of passing it to another app.
		TrafficAccIntroWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(AccidentQueryTrafficIdActivity.this, "网络连接失败，请重新加载！"+description, Toast.LENGTH_SHORT).show();
			}
			
		});
		
		// Both values are read once at creation and default to an empty string when no login has
		// been stored.
		UserInfoPrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		UserAuth = UserInfoPrefs.getString("auth", "");
		UserID = UserInfoPrefs.getString("userID", "");
		
		// Cleared before the request because both the parser and the cache fallback only append,
		// so names from an earlier visit would otherwise be duplicated.
		GlobalParam.InsurersList.clear();
		httpGetToGetInsuersList();
	}
	
	private View.OnClickListener BtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.left_button:
				showExitDialog(AccidentQueryTrafficIdActivity.this, "您确定退出轻微事故处理界面？");
				break;
			case R.id.create_new_btn:
				intent = new Intent(AccidentQueryTrafficIdActivity.this, AccidentHandleFirstActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.submit_query_btn:
				TrafficIdString = TrafficId.getText().toString();
				
				// 如果进行事故编号输入查询
				if(TrafficIdString.length() == 11) {
					if(UserAuth.equals("1") || UserAuth.equals("2"))
						httpGetToQueryMassesTrafficId();
					else if(UserAuth.equals("3") || UserAuth.equals("4"))
						httpGetToQueryTrafficId();
				} else if(TrafficIdString.length() == 0){ // 如果是进行事故列表查询
					httpGetToGetAllAccidents();
				} else {
					Toast.makeText(AccidentQueryTrafficIdActivity.this, "请填写正确的事故编号", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
	};
	
	/**
	 * The reply is handled on the callback; a network failure falls back to the cached list so
	 * later insurer-name lookups still have names to match.
	 */
	private void httpGetToGetInsuersList() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:9000/CarRun.svc/GetT_Insurance", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				FillInsurerList();
				Toast.makeText(AccidentQueryTrafficIdActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parseInsuersJson(responseInfo.result);
			}
			
		});
	}
	
	/**
	 * A literal "[]" reply means the server sent no insurers, so the cache is used instead. For
	 * names A, B, C the string becomes "A,B,C", with no trailing comma because the last element is
	 * appended without one, and the commit replaces the cache. A JSON error stops the loop with
	 * the list partly filled and the cache unchanged.
	 */
	private void parseInsuersJson(String res){
		try {
			if(!res.equals("[]")) {
				JSONArray jsonArray = new JSONArray(res);
				for(int i=0; i<jsonArray.length(); i++) {
					JSONObject jsonObj = (JSONObject)jsonArray.opt(i);
					GlobalParam.InsurersList.add(jsonObj.getString("Value"));
					
					if(i<jsonArray.length()-1)
						InsurersListString += jsonObj.getString("Value")+",";
					else
						InsurersListString += jsonObj.getString("Value");
				}
				UserInfoPrefs.edit().putString("insurer_list", InsurersListString).commit();
			} else {
				FillInsurerList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reverses the join done in parseInsuersJson; an empty cache adds nothing and leaves the list
	 * empty.
	 */
	private void FillInsurerList(){
		InsurersListString = UserInfoPrefs.getString("insurer_list", "");
		if(InsurersListString.length() > 0) {
			String[] insurers = InsurersListString.split(",");
			for(int i=0; i<insurers.length; i++)
				GlobalParam.InsurersList.add(insurers[i]);
		}
	}
	
	/**
	 * Fixed list built fresh on each call, independent of the server-provided
	 * GlobalParam.InsurersList.
	 */
	public static ArrayList<String> initInsureArryList() {
		
		ArrayList<String> InsureName = new ArrayList<String>();
		InsureName.add("人保财险");
		InsureName.add("平安财险");
		InsureName.add("太平洋财险");
		InsureName.add("太平财险");
		InsureName.add("中华联合财险");
		InsureName.add("安华农业保险");
		InsureName.add("天平汽车保险");
		InsureName.add("阳光财险");
		InsureName.add("大地财险");
		InsureName.add("英大财险");
		InsureName.add("渤海保险");
		InsureName.add("华安财险");
		InsureName.add("泰山保险");
		InsureName.add("浙商保险");
		InsureName.add("人寿财险");
		InsureName.add("安邦财险");
		InsureName.add("都帮财险");
		InsureName.add("长安责任保险");
		InsureName.add("永安财险");
		InsureName.add("天安财险");
		
		return InsureName;
	}
	
	public static ArrayList<String> initRespArrayList() {
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add("无");
		arrayList.add("主责");
		arrayList.add("次责");
		arrayList.add("无责");
		arrayList.add("全责");
		arrayList.add("相等");
		return arrayList;
	}
	
	/**
	 * The user id is read from preferences again at call time rather than from the UserID field.
	 * With no id only an alert is shown and nothing is sent; an empty "[]" result shows an alert
	 * and stays here; otherwise the raw JSON is handed to the list screen through GlobalParam and
	 * this screen finishes.
	 */
	private void httpGetToGetAllAccidents() {
		SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String userId = preferences.getString("userID", "");
		
		if(userId.length() == 0) {
			SyvotraHelp.alert(this, "无当前登录用户信息");
		} else {
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:9000/CarRun.svc/SelTraffic/"+userId, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(AccidentQueryTrafficIdActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(responseInfo.result.equals("[]")) {
						SyvotraHelp.alert(AccidentQueryTrafficIdActivity.this, "未查找到您处理的事故记录");
					} else {
						GlobalParam.TrafficStatus = "Query";
						GlobalParam.AccidentResults = responseInfo.result;
						
						Intent intent = new Intent(AccidentQueryTrafficIdActivity.this, AccidentHandlingListActivity.class);
						startActivity(intent);
						
						finish();
					}
				}
				
			});
		}
	}
	
	/**
	 * Uses TrafficIdString as captured at click time; only when parsing succeeds does it mark the
	 * state as "Query" and move to the result screen.
	 */
	private void httpGetToQueryTrafficId() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:9000/CarRun.svc/GetT_TraffByID/"+TrafficIdString, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AccidentQueryTrafficIdActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(parseTrafficAccJson(responseInfo.result)) {
					GlobalParam.TrafficStatus = "Query";
					Intent intent = new Intent(AccidentQueryTrafficIdActivity.this, AccidentResultSubmitActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(AccidentQueryTrafficIdActivity.this, "无当前事故处理编号信息", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	/**
	 * Adds the stored user id to the request path; if that id is empty nothing is sent and no
	 * message appears.
	 */
	private void httpGetToQueryMassesTrafficId() {
		HttpUtils http = new HttpUtils();
		if(UserID.length() != 0) {
			http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:9000/CarRun.svc/GetT_TraffByMassesID/"+TrafficIdString+"/"+UserID, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(AccidentQueryTrafficIdActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(parseTrafficAccJson(responseInfo.result)) {
						GlobalParam.TrafficStatus = "Query";
						Intent intent = new Intent(AccidentQueryTrafficIdActivity.this, AccidentResultSubmitActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(AccidentQueryTrafficIdActivity.this, "无当前事故处理编号信息", Toast.LENGTH_SHORT).show();
					}
				}
				
			});
		}
	}
	
	/**
	 * Expects an object holding a "T_First" object, a "T_Second" vehicle array and a "T_Three"
	 * photo array. A TrafficID of "0" means no such accident and returns false before any vehicle
	 * or photo list is touched. On success TrafficIdString is replaced with the id the server
	 * returned.
	 */
	private boolean parseTrafficAccJson(String res){
		try {
			JSONTokener jsonTokener = new JSONTokener(res);
			JSONObject trafficAccStep = (JSONObject)jsonTokener.nextValue();
			
			JSONObject fstStepObj = trafficAccStep.getJSONObject("T_First");
			
			if(fstStepObj.getString("TrafficID").equals("0")) {
				return false;
			} else {
				TrafficIdString = fstStepObj.getString("TrafficID");
				GlobalParam.TraffId = TrafficIdString;
				GlobalParam.AccAddress = fstStepObj.getString("Addr");
				GlobalParam.AccTime = fstStepObj.getString("CurrDate");
				GlobalParam.AccHandleResult = fstStepObj.getString("IsExamine");
				GlobalParam.AccFromType = fstStepObj.getString("FromType");
			}
			
			JSONArray secStepArray = trafficAccStep.getJSONArray("T_Second");
			
			// Cleared first so the vehicles of a previous lookup are not mixed with this one.
			if(GlobalParam.AccVehicleList != null && GlobalParam.AccVehicleList.size() > 0) {
				GlobalParam.AccVehicleList.clear();
			}
			for(int i=0; i<secStepArray.length(); i++) {
				JSONObject jsonObj = (JSONObject)secStepArray.get(i);
				
				// Transportation and CarType arrive 1-based and are stored 0-based, so "2" becomes
				// 1. Parsing stops at the first bad number, so that field and the ones after it
				// keep 0; a Status of "-1" also leaves resp at 0, selecting the first label.
				int transp = 0, plate_type = 0, resp = 0;
				try {
					transp = Integer.parseInt(jsonObj.getString("Transportation")) - 1;
					if(!jsonObj.getString("Status").equals("-1"))
						resp = Integer.parseInt(jsonObj.getString("Status"));
					plate_type = Integer.parseInt(jsonObj.getString("CarType")) - 1;
					Log.d(TAG, "trasp: "+transp+", plate_type: "+plate_type+", resp: "+resp);
				} catch (NumberFormatException e) {
					e.toString();
				}
				// indexOf gives -1 when the name is not in the insurer list, for example when the
				// insurer request has not yet filled it.
				int insurer_id = GlobalParam.InsurersList.indexOf(jsonObj.getString("Bx"));
				String respString = RespArrayList.get(resp);
				AccVehicleInfo info = new AccVehicleInfo(transp, plate_type, 
						jsonObj.getString("CarNo"), jsonObj.getString("Driver"), 
						jsonObj.getString("IdNumber"), jsonObj.getString("Phone"),
						insurer_id, respString, jsonObj.getString("Isresponsible"));
				GlobalParam.AccVehicleList.add(info);
			}
			
			JSONArray thirdStepArray = trafficAccStep.getJSONArray("T_Three");
			
			if(GlobalParam.AccPhotosList != null && GlobalParam.AccPhotosList.size() > 0) {
				GlobalParam.AccPhotosList.clear();
			}
			for(int j=0; j < thirdStepArray.length(); j++) {
				JSONObject jsonObj = (JSONObject)thirdStepArray.get(j);
				
				// 附件文件名去掉扩展名后，最后一个下划线之后的部分作为照片序号
				String[] urlParts = jsonObj.getString("AttachmentUrl").split("\\.")[0].split("_");
				String photo_num = urlParts[urlParts.length-1];
				
				AccPhotoClass photo = new AccPhotoClass(
						jsonObj.getString("PhotoType"), jsonObj.getString("AttachmentType"), 
						jsonObj.getString("AttachmentUrl"), photo_num);
				GlobalParam.AccPhotosList.add(photo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			resetAccHandle();
			return false;
		}
		return true;
	}
	
	/**
	 * The back key opens the same exit confirmation as the title button; other keys get no
	 * handling here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
        	showExitDialog(AccidentQueryTrafficIdActivity.this, "您确定退出轻微事故处理界面？");
        	break;
        }
		return false;
	}
	
	/**
	 * Confirming while a record is being created (an id is set and the status is "New") first asks
	 * the server to delete it, and that callback does the navigation; otherwise it goes straight
	 * to the app pager and finishes. Cancel only closes the dialog.
	 */
	public void showExitDialog(Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);

		builder.setPositiveButton("确定",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(GlobalParam.TraffId != null && GlobalParam.TrafficStatus.equals("New")) {
						httpGetToDelAccRecord();
					}
					else {
						Intent intent = new Intent(AccidentQueryTrafficIdActivity.this,	AppsViewPagerActivity.class);
						startActivity(intent);
						
						finish();
					}
				}
			});

		builder.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

		builder.create().show();
	}
	
	/**
	 * Clears the accident id, time, address, source type and vehicle list shared through
	 * GlobalParam.
	 */
	public static void resetAccHandle() {
		GlobalParam.TraffId = null;
		GlobalParam.AccTime = null;
		GlobalParam.AccAddress = null;
		GlobalParam.AccFromType = null;
		GlobalParam.AccVehicleList.clear();
	}
	
	// 删除当前处理事故记录
	private void httpGetToDelAccRecord(){
		// The id is read from GlobalParam when the request is built, before resetAccHandle clears
		// it in the callback.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, 
				"http://203.0.113.10:9000/CarRun.svc/DeleteT_Traffic/"+GlobalParam.TraffId, 
				new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(AccidentQueryTrafficIdActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The server answers the literal text "true" on success; either way the local
					// state is reset and the user is sent home, while a network failure leaves
					// both the state and the screen unchanged.
					if(responseInfo.result.equals("true")) {
						Toast.makeText(AccidentQueryTrafficIdActivity.this, "后台删除当前记录成功", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(AccidentQueryTrafficIdActivity.this, "事故处理记录删除请求提交失败", Toast.LENGTH_SHORT).show();
					}
					resetAccHandle();
					Intent intent = new Intent(AccidentQueryTrafficIdActivity.this, AppsViewPagerActivity.class);
					startActivity(intent);
					
					finish();
				}
					
				});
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
