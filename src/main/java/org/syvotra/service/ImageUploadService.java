/*
 * Uploads a photo in two HTTP requests whenever the in-app upload broadcast arrives. The receiver
 * registered in onCreate copies the image name, path, photo type, attachment type and
 * GlobalParam.TraffId into fields. It then starts a thread whose runnable snapshots those fields.
 * httpPostToSendPic posts the file as Base64 inside JSON; only when that request succeeds does
 * httpPostToUploadImageInfo post the attachment record linking the picture name to the traffic id.
 * Outcomes are reported with toasts.
 */
package org.syvotra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.enity.GlobalParam;

public class ImageUploadService extends Service {
	
	/**
	 *LOG
	 */
	private final String TAG = ImageUploadService.class.getCanonicalName();
	
	public ImageUploadService()
	{
		
	}
	
	/**
	 * 图片上传api
	 */
	private final String ServerIP = "http://203.0.113.10:9000/CarRun.svc/update_pictrue";
	
	
	/**
	 * These fields are overwritten by the receiver on each broadcast, so they hold the values of
	 * the latest one.
	 */
	private String ImageName = null;	
	private String ImagePath = null;
	private String PhotoType = null;
	private String AttachType = null;
	private String TrafficID = null;
	
	/**
	 * An upload starts only when both the name and path extras are present; the type extras may be
	 * null and are passed on as they are.
	 */
	private class PhotoUploadBroadcastReciver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive (Context context, Intent intent) 
	    {            
	        if (intent.getAction().equals("org.syvotra.service.uploadImage")) 
	        {
	        	// The traffic id is taken from shared global state at broadcast time, not from the
	        	// intent, so it has to be set before the broadcast is sent.
	        	TrafficID = GlobalParam.TraffId;
	        	ImageName = intent.getStringExtra("imageName");
	        	ImagePath = intent.getStringExtra("imagePath");
	        	PhotoType = intent.getStringExtra("photoType");
	        	AttachType = intent.getStringExtra("attachType");
	        	if(ImageName != null && ImagePath != null)
	        	{
	        		// The runnable's field initializers run during this construction on the
	        		// receiver's thread, which fixes its values before a later broadcast can
	        		// change the fields.
	        		new Thread(new PhotoUploadThread()).start();
	        	}
	            Log.d(TAG,"Current uploading image path is: " + ImagePath);
	        }
	    }
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(TAG,"Start image upload service to upload current photo.");
		//注册图片上传广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.syvotra.service.uploadImage");
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits this action to broadcasts from the app itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	registerReceiver(new PhotoUploadBroadcastReciver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(new PhotoUploadBroadcastReciver(), intentFilter);
        }
	}
	/**
	 * 多线程上传图片
	 */
	public class PhotoUploadThread implements Runnable{
		// Taken when the broadcast arrives, before a later one overwrites the service's fields.
		private final String Name = ImageName, Path = ImagePath, Type = PhotoType, Attach = AttachType, Traffic = TrafficID;

		@Override
		public void run() {
			httpPostToSendPic(Name,Path,Type,Attach,Traffic);		
		}
		
	}
	 /**
	  * 添加事发图片
	  * @param pic_name 图片名字
	  */
	private void httpPostToSendPic(String pic_name,String pic_path,String photo_type,String att_type,String traffic_id) {	
		 // A request body is built only when the file exists; for a missing path the POST is still
		 // sent, with params that carry no body.
		 HttpUtils http = new HttpUtils();
   		 RequestParams params=new RequestParams();
   		 File file = new File(pic_path);
		 if(file.exists()){   		    		
		 	// The whole file is read into one byte array whose size comes from file.length() cast
		 	// to int.
		 	int length = (int) file.length();
		    byte[] content =new byte[length];
		    try (FileInputStream fis = new FileInputStream(file)) {
		    	fis.read(content, 0, length);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}   		 		
			// Base64 grows the data by a third: a 300,000-byte photo becomes a 400,000-character
			// string inside the JSON body.
			String encoded =new String(Base64.encodeBase64(content));
	        // 需要被添加到 body 中的数据  
			JSONObject jo1=new JSONObject();
			 try {
				jo1.put("name", pic_name);
				jo1.put("content", encoded);
				// The type field is sent as ".jpg" whatever the file's actual format.
				jo1.put("type", ".jpg");	
				StringEntity se = new StringEntity(jo1.toString(), "UTF-8");   
				se.setContentType("application/json");  
				params.setContentType("application/json");  
				params.setBodyEntity(se); 
			} catch (JSONException e1) {
				e1.printStackTrace();
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}
   		 // send is asynchronous, so this method returns at once and the callbacks below run when
   		 // the request completes.
   		 http.send(HttpRequest.HttpMethod.POST,
                ServerIP,         
                params,new RequestCallBack<String>(){
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            	alert("图片"+pic_name+"上传失败");
            	Log.d("syvotra",String.valueOf(arg0.getMessage()));
            }
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
            	//向服务器发送上传图片的具体信息 
            	httpPostToUploadImageInfo(pic_name,photo_type,att_type,traffic_id);
        		alert("图片"+pic_name+"上传成功");
        		Log.d(TAG,"图片"+pic_name+"上传成功");
            }
        });        
   	}
	/**
	 * 上传到服务器的参数：
	 *    PhotoType（图片类型）
	 *    AttachmentType（附件类型）
	 *    AttachmentUrl（图片名）
	 *    Describe（附件描述，使用图片名）
	 *    TrafficID（事故标识）
	 */
	private void httpPostToUploadImageInfo(String pic_name, String photo_type, String att_type, String traffic_id) 
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject p = new JSONObject();
		try {
			// A null traffic id ends here with a toast and no request, even though the picture
			// itself has already been uploaded.
			if(traffic_id == null){
				Toast.makeText(this, "事故处理异常 请重新提交", Toast.LENGTH_LONG).show();
			} else {
				p.put("PhotoType",photo_type);                 
				p.put("AttachmentType", att_type);
				p.put("AttachmentUrl", pic_name);
				p.put("Describe",pic_name);
				p.put("TrafficID", traffic_id);
				params.setContentType("application/json"); 
				params.setBodyEntity(new StringEntity(p.toString(), "UTF-8")); 
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:9000/CarRun.svc/TrafficAttachment", params,	
						new RequestCallBack<String>(){
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Toast.makeText(ImageUploadService.this, "网络异常", Toast.LENGTH_SHORT).show();
								Log.d("syvotra",String.valueOf(arg0.getMessage()));
							}
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String result = arg0.result;
								// An empty response body is treated as failure; any non-empty body
								// is accepted as success without further checks.
								if(result.length() == 0){
									Toast.makeText(ImageUploadService.this, "事发信息提交失败", Toast.LENGTH_LONG).show();
								}
							}
				});			
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	private void alert(String text){
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent,int flags, int startId)
	{
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public IBinder onBind(Intent intent) {
            // Returning null means clients cannot bind; uploads are requested through the
            // broadcast instead.
            return null;
	}
}
