/*
 * Lets the user take any number of close-up accident photos, one per screen instance, counted by
 * PhotoNum. The camera writes each shot under /all. onActivityResult shrinks it, turns it upright
 * from its EXIF tag, saves it under /2 and adds it to the preview area. The next-photo button and
 * the next-step button both broadcast an upload request for the image last saved by this instance.
 * Next-photo then reopens this screen with PhotoNum one higher, and next-step moves on to the
 * local photo screen. Back always returns to the remote photo screen.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.syvotra.enity.GlobalParam;

public class AccidentNearPhotoActivity extends Activity{

	private final String TAG = AccidentNearPhotoActivity.class.getCanonicalName();
	
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	private Button NextStepBtn = null;
	private Button PhotoBtn = null;
	private Button NextPhotoBtn = null;
	private ImageView PhotoPreview = null;
	/**
	 * Taken from the "photoNum" extra and used in file names; it is incremented only as the next
	 * instance is opened.
	 */
	private int PhotoNum = 1;
	private RelativeLayout PhotoLayout = null;
	private TextView TakePhotoState = null;
	private String FilePath = null;
	private boolean Rephoto = false;
	/**
	 * ImageName and ImagePath stay null until onActivityResult saves a shot in this instance, and
	 * the upload broadcasts send them as they are.
	 */
	private String ImageName = null;
	private String ImagePath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Brings back the camera target after re-creation, so a result arriving in a new instance
		// can still find the file.
		FilePath = savedInstanceState == null ? null : savedInstanceState.getString("FilePath");
		setContentView(R.layout.activity_accident_near_photo);
		
		this.Title = (TextView) findViewById(R.id.title);
		Title.setText("近景照");
		
		this.HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		this.HomeBackBtn.setOnClickListener(BtnClickListener);
		
		this.NextStepBtn = (Button) findViewById(R.id.next_step_btn);
		this.NextStepBtn.setOnClickListener(BtnClickListener);
		
		this.PhotoLayout = (RelativeLayout) findViewById(R.id.photo_preview_layout);
		this.TakePhotoState = (TextView) findViewById(R.id.take_photo_statement);
		
		this.PhotoBtn = (Button) findViewById(R.id.photo_btn);
		this.PhotoBtn.setOnClickListener(BtnClickListener);
		
		this.NextPhotoBtn = (Button) findViewById(R.id.next_photo_btn);
		this.NextPhotoBtn.setOnClickListener(BtnClickListener);
		
		//判断当前为第几张近景照，默认是第一张
		Intent intent = getIntent();
		// Defaults to 1 when the screen is opened without the extra, for example from back
		// navigation.
		PhotoNum = intent.getIntExtra("photoNum", 1);
	}
	
	/**
	 * Starts the camera writing to /syvotra/<TraffId>/all/<TraffId>_2_<PhotoNum>.jpg and returns
	 * that path for onActivityResult, e.g. "A1_2_3.jpg" for TraffId "A1" and photo 3.
	 */
	private String getPhoto()
	{
		String syvotraPath = Environment.getExternalStorageDirectory().toString() + "/syvotra/" + GlobalParam.TraffId + "/all";
		File syvotraFile = new File(syvotraPath);
		if (!syvotraFile.exists())
		{
			syvotraFile.mkdirs();
		}
		
		String filepath = Environment.getExternalStorageDirectory().toString() + "/syvotra/" + GlobalParam.TraffId + "/all/" + GlobalParam.TraffId + "_2_" + this.PhotoNum + ".jpg";
		File file = new File(filepath);
		Uri imageuri = Uri.fromFile(file);
		Log.d("Camera","Uri路径创建成功。");
		
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
        // Request code 12 is the value onActivityResult checks for.
        startActivityForResult(intent, 12);
        Log.d("Camera","相机调用成功。");
        
        return filepath;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen, so the file it writes to is kept for the new one.
		outState.putString("FilePath", FilePath);
	}

	/**
	 * Shrinks the shot to a quarter in each dimension (4000x3000 gives 1000x750), turns it by its
	 * EXIF degree, and saves it under /2; a failure is shown to the user.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Any other request code is ignored entirely, including the super call.
		  if (requestCode == 12) {  
		        if (resultCode == RESULT_OK) {
		        	try {	
		        		// Only the first successful shot relabels the button to the retake text.
		        		if (Rephoto == false)
		        		{
		        			this.PhotoBtn.setText("重拍");
		        			Rephoto = true;
		        		}
		        		
		        		// Read from the file before decoding, since the Bitmap loses the EXIF tag;
		        		// errors give 0.
		        		int degree = readPictureDegree(FilePath);
		        		
		        		InputStream in = new FileInputStream(FilePath);
		        		
		        		BitmapFactory.Options options = new BitmapFactory.Options(); 
		        		//options.inJustDecodeBounds 表示是否对图片进行解码
		        		options.inJustDecodeBounds = false;  
		        		//options.inSampleSize = 2 ;  表示抽样大小，1表示完整图片，2表示1/2的图片大小，4表示1/4
		        		options.inSampleSize = 4 ;
		        		
		        		Bitmap map = BitmapFactory.decodeStream(in, null, options);
		        		in.close();
		        		Bitmap newbitmap = map;
		        		// A 0-degree turn still goes through rotaingImageView and returns a new
		        		// bitmap, so both branches produce the bitmap that is saved and shown.
		        		if (degree == 0)
		        		{
		        			newbitmap = rotaingImageView(0, map);
		        		}
		        		else
		        		{
		        			newbitmap = rotaingImageView(degree, map);
		        		}
		        		
		        		
		        		// Without a TraffId, nothing is saved, and ImageName and ImagePath keep
		        		// their earlier values.
		        		if (GlobalParam.TraffId != null)
		        		{
		        			String path = Environment.getExternalStorageDirectory().toString() + "/syvotra/" + GlobalParam.TraffId + "/2";
		        			File pathDir = new File(path);
		        			if (!pathDir.exists())
		        			{
		        				pathDir.mkdirs();
		        			}
		        			
		        			// For TraffId "A1" and photo 2, this gives /syvotra/A1/2/A1_2_2.jpg.
		        			ImageName = GlobalParam.TraffId + "_2_" + this.PhotoNum + ".jpg";
		        			ImagePath = path + "/" + ImageName;
		        			FileOutputStream fos = new FileOutputStream(ImagePath);
		                
		        			newbitmap.compress(CompressFormat.JPEG, 100, fos);
		        			fos.close();
		        			
		        			// Only the prompt text is removed, so after a retake the new ImageView
		        			// is added on top of the earlier one.
		        			PhotoLayout.removeView(TakePhotoState);
			        		PhotoPreview = new ImageView(this);
			        		PhotoPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));  
			        		PhotoLayout.addView(PhotoPreview);
			        		PhotoPreview.setImageBitmap(newbitmap);
		        		}
		        	} catch(Exception e) {
		                // The exception is only logged as text, and the user is asked by toast to
		                // retake.
		                Log.v("syvotra", String.valueOf(e));
		                Toast.makeText(this, "照片保存失败，请重拍", Toast.LENGTH_SHORT).show();
		            }  
		        }
		        super.onActivityResult(requestCode, resultCode, data);
		  }
	}
	
	/**
	 * Converts the EXIF orientation to 90, 180 or 270 degrees; any other value, or an IOException,
	 * leaves 0.
	 */
	public static int readPictureDegree(String path) {
	    int degree  = 0;
	    try {
	        ExifInterface exifInterface = new ExifInterface(path);
	        // 读取图片中相机方向信息
	         int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
	                 ExifInterface.ORIENTATION_NORMAL);

	         switch (ori) {
	             case ExifInterface.ORIENTATION_ROTATE_90:
	                 degree = 90;
	                 break;
	             case ExifInterface.ORIENTATION_ROTATE_180:
	                 degree = 180;
	                 break;
	             case ExifInterface.ORIENTATION_ROTATE_270:
	                 degree = 270;
	                 break;
	             default:
	            	 break;
	       }
	    } catch (IOException e) {
	         e.printStackTrace();
	    }
	    return degree;
	}	
	
	/**
	 * Rotates around the origin through a Matrix, and createBitmap fits the result into a new
	 * bitmap; 90 degrees turns 1000x750 into 750x1000.
	 */
	public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {  
	        //旋转图片 动作   
	        Matrix matrix = new Matrix();  
	        matrix.postRotate(angle);  
	        System.out.println("angle2=" + angle);  
	        // 创建新的图片   
	        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);  
	        return resizedBitmap;  
	}  
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The target is the same for every PhotoNum, so going back skips any earlier close-up
		// instances.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(this, AccidentRemotePhotoActivity.class);
			startActivity(intent);
			finish();
		}
		// Returns false for all keys.
		return false;
	}
	
	private OnClickListener BtnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.photo_btn:
				FilePath = getPhoto(); 
				break;
			case R.id.left_button: 
				Intent intent = new Intent(AccidentNearPhotoActivity.this, AccidentRemotePhotoActivity.class);
				startActivity(intent);
				finish();
				break;
			// Uploads the last saved shot and opens a fresh instance for the next close-up,
			// without checking that a shot exists.
			case R.id.next_photo_btn: 
				Intent photo_intent = new Intent("org.syvotra.service.uploadImage");
				photo_intent.putExtra("imageName", ImageName);
				photo_intent.putExtra("imagePath", ImagePath);
				photo_intent.putExtra("photoType", "2");
				photo_intent.putExtra("attachType", "0");
				Log.d(TAG, "Start uploading photo service, path is: " + ImagePath);
				sendBroadcast(photo_intent);
				
				intent = new Intent(AccidentNearPhotoActivity.this, AccidentNearPhotoActivity.class);
				// The prefix increment means photo 3 opens photo 4.
				intent.putExtra("photoNum", ++PhotoNum);
				startActivity(intent);
				finish();
				break;
			// Sends the same upload as next-photo, then leaves the close-up sequence for the local
			// photo screen.
			case R.id.next_step_btn:   
				photo_intent = new Intent("org.syvotra.service.uploadImage");
				photo_intent.putExtra("imageName", ImageName);
				photo_intent.putExtra("imagePath", ImagePath);
				photo_intent.putExtra("photoType", "2");
				photo_intent.putExtra("attachType", "0");
				Log.d(TAG, "Start uploading photo service, path is: " + ImagePath);
				sendBroadcast(photo_intent);
				
				intent = new Intent(AccidentNearPhotoActivity.this, AccidentLocalPhotoActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
}
