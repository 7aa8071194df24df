/*
 * Books a full-score study session from two fields, a car number and a driver's licence number. On
 * submit, validate checks that both are non-empty and, if so, a ProgressDialog opens. A background
 * thread then sleeps 2 seconds, calls PostData and sends message 0 to handler, which dismisses the
 * dialog. PostData POSTs the fields with the stored user ID as JSON and maps the response's "Code"
 * to a toast. The dialog closes once PostData has started the request, not when the response
 * arrives.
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
import org.syvotra.utils.JSONUtils;

public class StudyActivity extends Activity {
	/**
	 * Shown by the submit click and dismissed only through handler message 0.
	 */
	private ProgressDialog pd;   
	private  ImageButton HomeBackBtn;
	private TextView Title;
	private Button btn_ok;
	private EditText edit_car_number; // 车牌
	private EditText edit_driver_number; // 司机驾照号码
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_study);
	Title = (TextView) findViewById(R.id.title);
	Title.setText("满分学习预约");
	init();
	//定义navigation back 返回按钮 
	HomeBackBtn=(ImageButton)findViewById(R.id.left_button);
	HomeBackBtn.setOnClickListener(new View.OnClickListener(){
	@Override
	public void onClick(View v) {
	Intent intent =new Intent(StudyActivity.this,AppsViewPagerActivity.class);
	startActivity(intent);
	finish();
	}
	});
	}
	private void init()
	{
	   edit_car_number=(EditText)findViewById(R.id.edit_car_number);
	   // The driver's licence field is bound by the id R.id.car.
	   edit_driver_number=(EditText)findViewById(R.id.car);
	   btn_ok=(Button)findViewById(R.id.submit_confirm_Car);
	   btn_ok.setOnClickListener(clickListener);
	}	
	View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		      // Only the submit button's id is handled, and any other view id does nothing.
		      switch (v.getId()) { 
	         case R.id.submit_confirm_Car:
	        	 if(validate())
	        	 { //show loading bar
	        		 pd = ProgressDialog.show(StudyActivity.this, "加载中", "加载中，请稍后……");
                    new  Thread(new Runnable() {
			            @Override
			            public void run() {
			            	try {
			            		// Waits 2000 ms before posting. If the sleep is interrupted, the
			            		// catch skips both PostData and the dismiss message, so the dialog
			            		// stays open.
			            		Thread.sleep(2000);
			            		PostData();
			            		 // Runs right after PostData returns, which only starts the
			            		 // asynchronous request.
			            		 handler.sendEmptyMessage(0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			            	
			            }
			        }).start();
				}	 		
			break;
		}
	}
	};
	 
	/**
	 * Created on the main thread with the activity, so the worker thread's message is handled
	 * there and can dismiss pd.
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
	private boolean validate()
	{
		boolean tag=false;
		// The car number is not trimmed, but the licence number is. Spaces alone therefore pass
		// for the car number and fail for the licence number.
		if(TextUtils.isEmpty(edit_car_number.getText()))
		{
           alert("请输入车牌");			
		}
		else
		{
			if(TextUtils.isEmpty(edit_driver_number.getText().toString().trim()))
			{
				alert("请输入驾驶证号");
			}
			else{
				tag=true;
		    }
		}			           
		return tag;
	}	
	  private  void alert(String msg)
	     {
			Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
	     }  
	  /**
	   * Returns "0" when "user_info" holds no "userID".
	   */
	  private String GetUserID() {
			SharedPreferences UserInfo = this.getSharedPreferences("user_info", MODE_PRIVATE);
			return UserInfo.getString("userID", "0");
		}

	   /**
	    * The back key opens AppsViewPagerActivity and finishes. Every key returns false without
	    * calling super.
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
	private   void  PostData()  
	{
	HttpUtils httpUtils = new HttpUtils();
	RequestParams params = new RequestParams();
	JSONObject p = new JSONObject();
	try {
		// A fixed prefix is prepended to the typed car number, so typing "12345" sends "鲁M12345".
		p.put("CarNo", "鲁M"+edit_car_number.getText().toString());
	    p.put("DriverNo", edit_driver_number.getText().toString());
	    p.put("UserID", GetUserID());
	    params.setContentType("application/json");
	    params.setBodyEntity(new StringEntity(p.toString(), "UTF-8"));		    
	} catch (JSONException e1) 
	{
		e1.printStackTrace();
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}		 		
	    httpUtils.send(HttpRequest.HttpMethod.POST,"http://203.0.113.10:9000/CarRun.svc/Study",params,new RequestCallBack<String>() 
	    {
		@Override
		public void onFailure(HttpException exception, String content) {
		  // Only toasts. Dismissing pd is left to the worker thread's message.
		  Toast.makeText(StudyActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();	
		}
	   @Override
	   public void onSuccess(ResponseInfo<String> response) 
	    {
	       String message = JSONUtils.GetValueByColum(response.result,"Code");				  
			String str="感谢你的提交，我们会尽快对你的提交信息进行处理 ";
			// Uses the same mapping as the sign-up screen: non-digit codes count as 400, and
			// unlisted all-digit codes keep the thank-you text.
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
		   Toast.makeText(StudyActivity.this,str, Toast.LENGTH_LONG).show();
	     }
	    });
	}
}
