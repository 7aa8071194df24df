/*
 * Shows the personal centre screen, where the user binds or unbinds a driver record, changes the
 * password, checks for app updates, sends feedback or logs out. One click listener sends each
 * button to a helper that posts JSON or issues a GET to the remote service through xUtils
 * HttpUtils. The callbacks run asynchronously and then update toasts, button labels and the shared
 * "user_info" preferences. Binding is a two-step chain: a verification request must succeed before
 * the binding request is sent. The bound state is the pair of keys "usrIdNum" and "usrFileNum",
 * which this screen reads and writes.
 */
package org.syvotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import org.syvotra.upgrade.UpdateManager;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.NetWorkHelper;
import org.syvotra.utils.ToaskManager;

public class SettingActivity extends Activity{

	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	/**
	 * Preferences file "user_info", shared with the rest of the app; this class reads "usr",
	 * "userID", "auth", "usrIdNum" and "usrFileNum", and writes the last three plus "realName".
	 */
	private SharedPreferences UserInfo = null;
	
	private Button BindingBtn = null,UpdatePwdBtn = null,UpdateVerBtn = null,SubmitBtn = null,CancelLoginBtn = null;
	private EditText IDCardNum = null,DriverLicense = null,FeedBackContent = null;
	private TextView UserPhoneNum = null,CurrVersion = null;
	private ProgressDialog WaitProgress = null;
	/**
	 * Cached "auth" value from onCreate; the binding and unbinding callbacks change the stored
	 * preference but never this field.
	 */
	private String Auth = null;
	
	/**
	 * 当前用户是否已绑定
	 */
	private boolean hasBinding = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_personal_center);
		
		Title = (TextView)this.findViewById(R.id.title);
		Title.setText("个人中心");
		
		UserInfo = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		Auth = UserInfo.getString("auth", "0");
		
		HomeBackBtn = (ImageButton)this.findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		
		BindingBtn = (Button)this.findViewById(R.id.bind_btn);
		// The label starts as unbind only when both stored values are non-empty; the click handler
		// repeats the same test to choose its action.
		if(UserInfo.getString("usrIdNum", "").length() > 0 && UserInfo.getString("usrFileNum", "").length() >0)
			BindingBtn.setText("解绑");
		BindingBtn.setOnClickListener(BtnClickListener);
		
		UpdatePwdBtn = (Button)this.findViewById(R.id.modify_pwd_btn);
		UpdatePwdBtn.setOnClickListener(BtnClickListener);
		
		UpdateVerBtn = (Button)this.findViewById(R.id.update_version_btn);
		UpdateVerBtn.setOnClickListener(BtnClickListener);
		
		SubmitBtn = (Button)this.findViewById(R.id.submit_btn);
		SubmitBtn.setOnClickListener(BtnClickListener);
		
		CancelLoginBtn = (Button)this.findViewById(R.id.cancel_login_btn);
		CancelLoginBtn.setOnClickListener(BtnClickListener);
		
		IDCardNum = (EditText)this.findViewById(R.id.id_card_num);
		DriverLicense = (EditText)this.findViewById(R.id.driving_license);
		
		UserPhoneNum = (TextView)this.findViewById(R.id.phone_num);
		
		// 未绑定用户只显示用户名；其他用户同时回填身份证号和档案编号
		if(Auth.equals("1")){
			UserPhoneNum.setText(UserInfo.getString("usr",""));
		}else{
			UserPhoneNum.setText(UserInfo.getString("usr",""));
			IDCardNum.setText(UserInfo.getString("usrIdNum",""));
			DriverLicense.setText(UserInfo.getString("usrFileNum",""));
		}
				
		CurrVersion = (TextView)this.findViewById(R.id.curr_version);
		PliceApplication application = (PliceApplication)getApplication();
		float versionCode = application.getVersionCode();
		CurrVersion.setText("Ver4.0");
		
		FeedBackContent = (EditText)this.findViewById(R.id.feedback_content);
	}
	/**
	 * A single listener serves all five buttons and dispatches on the clicked view id; the helper
	 * methods nested below run from inside it.
	 */
	private View.OnClickListener BtnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.left_button:
				Intent intent = new Intent(SettingActivity.this,AppsViewPagerActivity.class);
				startActivity(intent);
				SettingActivity.this.finish();
				break;
			case R.id.modify_pwd_btn:
				Intent intent_changepwd = new Intent();
				// getText returns a CharSequence, so the extra is stored as a CharSequence rather
				// than a String.
				intent_changepwd.putExtra("phone_number", UserPhoneNum.getText());
				intent_changepwd.setClass(SettingActivity.this, ChangePasswordActivity.class);
				startActivity(intent_changepwd);
				SettingActivity.this.finish();
				break;
			case R.id.bind_btn:
				// Stored binding data, not the text in the edit fields, decides between confirming
				// an unbind and starting verification, so edits to the fields alone do not change
				// this choice.
				if(UserInfo.getString("usrIdNum", "").length() >0
					&& UserInfo.getString("usrFileNum", "").length() >0){
					showUnbindDialog(SettingActivity.this, "您确定要解除绑定吗？");
				}else{
					httpPostToCheckInfo();
				}
				break;
				
			case R.id.update_version_btn:
				updateAPK();
				break;
				
			case R.id.submit_btn:
				if(TextUtils.isEmpty(FeedBackContent.getText().toString())){
					Toast.makeText(SettingActivity.this, "请输入内容", Toast.LENGTH_LONG).show();
				}else if(FeedBackContent.getText().toString().length()>100){
					Toast.makeText(SettingActivity.this, "内容超过100,请注意字数", Toast.LENGTH_LONG).show();
				}else{
					// pd must be assigned before the request starts, because both feedback
					// callbacks send a message to handler, which dismisses pd.
					pd = ProgressDialog.show(SettingActivity.this, "loading", "提交中，请稍候……");
					sendFeedBackContent();
				}
				break;
			case R.id.cancel_login_btn:
				// clear() removes every key in "user_info", including "auth" and "userID", before
				// the welcome screen is opened.
				UserInfo.edit().clear().commit();
				Intent intent_cancel = new Intent(SettingActivity.this,WelcomeActivity.class);
				startActivity(intent_cancel);
				SettingActivity.this.finish();
				break;
			}
		}	
		// Reads "userID" with default "0"; the binding request sends "usr" as its UserID instead,
		// so the two requests identify the user by different keys.
		private String GetUserID() {
			SharedPreferences UserInfo = SettingActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			return UserInfo.getString("userID", "0");
		}
		private void sendFeedBackContent(){
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			
			JSONObject p = new JSONObject();
			try {
				p.put("UserID", GetUserID());
				p.put("Msg", FeedBackContent.getText().toString());
				// 设置请求参数的方式
				params.setContentType("application/json");
				// 设置请求参数
				params.setBodyEntity(new StringEntity(p.toString(), "UTF-8"));
				// The body is the JSON object sent as UTF-8 with an application/json content type;
				// the callbacks run later, after this method has returned.
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:9000/CarRun.svc/Feedback",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								handler.sendEmptyMessage(0);
								Toast.makeText(SettingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
								
								Log.d("syvotra", String.valueOf(error.getMessage()));
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								// The "Code" value selects the outcome: "300" reports a duplicate
								// submission, "0" only closes the dialog, and any other value
								// counts as success and clears the input.
								String result = JSONUtils.GetValueByColum(response.result, "Code");
								handler.sendEmptyMessage(0);
								if(result.equals("300")){
									Toast.makeText(SettingActivity.this, "请勿提交类似的内容", Toast.LENGTH_SHORT).show();
								}else if(!result.equals("0")){
									Toast.makeText(SettingActivity.this, "提交成功，我们尽快处理", Toast.LENGTH_SHORT).show();
									FeedBackContent.setText("");
								}
							}
				});
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
				Toast.makeText(SettingActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}	
	};
	private ProgressDialog pd;
	/**
	 * Any message dismisses pd; the handler is bound to the thread that creates the activity, so
	 * the dismissal runs on the UI thread.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            pd.dismiss();

        }

    };
	/**
	 * Compares the server's version number with the local version code; when no network is
	 * available nothing is sent and nothing is shown, and a request failure is ignored.
	 */
	private void updateAPK(){
		PliceApplication application = (PliceApplication)getApplication();
		int localVersionCode = application.getVersionCode();
		Log.d("syvotra", "LocalVersionCode:"+localVersionCode);
		HttpUtils httpUtils = new HttpUtils();
		if(NetWorkHelper.isNetworkAvailable(SettingActivity.this)){
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:9000/CarRun.svc/GetVersionNo", new RequestCallBack<String>() {
				 
		        @Override
		        public void onSuccess(ResponseInfo<String> response) {
		        	String str = response.result;
		        	Log.d("syvotra", response.result);
		        	// For example, a server value of 5 against a local code of 4 starts the update
		        	// flow, while 4 or lower shows the up-to-date notice; a non-numeric value
		        	// makes parseInt throw.
		        	if(Integer.parseInt(JSONUtils.getValue(str)) > localVersionCode){
		        		try{
		        			// The Wi-Fi check only adds a warning toast, and its try block keeps
		        			// any exception from stopping the update check that follows.
		        			if(!NetWorkHelper.isWifiDataEnable(getApplication())){
			        			Toast.makeText(getApplication(), "系统有更新,建议开启wifi", Toast.LENGTH_LONG).show();
			        		}
		        		}catch(Exception e){
		        			e.printStackTrace();
		        		}
		        		UpdateManager mUpdateManager = new UpdateManager(SettingActivity.this);
		        		mUpdateManager.checkUpdateInfo();
		        	}else{
		        		ToaskManager.Alert(SettingActivity.this, "已是最新版本");
		            }
		        }
		 
		        @Override
		        public void onFailure(HttpException error, String msg) {
		        }
		    });
		}
	}
	/**
	 * First step of binding: check the ID number and file number locally, then ask the server
	 * whether a matching driver record exists.
	 */
	private void httpPostToCheckInfo(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		
		JSONObject p = new JSONObject();
		try {
			// Only minimum lengths are checked, e.g. a 17-character ID number is rejected here
			// with no request, while anything of 18 or more passes.
			if(IDCardNum.getText().toString().length()>=18 && DriverLicense.getText().toString().length()>=12){
				p.put("Sfzmhm", IDCardNum.getText().toString());
				p.put("Dabh", DriverLicense.getText().toString());
				// 设置请求参数的方式
				params.setContentType("application/json");
				// 设置请求参数
				params.setBodyEntity(new StringEntity(p.toString(), "UTF-8"));
				// The progress dialog opens only after the body is built, so an encoding or JSON
				// exception never leaves a dialog open.
				WaitProgress = ProgressDialog.show(this, "信息验证", "驾驶证信息验证中，请稍候……");
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:9000/CarRun.svc/CheckJsrInfor",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								WaitProgress.dismiss();
								Toast.makeText(SettingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
								Log.d("syvotra", String.valueOf(error.getMessage()));
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {	
								WaitProgress.dismiss();
								// "0" means no record was found; any other value, empty included,
								// closes this dialog and moves on to the binding request, which
								// opens its own dialog.
								if(JSONUtils.GetValueByColum(response.result,"value").equals("0"))
									Toast.makeText(SettingActivity.this, "无当前驾驶证相关信息\n请确认信息是否填写正确", Toast.LENGTH_LONG).show();
								else{
									
									httpPostMethodToBinding();
									
								}
							}
				});
			}else{
				Toast.makeText(this, "请确认信息是否正确且完整", Toast.LENGTH_LONG).show();
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
	}
	/**
	 * Asks for confirmation; only the positive button sends the unbind request, and the negative
	 * button just closes the dialog.
	 */
	public void showUnbindDialog(Context context , String message) {    
        AlertDialog.Builder builder = new AlertDialog.Builder(context);  
        builder.setMessage(message);   
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
  
                @Override    
                public void onClick(DialogInterface dialog, int which) {    
                    dialog.dismiss();   
                    httpGetToUnbinding();
                }   
        });  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){   
            @Override   
            public void onClick(DialogInterface dialog, int which) {   
                dialog.dismiss();   
            }   
        });
        builder.create().show();
   }      
	/**
	 * Second step of binding, called only from the verification callback; on success it stores the
	 * bound values and sets the button to unbind.
	 */
	private void httpPostMethodToBinding(){
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject p = new JSONObject();
		
		// The ID number is captured now so the stored value matches what was sent, while the file
		// number is read again from its field when the response arrives.
		final String id_num = IDCardNum.getText().toString();
		try {
			p.put("IdNo", id_num);
			p.put("PaperNo", DriverLicense.getText().toString());
			p.put("UserID", UserInfo.getString("usr", "0"));
			
			// 设置请求参数的方式
			params.setContentType("application/json");
			// 设置请求参数
			params.setBodyEntity(new StringEntity(p.toString(), "UTF-8"));
			WaitProgress = ProgressDialog.show(this, "用户绑定", "绑定过程中，请稍候……");
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:9000/CarRun.svc/JsrInforBySfzAndDabh",
					params, new RequestCallBack<String>() {
	
						@Override
						public void onFailure(HttpException error,
								String msg) {
							WaitProgress.dismiss();
							Toast.makeText(SettingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
							Log.d("syvotra", String.valueOf(error.getMessage()));
						}
	
						@Override
						public void onSuccess(ResponseInfo<String> response) {	
							String result = JSONUtils.GetValueByColum(response.result,"value");
							
							// An empty result or "0" is a failure; any other value is treated as
							// the person's name and saved as "realName".
							if(result.equals("0")|| result.length()==0){
								Toast.makeText(SettingActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(SettingActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
								/**
								 * 绑定用户成功后需要将UserInfo中的类型修改
								 */
								if(UserInfo.getString("auth", "").equals("1")){
									UserInfo.edit().putString("auth", "2").commit();
								}
								
								BindingBtn.setText("解绑");
								
								UserInfo.edit().putString("usrIdNum", id_num).commit();
								UserInfo.edit().putString("usrFileNum", DriverLicense.getText().toString()).commit();
								UserInfo.edit().putString("realName", result).commit();
							}
							WaitProgress.dismiss();
						}
			});
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Sends the stored "userID" as the last path segment; if it is missing the path ends in an
	 * empty segment.
	 */
	private void httpGetToUnbinding(){
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10:9000/CarRun.svc/Unbundling/"+UserInfo.getString("userID", ""),
		    new RequestCallBack<String>() {
		 
		        @Override
		        public void onFailure(HttpException error, String msg) {
		        	Toast.makeText(SettingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
		        }
		 
		        @Override
		        public void onSuccess(ResponseInfo<String> response) {
		        	// Any value other than "0" counts as success; the fields and the three binding
		        	// keys are then cleared, which makes the next click start binding again.
		        	if(JSONUtils.GetValueByColum(response.result, "value").equals("0")){
						Toast.makeText(SettingActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SettingActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
						BindingBtn.setText("绑定");
						IDCardNum.setText("");
						DriverLicense.setText("");
						// This reverses the binding step: "2" goes back to "1", and other values
						// are left unchanged.
						if(UserInfo.getString("auth", "").equals("2")){
							UserInfo.edit().putString("auth", "1").commit();
						}
						UserInfo.edit().remove("usrIdNum").commit();
						UserInfo.edit().remove("usrFileNum").commit();
						UserInfo.edit().remove("realName").commit();
					}
		     }
		});
	}
	/**
	 * Back returns to the apps pager and closes this screen; the method returns false for every
	 * key, including Back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(SettingActivity.this,AppsViewPagerActivity.class);
			startActivity(intent);
			SettingActivity.this.finish();
		}
		return false;
	}
}
