/*
 * Takes extra accident photos one at a time with the camera, saves each as a downscaled, upright
 * JPEG and passes it to the upload service by broadcast. Creating the screen starts
 * ImageUploadService. The photo button launches the camera with an output file, and
 * onActivityResult turns that file into the stored copy and the preview. The other two buttons
 * broadcast the stored name and path. "Next photo" relaunches this activity with a higher number.
 * The finish button reports code "6" to the server, then clears the accident data in GlobalParam
 * and returns to the app pager.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.syvotra.enity.GlobalParam;
import org.syvotra.service.ImageUploadService;
import org.syvotra.ui.AppsViewPagerActivity;

/**
 * 补拍交通事故照片活动
 */

public class AccidentFillPhotoActivity extends Activity{
	
	private final String TAG = AccidentFillPhotoActivity.class.getCanonicalName();
	
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	private Button NextStepBtn = null;
	private Button PhotoBtn = null;
	private Button NextPhotoBtn = null;
	
	private ImageView PhotoPreview = null;
	/**
	 * Read from the "photoNum" extra, default 1, and built into file names; TraffId "A1" with
	 * number 3 gives "A1_6_3.jpg".
	 */
	private int PhotoNum = 1;			//照片编号
	
	private RelativeLayout PhotoLayout = null;
	private TextView TakePhotoState = null;
	
	/**
	 * Path the camera writes to, set when the camera is launched and read back in
	 * onActivityResult.
	 */
	private String FilePath = null;
	/**
	 * Set after the first successful capture so the button label changes only once.
	 */
	private boolean Rephoto = false;	//重拍
	
	// 声明一个照片上传服务对象
	private Intent photoServiceIntent = null;
	
    /**
     * Name and path of the processed copy; they stay null until a capture has been saved and are
     * what both broadcasts carry.
     */
    private String ImageName = null;
	private String ImagePath = null;
		
    /*****************************************************************************************
     * 	@Override Method
     ****************************************************************************************/	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FilePath = savedInstanceState == null ? null : savedInstanceState.getString("FilePath");
		setContentView(R.layout.activity_accident_remote_photo);
		
		// Each relaunch from the next-photo button passes the incremented number here.
		PhotoNum = this.getIntent().getIntExtra("photoNum", 1);
		
		/**
		 *  界面设计
		 */
		Title = (TextView) findViewById(R.id.title);
		Title.setText("补拍照片");
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		// The header's back button is hidden on this screen.
		HomeBackBtn.setVisibility(View.INVISIBLE);
		NextStepBtn = (Button) findViewById(R.id.next_step_btn);
		NextStepBtn.setText("完成查询");
		NextStepBtn.setOnClickListener(BtnClickListener);
		
		PhotoLayout = (RelativeLayout) findViewById(R.id.photo_preview_layout);
		TakePhotoState = (TextView) findViewById(R.id.take_photo_statement);
		TakePhotoState.setText("补拍轻微事故处理照片");
		
		PhotoBtn = (Button) findViewById(R.id.photo_btn);
		PhotoBtn.setOnClickListener(BtnClickListener);
		NextPhotoBtn = (Button) findViewById(R.id.next_photo_btn);
		NextPhotoBtn.setOnClickListener(BtnClickListener);		
		
		/**
		 *  照片上传服务启动
		 */
		photoServiceIntent = new Intent(this,ImageUploadService.class);
		// The service is started here, before either button can send it a broadcast.
		startService(photoServiceIntent);				//启动服务
	}
	
	
    /*****************************************************************************************
     *	Button ClickListener
     ****************************************************************************************/	

	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_btn:
				// The path is returned as soon as the camera is launched, before any image exists
				// at it.
				FilePath = getPhoto();
				break;

			case R.id.next_photo_btn:
				Intent photo_intent = new Intent("org.syvotra.service.uploadImage");			//采用广播的方式发送数据到照片上传服务
				// Limits delivery of the broadcast to receivers in this app.
				photo_intent.setPackage(getPackageName());
				photo_intent.putExtra("imageName", ImageName);							//打包图片名
				photo_intent.putExtra("imagePath", ImagePath);
				// Type "6" matches the "_6_" in the file names and the code sent at submission.
				photo_intent.putExtra("photoType", "6");				//打包照片类型
				photo_intent.putExtra("attachType", "0");				//附件类型
				sendBroadcast(photo_intent);	
				
				// A fresh instance replaces this one, so ImageName, ImagePath and Rephoto start
				// unset for the next photo.
				Intent intent  = new Intent(AccidentFillPhotoActivity.this,AccidentFillPhotoActivity.class);
				PhotoNum++;
				intent.putExtra("photoNum", PhotoNum);
				startActivity(intent);
				finish();
				break;
				
			case R.id.next_step_btn:
				Intent photo_intent2 = new Intent("org.syvotra.service.uploadImage");			//采用广播的方式发送数据到照片上传服务
				photo_intent2.setPackage(getPackageName());
				photo_intent2.putExtra("imageName", ImageName);							//打包图片名
				photo_intent2.putExtra("imagePath", ImagePath);
				photo_intent2.putExtra("photoType", "6");				//打包照片类型
				photo_intent2.putExtra("attachType", "0");				//附件类型
				sendBroadcast(photo_intent2);	
				
				// The upload broadcast and this state update run independently; the request does
				// not wait for the upload.
				httpGetToSubmitAccHandleResult("6");
				break;
				
			default:
				break;
			}
		}
	};
	
	
	/*****************************************************************************************
	 *  httpGetToSubmitAccHandleResult
	 ****************************************************************************************/
	
		private void httpGetToSubmitAccHandleResult(String Photos) {
			// TraffId and the photo code are appended as path segments of the update request.
			String url = "http://203.0.113.10:9000/CarRun.svc/UpdateTrafficState/" + GlobalParam.TraffId + "/" + Photos;
			//创建对象
			HttpUtils http = new HttpUtils();
			//设置缓存时间
			http.configCurrentHttpCacheExpiry(500);
			// 发送异步请求
			http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

				// On failure the screen and the shared accident data stay as they are, so the user
				// can press finish again.
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					//请求失败
					Toast.makeText(AccidentFillPhotoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();	
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// The body must equal "true" exactly; either way the accident data is then
					// cleared and the screen left.
					if (arg0.result.equals("true")) {
						//成功
						Toast.makeText(AccidentFillPhotoActivity.this, "查询完成！", Toast.LENGTH_SHORT).show();	
					}else {
						//事故处理状态更新失败
						Toast.makeText(AccidentFillPhotoActivity.this, "事故处理状态更新失败！", Toast.LENGTH_SHORT).show();	
					}
					// The shared data is cleared before navigating, so the next screen sees no
					// current accident.
					resetAccHandle();
					Intent intent = new Intent(AccidentFillPhotoActivity.this, AppsViewPagerActivity.class);		
					startActivity(intent);
					finish();
				}	
			});	
		}
	
		/*****************************************************************************************
		 *  resetAccHandle
		 ****************************************************************************************/
		private void resetAccHandle() {
			// The lists are cleared in place rather than replaced, so any other reference to them
			// also sees them empty.
			GlobalParam.TraffId = null;
			GlobalParam.AccTime = null;
			GlobalParam.AccAddress = null;	
			GlobalParam.AccVehicleList.clear();
			GlobalParam.AccPhotosList.clear();
		}
    
	/*****************************************************************************************
	 *  getPhoto
	 ****************************************************************************************/

	private String getPhoto(){

		// The camera writes into the "all" folder under the accident's id; the processed copy
		// later goes to the sibling folder "6".
		String Name = Environment.getExternalStorageDirectory().toString() + "/syvotra/" + GlobalParam.TraffId + "/all";
		File files = new File(Name);
		if (!files.exists()) {															//判断文件夹是否存在
			files.mkdirs();																//创建文件夹
		}
		String path = Environment.getExternalStorageDirectory().toString() + "/syvotra/" + GlobalParam.TraffId + "/all/" +  GlobalParam.TraffId + "_6_" +  this.PhotoNum + ".jpg";
		File file = new File(path);
		//由文件路径生成相机输出的Uri
		Uri imageuri = Uri.fromFile(file);
		Log.d("Camera", "Uri路径创建成功。");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
		// Request code 16 is the one onActivityResult checks for.
		startActivityForResult(intent, 16);
		Log.d("Camera", "相机调用成功。");
		// The camera app writes this file only if the capture succeeds.
		return path;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen, so the file it writes to is kept for the new one.
		outState.putString("FilePath", FilePath);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	if (requestCode == 16) {
    		// A cancelled capture leaves the screen unchanged.
    		if (resultCode == RESULT_OK) {
    			try {
					if (Rephoto == false) {
						PhotoBtn.setText("重拍");
						Rephoto = true;
					}
					// 照片旋转
					int degree = readPictureDegree(FilePath);
					InputStream input = new FileInputStream(FilePath);
					BitmapFactory.Options optionReader = new BitmapFactory.Options();
					optionReader.inJustDecodeBounds = false;
					// Each dimension is divided by 4, so a 4000x3000 photo decodes to 1000x750 and
					// uses about one sixteenth of the memory.
					optionReader.inSampleSize = 4;
					Bitmap source = BitmapFactory.decodeStream(input, null, optionReader);
					input.close();
					Bitmap newbitmap = rotaingImageView(degree, source);			
					
			    	/*****************************************************************************************
			    	 *  照片重命名
			    	 ****************************************************************************************/
					if (GlobalParam.TraffId != null) {
						// The copy and the preview are made only when TraffId is set; otherwise
						// the decoded image is discarded.
						String Name = Environment.getExternalStorageDirectory().toString() + "/syvotra/" + GlobalParam.TraffId + "/" + "6";		//获取sd卡路径
						File files = new File(Name);
						if (!files.exists()) {																//判断文件夹是否存在
							files.mkdirs();																	//创建文件夹
						}
						// Same file name as the camera output, but in the "6" folder; a retake
						// with the same number overwrites it.
						ImageName = GlobalParam.TraffId + "_" + "6" + "_" +  this.PhotoNum + ".jpg";
						ImagePath = Name + "/" + ImageName;
						
						FileOutputStream output = new FileOutputStream(ImagePath);						    	
						// Re-encoded at quality 100, so the saved copy carries the downscaled,
						// rotated pixels.
						newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
						output.close();
						
						/*****************************************************************************************
						 *  照片预览
						 ****************************************************************************************/
						
						PhotoLayout.removeView(TakePhotoState);
						// The prompt text is removed and a full-size ImageView shows the saved
						// bitmap in its place.
						PhotoPreview = new ImageView(AccidentFillPhotoActivity.this);
						ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
						PhotoPreview.setLayoutParams(layoutparams);
						PhotoLayout.addView(PhotoPreview);
						PhotoPreview.setImageBitmap(newbitmap);
					}
				} catch (Exception e) {
					// Any failure while decoding or saving is logged and shown, and the preview and
					// stored name stay as they were.
					Log.v("syvotra", String.valueOf(e));
					Toast.makeText(this, "照片保存失败，请重拍", Toast.LENGTH_SHORT).show();
				}
    		}
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

    /*****************************************************************************************
     *  图片旋转
     ****************************************************************************************/
  	
    public static int readPictureDegree(String path) {   
        // Stays 0 when the tag is missing, is "normal" or another value, or the file cannot be
        // read.
        int degree  = 0;   
        try {   
                ExifInterface exifInterface = new ExifInterface(path);   
                int orientation = exifInterface.getAttributeInt(   
                        ExifInterface.TAG_ORIENTATION,   
                        ExifInterface.ORIENTATION_NORMAL);   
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
     * Builds a rotated copy through a matrix, with filtering on. For 90 or 270 degrees the width
     * and height swap, so 1000x750 becomes 750x1000.
     */
    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {   
        //旋转图片 动作   
        Matrix matrix = new Matrix();   
        matrix.postRotate(angle);   
        System.out.println("angle2=" + angle);   
        // 创建新的图片   
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,   
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);   
        return resizedBitmap;   
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass is never called, so every key press, the back key included, is reported
		// as unhandled and skips the activity's default key handling.
		return false;
	}
	
}
