/*
 * Fetches one junction picture for the "roadCode" extra from a remote service and shows it in a
 * DragImageView. The reply's JSON "value" is Base64 text, decoded into a bitmap. onCreate starts
 * the request in init and then shows a progress dialog; every callback path posts a handler
 * message that closes it. On success, the window size and, on first layout, the status bar height
 * give the view its usable screen size. The back button and back key open publlRoadActivtiy.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.pulltorefreshtest.publlRoadActivtiy;
import org.syvotra.utils.DragImageView;
import org.syvotra.utils.SyvotraHelp;

public class ActivityRoadPic extends Activity 
{
	private static final String GETLISTPATH = "http://203.0.113.10:9000/CarRun.svc/GetListRoadCode";
	private ImageButton btn_left_button;
	private TextView TitleName = null;
	AutoCompleteTextView autoComple;
	ArrayList<String> arrayList = new ArrayList<String>();
	Bitmap bitmap=null;//初始化一个空的bitmap  
	ImageView imageview;
	//显示的图片  
    private ImageView image_showPic;  
    private Button btn_get_pic;  
  //拖动和缩放  
    private DragImageView dragImageView;  
    private int window_width, window_height;// 窗口宽度和高度  
    private int state_height;// 状态栏的高度  
    private ViewTreeObserver viewTreeObserver;  
      
    //初始缩放比例  
    float scaleWidth;   
    float scaleHeight;  
    
    int h;
    
    boolean num= false;
    
    private ProgressDialog pd;
	/**
	 * Every message only closes the progress dialog. The callbacks send it on every path: the
	 * empty and the picture answer, a failure and an answer that is not the expected JSON.
	 */
	Handler handler = new Handler(){
		@Override
		//在handler的handleMessage()方法中处理UI组件的更新处理
		public void handleMessage(Message msg) {
			// The request is started before pd is assigned. This handler runs on the main thread,
			// though, so its messages are handled after onCreate returns and pd is set.
			pd.dismiss();
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_map);
		TitleName = (TextView) findViewById(R.id.title);
		TitleName.setText("路口图片");
		btn_left_button=(ImageButton) findViewById(R.id.left_button);  
		 btn_left_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActivityRoadPic.this,publlRoadActivtiy.class);
				startActivity(intent);
				finish();
			}
		});
		// init only queues the request; the dialog shown next stays up until a handler message
		// closes it.
		init();
		pd = ProgressDialog.show(this, 
                "加载中", "加载中，请稍后……");
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ActivityRoadPic.this,publlRoadActivtiy.class);
			startActivity(intent);
			finish();
		}
		return false;
		
	};
	/**
	 * Base64.decode turns the text into bytes, and decodeByteArray returns null if those bytes are
	 * not a decodable image.
	 */
	public Bitmap getBitmap(String iconBase64) {
		byte[] bitmapArray = Base64.decode(iconBase64, Base64.DEFAULT);
		Log.v("syvotra","base64转换成bitmap成功。");
		return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

	}
	/**
	 * The road code is appended to the path as it is; a missing extra becomes the text "null".
	 */
	private void init() {
		String getPicPath = "http://203.0.113.10:9000/CarRun.svc/GetRoadPic/"
				+ getIntent().getStringExtra("roadCode");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, getPicPath,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(0);
						Toast.makeText(ActivityRoadPic.this, "查找失败", Toast.LENGTH_LONG)
								.show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jsonobject;
						try {
							jsonobject = new JSONObject(arg0.result);
							// A missing "value" key throws JSONException, which is caught below:
							// the dialog is closed and the search reported as failed.
							String strbase64 = jsonobject.getString("value");
							
							Log.d("syvotra",String.valueOf(strbase64.length()));
							// An empty value means there is no picture, so the dialog is closed,
							// an alert is shown, and the view is left unset.
							if(strbase64.length() == 0)
							{
								//提示用户
								//在handler中发送一条空消息（空消息里不传递数据），从而在handleMessage方法中处理界面组件的更新
								handler.sendEmptyMessage(0);
								SyvotraHelp.alert(ActivityRoadPic.this, "该路口无实时图片返回");
								return;
							}
							bitmap = getBitmap(strbase64);
						//拖动和缩放  
							//获取当前屏幕对象  
							WindowManager manager = getWindowManager(); 
							//窗口宽度  
							window_width =  manager.getDefaultDisplay().getWidth();   
							//窗口高度  
							window_height =  manager.getDefaultDisplay().getHeight();  
							dragImageView=(DragImageView)findViewById(R.id.div_main);
							dragImageView.setImageBitmap(bitmap);
							dragImageView.setmActivity(ActivityRoadPic.this);  
							//获取减去状态栏和通知栏的高度  
							viewTreeObserver = dragImageView.getViewTreeObserver();  
							viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
								
								public void onGlobalLayout() {  
									// The listener fires on every layout and is never removed; the
									// zero check limits the measurement to the first pass. For
									// example, a window height of 1920 with frame.top 75 gives a
									// usable height of 1845.
									if(state_height == 0){  
										//获取状况栏高度  
										Rect frame = new Rect();  
										getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
										state_height = frame.top;  
										dragImageView.setScreen_H(window_height-state_height);  
										dragImageView.setScreen_W(window_width);  
									}  
							   
								}  
							});  
							
						// Closes the dialog once the picture is set, even though the screen-size
						// listener may not have run yet.
						handler.sendEmptyMessage(0);
						}catch(JSONException e)
						{
							// Reached when the reply is not JSON or lacks "value".
							e.printStackTrace();
							handler.sendEmptyMessage(0);
							alertMsg("查找失败");
						}
					}
				});
	}

	private void alertMsg(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

}
