/*
 * Takes a photo of a signature with the device camera and saves it as a JPEG in the
 * syvotra/interaction folder on external storage. The photo is then shown in place of the live
 * preview and uploaded as Base64 inside a JSON body. onCreate reads the question id from the
 * "quesId" extra and calls loadCameraPreview, which opens the camera and sets the date stamp used
 * in the file name. The photo button switches between shooting and retaking through the Rephoto
 * flag, and submit goes ahead only once mPicture has set SaveImageName. The home button, the back
 * key and a successful upload all delete the saved file and open the question list.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.camera.CameraPreview;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.SyvotraHelp;

public class PoliceInterUploadingSignatureActivity extends Activity{

	/**
	 * Opened in loadCameraPreview and null if opening failed, which the photo button checks before
	 * shooting; stopped, released and cleared in onDestroy.
	 */
	private Camera mCamera;
	private static CameraPreview mPreview;
	private final static String TAG = PoliceInterUploadingSignatureActivity.class.getCanonicalName();
	/**
	 * Sent as KeyID in the upload body; taken from the launching intent and stays null if the
	 * extra is absent.
	 */
	private String QuesID = null;
	
	private TextView TitleTextView = null;
	private ImageButton HomeBackBtn = null;
	private Button SubmitBtn = null;
	private Button PhotoBtn = null;
	
	/**
	 * True while the captured picture is on screen instead of the live preview; it decides whether
	 * the photo button shoots or goes back to the preview.
	 */
	private boolean Rephoto = false;
	private ProgressDialog WaitProgress = null;
	
	/**
	 * Endpoint that httpPostToSendPic posts the JSON body to.
	 */
	private final String ServerIP = "http://203.0.113.10:9000/CarRun.svc/WeiXinUpdatePic";
	
	/**
	 * Name of the last saved picture, null until the first save; submit and deletePhoto both test
	 * it.
	 */
	private String SaveImageName = null;
	/**
	 * Date stamp in yyyyMMdd form, set once by loadCameraPreview, so every shot in one activity
	 * instance gets the same file name and a retake overwrites the earlier file.
	 */
	private String CurrentTime = null;
	
	private RelativeLayout PreviewLayout;
	
    private View.OnClickListener BtnClickListener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.left_button:
					//返回主页
					deletePhoto();
					Intent intent = new Intent(PoliceInterUploadingSignatureActivity.this, PoliceQuestionListActivity.class);
					startActivity(intent);
					finish();
				
					break;
				case R.id.take_photo_btn:
					//获取照片
					if(Rephoto){
						// Retake path: the ImageView added by mPicture is removed and the same
						// preview view is put back, and the preview is restarted because it stops
						// after a picture is taken.
						Rephoto = false;
						PreviewLayout.removeAllViews();
						PreviewLayout.addView(mPreview);
						mCamera.startPreview();
						
						PhotoBtn.setText("拍照");
					}else if(mCamera != null){
						// The shot is taken only after autofocus reports back, whatever its
						// success flag; when mCamera is null the press does nothing.
						Camera.AutoFocusCallback ac = new Camera.AutoFocusCallback() {
							
							@Override
							public void onAutoFocus(boolean success, Camera camera) {
								mCamera.takePicture(null, null, mPicture);
							}
						};
						mCamera.autoFocus(ac);
					}
					
					break;
				case R.id.submit_btn:
					//提交照片
					if(SaveImageName !=null){
						httpPostToSendPic();
					}else{
						Toast.makeText(PoliceInterUploadingSignatureActivity.this, "请对签名拍照", Toast.LENGTH_LONG).show();
					}
					
					break;
			}
		}
	};
	
	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			String PhotoPath = Environment.getExternalStorageDirectory().toString() + "/syvotra/interaction/";
			File photo_folder = new File(PhotoPath);
			// The folder is created on first use; if it neither exists nor can be made, nothing is
			// saved and SaveImageName keeps its earlier value.
			if(photo_folder.exists() || photo_folder.mkdirs()){
				// With CurrentTime holding eight date digits, the name is appUpload followed by
				// those digits and .jpg.
				SaveImageName = "appUpload" + CurrentTime + ".jpg";
				
				String filename = PhotoPath + SaveImageName;
				File picture_file = new File(filename);
				try {
					FileOutputStream fos = new FileOutputStream(picture_file);
					fos.write(data);
					fos.close();
					
					// The live preview is swapped for an ImageView filling the layout, which shows
					// the picture decoded back from the saved file.
					PreviewLayout.removeAllViews();
					ImageView photo = new ImageView(PoliceInterUploadingSignatureActivity.this);
					photo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					readPictureDegree(filename);
			        Bitmap bitmap = getLoacalBitmap(filename);
			        // The displayed bitmap is always turned by 90 degrees; the file on disk stays
			        // as captured, and that file is what gets uploaded.
			        Bitmap newbitmap = rotaingImageView(90,bitmap);
					photo.setImageBitmap(newbitmap);
					PreviewLayout.addView(photo);
					
					// From here on the photo button acts as retake.
					Rephoto = true;
					PhotoBtn.setText("重拍");
				} catch (Exception e) {
					// Any failure while writing, decoding or displaying is only logged; Rephoto
					// stays false, so the button still shoots.
					Log.d(TAG, "Saved picture failed.");
				}
			
				
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_police_interaction_signature);
    	
    	TitleTextView = (TextView) findViewById(R.id.title);
    	TitleTextView.setText("警民互动签名上传");
    	HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
    	HomeBackBtn.setOnClickListener(BtnClickListener);
    	
    	Intent intent = getIntent();
    	QuesID = intent.getStringExtra("quesId");
    	
    	PhotoBtn = (Button) findViewById(R.id.take_photo_btn);
    	PhotoBtn.setOnClickListener(BtnClickListener);
    	SubmitBtn = (Button) findViewById(R.id.submit_btn);
    	SubmitBtn.setOnClickListener(BtnClickListener);
    	
    	PreviewLayout = (RelativeLayout) findViewById(R.id.photo_preview_layout);
    	
		
		loadCameraPreview();
	}
    
    private void loadCameraPreview(){
    	// Create an instance of Camera
        mCamera = getCameraInstance();
        
        // Create our Preview view and add it to the preview layout.
        mPreview = new CameraPreview(PoliceInterUploadingSignatureActivity.this, mCamera);
        
        // The camera is opened before the preview view is built with it, because CameraPreview
        // receives that instance.
        PreviewLayout.addView(mPreview);
        
        Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		CurrentTime = dateFormat.format(date);
    }
    
    /**
     * Returns null instead of throwing when Camera.open fails, for example when the camera is in
     * use elsewhere.
     */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
        	Log.d(TAG, "Open Camera failed!");
        }
        return c; // returns null if camera is unavailable
    }
    
    /**
     * Decodes the file at the given path; returns null when the file is missing or BitmapFactory
     * cannot decode it.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        try {
           FileInputStream fis = new FileInputStream(url);
           bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
           e.printStackTrace();
        }
        return bitmap;
   }
    
	//采用HTTP post方式将消息发送至服务器,发送图片基本格式需经过BASE64编码并简历成JSONObject
    private void httpPostToSendPic(){
    	HttpUtils http = new HttpUtils();
    	RequestParams params = new RequestParams();
    	
    	// Reads back the file saved by mPicture; if it no longer exists no body is set, but the
    	// request below is still sent.
    	String pic_path = Environment.getExternalStorageDirectory().toString() + "/syvotra/interaction/" + SaveImageName;
		File file = new File(pic_path);
		if(file.exists()){
			int size = (int)file.length();
			byte[] content = new byte[size];
			try {
				FileInputStream fis = new FileInputStream(file);
				fis.read(content, 0, size);
				fis.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Base64 grows the data by about a third, so a 300000-byte photo becomes 400000
			// characters in the JSON.
			String imageStream = new String(Base64.encodeBase64(content));
			JSONObject jo1 = new JSONObject();
			try {
				Log.d(TAG, "Current Applicant ID is: " + QuesID);
				jo1.put("KeyID", QuesID);
				jo1.put("PicName", SaveImageName);
				jo1.put("Base64", imageStream);
				// The body is UTF-8 JSON with the fields KeyID, PicName and Base64; the content
				// type is set on both the entity and the request params.
				StringEntity se = new StringEntity(jo1.toString(),"UTF-8");
				se.setContentType("application/json");
	            params.setContentType("application/json");
	            params.setBodyEntity(se);
	           
			} catch (JSONException e) {
				WaitProgress.dismiss();
				e.printStackTrace();
			} catch (Exception e) {
				WaitProgress.dismiss();
				e.printStackTrace();
			}
		}
		
		http.send(HttpRequest.HttpMethod.POST, ServerIP, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(0);
				SyvotraHelp.alert(PoliceInterUploadingSignatureActivity.this, "图片" + SaveImageName + "上传失败");
				
				Log.d("syvotra", String.valueOf(error.getMessage()));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Reads the "value" field of the JSON reply: "1" means accepted and "0" means
				// rejected, and any other value gets no reaction.
				String result = JSONUtils.GetValueByColum(responseInfo.result, "value");
				if(result.equals("1")){
					Log.d(TAG, "Upload image successfully, operate result is " + responseInfo.result);
					
					SyvotraHelp.alert(PoliceInterUploadingSignatureActivity.this, "签名照片上传成功");
					
					handler.sendEmptyMessage(0);
					
					// The local copy is deleted before leaving, so the folder does not keep files
					// that were already uploaded.
					deletePhoto();
					
					Intent intent = new Intent(PoliceInterUploadingSignatureActivity.this, PoliceQuestionListActivity.class);
					startActivity(intent);
					finish();
					
				}else if(result.equals("0")){
					//提交失败
					handler.sendEmptyMessage(0);
					SyvotraHelp.alert(PoliceInterUploadingSignatureActivity.this, "签名照片上传失败");
				}
			}
		});
	}
    
    /**
	 * 删除本地存储的相关图片
	 */
	private void deletePhoto(){
		// Does nothing before a picture has been saved; otherwise removes only the file with this
		// activity's date-stamped name.
		if(SaveImageName != null){
			String path = Environment.getExternalStorageDirectory().toString() + "/syvotra/interaction/" + SaveImageName;
			File file = new File(path);
			if(file.exists()){
				file.delete();
			}
		}
	}
	
	/**
	 * 获取图片旋转角度
	 * @param path
	 * @return
	 */
    public static int readPictureDegree(String path) {  
        // Maps the EXIF orientation tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
        // ROTATE_270 gives 270. A missing tag, any other value or an unreadable file gives 0.
        int degree  = 0;  
        try {  
                ExifInterface exifInterface = new ExifInterface(path);  
                int orientation = exifInterface.getAttributeInt(  
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);  
                switch (orientation) {  
                case ExifInterface.ORIENTATION_ROTATE_90:  
                        degree = 90;  
                        break;  
                case ExifInterface.ORIENTATION_ROTATE_180:  
                        degree = 180;  
                        break;  
                case ExifInterface.ORIENTATION_ROTATE_270:  
                        degree = 270;  
                        break;  
                }  
        } catch (IOException e) {  
                e.printStackTrace();  
        }  
        return degree;  
	} 
    
    /**
     * 用于旋转相机获取的图像
     * @param angle
     * @param bitmap
     * @return
     */
    public static Bitmap  rotaingImageView(int angle , Bitmap bitmap) {  
        //旋转图片 动作   
        Matrix matrix = new Matrix();  
        // The matrix is applied to a full-size copy with filtering on; for 90 degrees width and
        // height swap, so 1600x1200 becomes 1200x1600.
        matrix.postRotate(angle);  
        System.out.println("angle2=" + angle);  
        // 创建新的图片   
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,   
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);  
        return resizedBitmap;  
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back does what the home button does, and also dismisses any wait dialog; returning false
    	// means no key is reported as handled.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		handler.sendEmptyMessage(0);
			deletePhoto();
			
			Intent intent = new Intent(PoliceInterUploadingSignatureActivity.this, PoliceQuestionListActivity.class);
			startActivity(intent);
			finish();
    	}
    	return false;
    }
    
    @Override
	protected void onDestroy() {
		// Stopping the preview before release frees the camera for other apps; nulling the field
		// keeps later code from using a released instance.
		if(mCamera != null){
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onDestroy();
	}
    
    /**
     * Each message, whatever its code, dismisses the wait dialog if one exists; callers send 0.
     */
    Handler handler = new Handler(){
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		// the progress dialog may never have been shown
    		if(WaitProgress != null){
    			WaitProgress.dismiss();
    		}
    	};
    };
}
