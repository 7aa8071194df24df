/*
 * Runs one step of the distant-photo capture for an accident: it reports status 3 to the server,
 * lets the user shoot a picture with the system camera, and turns, shrinks and saves that picture
 * before previewing it. getPhoto picks the camera's output file and keeps its path in FilePath,
 * which survives a recreated screen through the saved state and is read back in onActivityResult.
 * The saved copy's name and path are held in ImageName and ImagePath until a button broadcasts an
 * upload request. Each further photo restarts this screen with PhotoNum one higher, so photos are
 * numbered 1, 2, 3 and so on.
 */
package org.syvotra;

import android.annotation.SuppressLint;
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

public class AccidentRemotePhotoActivity extends Activity{
	private final String TAG = AccidentRemotePhotoActivity.class.getCanonicalName();
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	private Button NextStepBtn = null;
	private Button PhotoBtn = null;
	private Button NextPhotoBtn = null;
	private ImageView PhotoPreview = null;
    /**
     * Sequence number used in both file names; onCreate reads it from the "photoNum" extra,
     * defaulting to 1.
     */
    private int PhotoNum = 1;
	private RelativeLayout PhotoLayout = null;
	private TextView TakePhotoState = null;
	/**
	 * Path the camera writes to; set when the photo button is pressed and restored in onCreate, so
	 * onActivityResult can find the file even if the screen was rebuilt while the camera was open.
	 */
	private String FilePath = null;
    /**
     * Turns true after the first successful capture, so the button label changes only once.
     */
    private boolean Rephoto = false;
    private Intent photoServiceIntent = null;
	/**
	 * Name and full path of the rotated copy; both stay null until a capture is saved while
	 * TraffId is non-null.
	 */
	private String ImageName = null;
	private String ImagePath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start there is no saved state, and FilePath stays null until a photo is
		// taken.
		FilePath = savedInstanceState == null ? null : savedInstanceState.getString("FilePath");
		setContentView(R.layout.activity_accident_remote_photo);
		
		Title = (TextView) findViewById(R.id.title);
		Title.setText("远景照");
		
		/*更新事故处理状态，即正在执行远景照*/
		httpGetToSubmitAccHandleResult("3");
		
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		
		NextStepBtn = (Button) findViewById(R.id.next_step_btn);
		NextStepBtn.setOnClickListener(BtnClickListener);
		
		PhotoLayout = (RelativeLayout) findViewById(R.id.photo_preview_layout);
		TakePhotoState = (TextView) findViewById(R.id.take_photo_statement);
		PhotoBtn = (Button) findViewById(R.id.photo_btn);
		PhotoBtn.setOnClickListener(BtnClickListener);
		NextPhotoBtn = (Button) findViewById(R.id.next_photo_btn);
		NextPhotoBtn.setOnClickListener(BtnClickListener);
		
		PhotoNum = getIntent().getIntExtra("photoNum", 1);
		
		photoServiceIntent = new Intent(this, ImageUploadService.class);
	    // The upload service is started here, ahead of the upload broadcasts that the next-photo
	    // and next-step buttons send.
	    startService(photoServiceIntent);
	}
	
	/**
	 * 
	 * 函数名称 : httpGetToSubmitAccHandleResult
	 * 功能描述 :更新事故处理状态
	 */
	private void httpGetToSubmitAccHandleResult(final String status)
	{
		// Sends a GET to UpdateTrafficState/<TraffId>/<status> and reports only through toasts;
		// nothing waits on the reply.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(500);
		
		http.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10:9000/CarRun.svc/UpdateTrafficState"
				+ "/" + GlobalParam.TraffId + "/" + status,
				new RequestCallBack<String>() {
		
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(AccidentRemotePhotoActivity.this,
							"网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// A body other than "true" counts as a failed update; success is announced
					// only for status "5", so the status "3" sent from onCreate succeeds silently.
					if(responseInfo.result.equals("true"))
					{	
						if (status.equals("5"))
							Toast.makeText(AccidentRemotePhotoActivity.this,
									"提交成功", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(AccidentRemotePhotoActivity.this,
								"事故处理状态提交失败！", Toast.LENGTH_SHORT).show();
					}
				}
		});
	}

	/**
	 * 
	 * 函数名称 : getPhoto
	 * 功能描述 : 拍照获取照片
	 * 返回值说明: 照片保存路径
	 */
	@SuppressLint("SdCardPath")
	private String getPhoto( )
	{
		// Camera output goes to <external storage>/syvotra/<TraffId>/all, created on demand; with
		// TraffId "A7" and PhotoNum 2 the file is syvotra/A7/all/A7_1_2.jpg.
		String syvotraPath = Environment.getExternalStorageDirectory().toString()
				+ "/syvotra/" + GlobalParam.TraffId + "/all";
		File syvotraFile = new File(syvotraPath);
		if (!syvotraFile.exists())
		{
			syvotraFile.mkdirs();
		}
		
		String filepath = Environment.getExternalStorageDirectory().toString()
				+ "/syvotra/" + GlobalParam.TraffId + "/all" + "/" 
				+ GlobalParam.TraffId + "_1_" + PhotoNum + ".jpg";
		
		File file = new File(filepath);
	    Uri imageuri = Uri.fromFile(file);
	    Log.d("Camera","Uri路径创建成功。");
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
		// Request code 11 is the one onActivityResult checks; the caller stores the returned path
		// in FilePath.
		startActivityForResult(intent, 11);
		Log.d("Camera","相机调用成功。");
		return filepath;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen, so the file it writes to is kept for the new one.
		outState.putString("FilePath", FilePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 11){
			// A cancelled capture leaves the preview and button label unchanged.
			if (resultCode == RESULT_OK) {
				try {
					if (!Rephoto)
					{
						PhotoBtn.setText("重拍");
						Rephoto = true;
					}
					// The degree is read from the camera's file rather than from the decoded
					// bitmap, because a Bitmap carries no EXIF data.
					int degree = readPictureDegree(FilePath);
	
					InputStream is = new FileInputStream(FilePath);
					BitmapFactory.Options options = new BitmapFactory.Options();
		            options.inJustDecodeBounds = false;
		            // Each side is divided by 4, so a 4000x3000 shot decodes to 1000x750 and needs
		            // one sixteenth of the pixel memory.
		            options.inSampleSize = 4; 
					Bitmap btp = BitmapFactory.decodeStream(is, null, options);
					is.close();
					// The bitmap that is saved and previewed is turned by the EXIF degree. A 90-degree
					// turn swaps its sides, so 816x612 becomes 612x816.
					Bitmap newbitmap;
					if (degree == 0) {
						newbitmap = rotaingImageView(0, btp);
					} else {
						newbitmap = rotaingImageView(degree, btp);
					}
					
					// Without a TraffId nothing is saved or previewed, and ImageName and ImagePath
					// keep their earlier values.
					if (GlobalParam.TraffId != null)
					{
						// The processed copy goes to a sibling folder named 1 under the same case
						// folder, keeps the camera file's name and is written at JPEG quality 100.
						String path = Environment.getExternalStorageDirectory().toString()
								+ "/syvotra/" + GlobalParam.TraffId + "/" + 1;
						File pathDir = new File(path);
						if (!pathDir.exists())
						{
							pathDir.mkdirs();
						}
						ImageName = GlobalParam.TraffId + "_1_" + PhotoNum + ".jpg";
						ImagePath = path + "/" + ImageName;
						FileOutputStream bs = new FileOutputStream(ImagePath);
					    newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs); 
					    bs.close();
					    
					    // The placeholder text is removed, and a new full-size ImageView holding
					    // the rotated bitmap is added to the preview area.
					    PhotoLayout.removeView(TakePhotoState);
					    PhotoPreview = new ImageView(this);
					    PhotoPreview.setLayoutParams(new ViewGroup.LayoutParams(
							 ViewGroup.LayoutParams.MATCH_PARENT, 
							 ViewGroup.LayoutParams.MATCH_PARENT));
					    PhotoLayout.addView(PhotoPreview);
						PhotoPreview.setImageBitmap(newbitmap);
					}
				} catch (Exception e) {
					
					// Any failure, such as a missing file or a decode error, is logged and shown,
					// and the preview is not updated.
					Log.v("syvotra",String.valueOf(e));
					Toast.makeText(this, "照片保存失败，请重拍", Toast.LENGTH_SHORT).show();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**  
	  *  
	  * 读取照片exif信息中的旋转角度  
	  *   
	  * @param path   
	  * 照片绝对路径  
	  * @return degree旋转角度   
	  */    
	public static int readPictureDegree(String path) 
	{    
		int degree  = 0;    
		try 
		{    
			ExifInterface exifInterface = new ExifInterface(path);    
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
			                                ExifInterface. ORIENTATION_NORMAL);    
			// Only the three plain rotation tags map to a degree; normal, missing, mirrored or
			// unknown orientations stay 0, as does any IOException while reading the file.
			switch (orientation) 
			{    
				case ExifInterface. ORIENTATION_ROTATE_90:    
					degree  = 90 ;    
					break ;    
				case ExifInterface. ORIENTATION_ROTATE_180:    
					degree  = 180 ;    
					break ;    
				case ExifInterface. ORIENTATION_ROTATE_270:    
					degree  = 270 ;    
					break ;    
			}    		
		} catch (IOException e)
		{    
			e.printStackTrace();    
		}    
		
		return degree;
	}    

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) 
	{
		//旋转图片 动作      
		Matrix matrix = new Matrix();
		// postRotate turns about the origin; createBitmap then fits the result to the turned
		// bounds, and the filter flag true smooths the resampled pixels.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片      
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
 		return resizedBitmap;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the first accident-handling screen and closes this one; false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, AccidentHandleFirstActivity.class);
			startActivity(intent);
			finish();
		}

		return false;
	}

	private View.OnClickListener BtnClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent intent = null;		
			switch (v.getId()) {
			case R.id.left_button:
				intent = new Intent(AccidentRemotePhotoActivity.this, AccidentHandleFirstActivity.class);
				startActivity(intent);
				finish();
				break;
				
			case R.id.photo_btn:
				// Starts the camera and remembers its output path for onActivityResult.
				FilePath = getPhoto();
				break;
				
			case R.id.next_photo_btn:
				// The upload is requested by broadcast with photo type "1" and attach type "0";
				// then a fresh copy of this screen opens with the next photo number and this one
				// closes.
				intent = new Intent("org.syvotra.service.uploadImage");
			 	intent.putExtra("imageName", ImageName);
			 	intent.putExtra("imagePath", ImagePath);
			 	intent.putExtra("photoType", "1");/*远景照：1*/
			 	intent.putExtra("attachType", "0");
			 	Log.d(TAG, "Start uploading photo service, path is: " + ImagePath);
			 	sendBroadcast(intent);
			 	
				intent = new Intent(AccidentRemotePhotoActivity.this, AccidentRemotePhotoActivity.class);
				// For example, after photo 2 the new screen receives photoNum 3, so its files end
				// in _1_3.jpg.
				PhotoNum++;
				intent.putExtra("photoNum", PhotoNum);
				startActivity(intent);
				finish();
				break;
				
			case R.id.next_step_btn:
				// Sends the same upload broadcast as the next-photo button, then moves on to the
				// near-photo screen instead of another distant photo.
				intent = new Intent("org.syvotra.service.uploadImage");
			 	intent.putExtra("imageName", ImageName);
			 	intent.putExtra("imagePath", ImagePath);
			 	intent.putExtra("photoType", "1");/*远景照：1*/
			 	intent.putExtra("attachType", "0");
			 	Log.d(TAG, "Start uploading photo service, path is: " + ImagePath);
			 	sendBroadcast(intent);
			 	
				intent = new Intent(AccidentRemotePhotoActivity.this, AccidentNearPhotoActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
