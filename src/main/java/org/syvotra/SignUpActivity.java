/*
 * Books an exam from a form, showing and submitting the subject, driving school, ID number, name
 * and phone fields. init fills the ID, name and phone fields from the "user_info"
 * SharedPreferences. On submit, clickListener runs its checks in order and toasts the first one
 * that fails. When all checks pass, it shows a ProgressDialog and calls sendPost, which POSTs the
 * form as JSON. Both xUtils callbacks send message 0 to handler to dismiss the dialog, and a
 * success toast is chosen from the response's "Code". The back button and the back key both open
 * AppsViewPagerActivity and finish this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.MyValidateHelp;

public class SignUpActivity extends Activity {
   private  ImageButton HomeBackBtn;
   private  TextView Title;
   private  Spinner spinner;
   /**
    * The spinner adapter is built on this array, so a spinner position indexes it directly and
    * kemu always holds one of these entries.
    */
   private static final String[] SUBJECTS = {"科目一", "科目二", "科目三","科目四"};
   /**
    * Starts equal to SUBJECTS[0], so a submit before the listener fires still sends the first
    * subject.
    */
   private String kemu="科目一";
   private ArrayAdapter<String> adapter;
   private EditText editView_idNo;
   private EditText editView_userName;
   private   EditText editView_telphone;
   private   Button SubmitConfirmBtn;
   private Spinner spinner_driver_name;
   private ArrayAdapter<String> Driveradapter;
   private SharedPreferences UserInfoPers;
	   @Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_signup);
			// Must be assigned before init(), because init reads the stored ID, name and phone
			// from this object.
			UserInfoPers=SignUpActivity.this.getSharedPreferences("user_info", MODE_PRIVATE);  
			Title = (TextView) findViewById(R.id.title);
			Title.setText("考试预约");
			//定义navigation back 返回按钮 
			HomeBackBtn=(ImageButton)findViewById(R.id.left_button);
			HomeBackBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			Intent intent =new Intent(SignUpActivity.this,AppsViewPagerActivity.class);
			startActivity(intent);
			finish();
			}
			});
			//调用init()
			 init();
	}
	/**
	 * Binds both spinners and the submit button, then prefills the text fields from the keys
	 * "usrIdNum", "realName" and "usr". A missing key yields an empty field.
	 */
	private void init()
	{
		spinner = (Spinner)findViewById(R.id.spinner_kemu);
		SubmitConfirmBtn=(Button)findViewById(R.id.submit_confirm_Car);
		SubmitConfirmBtn.setOnClickListener(clickListener);
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, SUBJECTS);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		spinner.setAdapter(adapter);
		// 设置下拉列表事件监听器
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner_driver_name = (Spinner)findViewById(R.id.spinner_driver_name);
		// The string array
		String[] DriversName = getResources().getStringArray(R.array.driver_name);
		// 将可选驾校名称与ArrayAdapter连接起来
		Driveradapter= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, DriversName);
		// 设置下拉列表的风格
		Driveradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		spinner_driver_name.setAdapter(Driveradapter);
		//身份证
		editView_idNo=(EditText)findViewById(R.id.editView_idNo);
		//自动回填身份证号
		editView_idNo.setText(UserInfoPers.getString("usrIdNum",""));
		//姓名
		editView_userName=(EditText)findViewById(R.id.editView_userName);
		editView_userName.setText(UserInfoPers.getString("realName", ""));
		//联系电话
		editView_telphone=(EditText)findViewById(R.id.editView_telphone);
		editView_telphone.setText(UserInfoPers.getString("usr", ""));
	}
	
	/**
	 * Reopens the same "user_info" file rather than using UserInfoPers, and returns "0" when no
	 * "userID" is stored.
	 */
	private String GetUserID() {
		SharedPreferences UserInfo = SignUpActivity.this.getSharedPreferences("user_info", MODE_PRIVATE);
		return UserInfo.getString("userID", "0");
	}
	
	
	//下拉列表事件监听器
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// position comes from the adapter built on SUBJECTS, so it stays within 0 to 3.
			kemu=SUBJECTS[position];
			
		}
		/**
		 * Leaves kemu at its last value.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}
	/**
	 * The checks run in this order: ID empty, ID format, name empty, name via
	 * MyValidateHelp.checkNameChese, and phone empty. Only the first failure is shown. The phone
	 * is checked only for emptiness.
	 */
	View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
				if(TextUtils.isEmpty( editView_idNo.getText().toString()))
				{
					alert("请输入身份证");					
				}
				
				//validate
				else if(!personIdValidation(editView_idNo.getText().toString()))
				{
					alert("请输入正确的身份证");
				}
				else if(TextUtils.isEmpty(editView_userName.getText().toString()))
				{
					alert("请输入姓名");
				}
				else
				{
					MyValidateHelp vHelp=new MyValidateHelp();
					if(!vHelp.checkNameChese(editView_userName.getText().toString()))
					{
						alert("请输入正确姓名");
					}
					else
					{
				    if(TextUtils.isEmpty(editView_telphone.getText().toString() ))
				   {
				    	 alert("请输入电话");
				   }
				   else
				   {
					   // pd is assigned before sendPost, so the later message 0 dismisses this
					   // dialog.
					   pd = ProgressDialog.show(SignUpActivity.this,"Loading","加载中，请稍后……");
					   sendPost();
				   }
		    }}					
		}};
			private ProgressDialog pd; 
			/**
			 * Created while the activity is constructed. It handles only what == 0, by dismissing
			 * pd, and ignores any other value.
			 */
			Handler handler = new Handler() {   
			public void handleMessage(Message msg) {   
			    switch (msg.what) {   
			        case 0:   
		        pd.dismiss();   
		        break;   
			    }   
		           super.handleMessage(msg);   
			 }   
			};   
		private  void alert(String msg)
     	{
			Toast.makeText(this, msg,Toast.LENGTH_LONG).show();
     	}
		/**
		 * Builds a JSON body with the keys Subject, UserID, IDNo, UserName, Phone and Driver_Name,
		 * encoded as UTF-8. If put or the encoding throws, the trace is printed and the request is
		 * still sent with whatever params were set by then.
		 */
		private   void sendPost()  
		{
		HttpUtils httpUtils = new HttpUtils();
		final	RequestParams params = new RequestParams();
		JSONObject p = new JSONObject();
		try {
		    p.put("Subject", kemu);
		    p.put("UserID", GetUserID());
		    p.put("IDNo", editView_idNo.getText().toString());
		    p.put("UserName", editView_userName.getText().toString());
		    p.put("Phone",editView_telphone.getText().toString());
		    p.put("Driver_Name",spinner_driver_name.getSelectedItem().toString());
		    params.setContentType("application/json");
			StringEntity se = new StringEntity(p.toString(), "UTF-8");
		    params.setBodyEntity(se);		    
		} catch (JSONException e1) 
		{
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		 		
		    // The send is asynchronous, so this method returns before either callback runs.
		    httpUtils.send(HttpRequest.HttpMethod.POST,"http://203.0.113.10:9000/CarRun.svc/SignUp",params,new RequestCallBack<String>() 
		    {
			@Override  
			public void onFailure(HttpException exception, String content) {
			  Toast.makeText(SignUpActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
			  // Dismisses the dialog on failure too, so it does not stay open after an error.
			  handler.sendEmptyMessage(0);
			}
		   @Override
		   public void onSuccess(ResponseInfo<String> response) 
		    {
		       String message = JSONUtils.GetValueByColum(response.result,"Code");				  
				String str="感谢你的提交，我们会尽快对你的提交信息进行处理 ";
				// A Code of "200" or "300" selects its message, and one that is not all digits is
				// treated as 400. Another all-digit code such as "500" hits default and keeps the
				// initial thank-you text.
				switch (message.matches("[0-9]+") ? Integer.parseInt(message) : 400) {
				case 200:
					   str="感谢你的提交，我们会尽快对你的提交信息进行处理 ";
					break;
				
				case 300:
					   str="你已经提交，请勿重复提交";
					break;
				case 400:
					   str="提交失败";
					break;
				default:
					break;
				}
			   handler.sendEmptyMessage(0);
			   Toast.makeText(SignUpActivity.this,str, Toast.LENGTH_LONG).show();
			   // The three text fields are cleared after every successful response, whatever the
			   // Code is.
			   editView_idNo.setText("");
			   editView_telphone.setText("");
			   editView_userName.setText("");
		     }
		    });
		}
		  /**
		   * For the back key, navigates like the title bar button. Returns false for every key
		   * without calling super.
		   */
		  @Override//定义键盘事件
		    public boolean onKeyDown(int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK) { 
			Intent intent = new Intent(this,AppsViewPagerActivity.class);
			startActivity(intent);
			finish();
			return false;  
		  }
		return false;
		}
		//validate IDCARD
		  public  boolean personIdValidation(String text) {
             String idWithX = "[0-9]{17}[xX]";  
             String id15 = "[0-9]{15}";  
             String id18 = "[0-9]{18}";  
                 return text.matches(idWithX) || text.matches(id15) || text.matches(id18);
             }
	}
