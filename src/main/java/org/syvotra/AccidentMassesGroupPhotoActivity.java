/*
 * Guides the user through the numbered people-and-vehicle group photos for the current accident. A
 * button press starts the camera, which writes a full-size shot under /all. onActivityResult then
 * reads that shot, decodes it at a quarter of its size, turns it upright from its EXIF tag, saves
 * it as a JPEG under /3 and shows it in the preview area. The next-step button requires that saved
 * file, broadcasts an upload request for it, and opens this screen again for the following step
 * or, after step 2, the next screen. FilePath carries the camera file from getPhoto to
 * onActivityResult and survives re-creation through the saved instance state.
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
import org.syvotra.utils.SyvotraHelp;

public class AccidentMassesGroupPhotoActivity extends Activity{

	private final String TAG = AccidentMassesGroupPhotoActivity.class.getCanonicalName();
	
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	private Button NextStepBtn = null;
	private Button PhotoBtn = null;
	private Button NextPhotoBtn = null;
	private ImageView PhotoPreview = null;
	private RelativeLayout PhotoLayout = null;
	private TextView TakePhotoState = null;
	private TextView TakePhotoStateTitle = null;
	private String FilePath = null;
	/**
	 * Becomes true on the first successful shot, so the photo button's label is changed to the
	 * retake text only once.
	 */
	private boolean Rephoto = false;
	private String ImageName = null;
	private String ImagePath = null;
	/**
	 * Taken from the "groupPhotoStep" extra and used in both file names and navigation; it is
	 * changed with ++ or -- just before this instance hands off and finishes.
	 */
	private int GroupPhotoStep = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores the camera target when the screen is re-created while the camera is open; on a
		// first launch it stays null until the photo button is pressed.
		FilePath = savedInstanceState == null ? null : savedInstanceState.getString("FilePath");
		setContentView(R.layout.activity_accident_masses_group_photo);
		
		this.Title = (TextView) findViewById(R.id.title);
		
		//判断现在进行到人车合影照的哪一步，默认是第一步
		Intent intent = getIntent();
		GroupPhotoStep = intent.getIntExtra("groupPhotoStep", 1);
		
		
		// Shows the step in the title, e.g. "人车合影照 - 2".
		Title.setText("人车合影照 - " + GroupPhotoStep);
		
		this.HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		this.HomeBackBtn.setOnClickListener(BtnClickListener);
		
		this.NextStepBtn = (Button) findViewById(R.id.next_step_btn);
		this.NextStepBtn.setOnClickListener(BtnClickListener);
		
		this.PhotoLayout = (RelativeLayout) findViewById(R.id.photo_preview_layout);
		this.TakePhotoState = (TextView) findViewById(R.id.take_photo_statement);
		this.TakePhotoStateTitle = (TextView) findViewById(R.id.take_photo_statement_title);
		
		this.PhotoBtn = (Button) findViewById(R.id.photo_btn);
		this.PhotoBtn.setOnClickListener(BtnClickListener);
	}
	
	/**
	 * Starts the camera writing a full-size shot into /syvotra/<TraffId>/all and returns that
	 * path; the caller keeps it in FilePath so onActivityResult can read the file back.
	 */
	private String getPhoto()
	{
		// Plain string concatenation turns a null TraffId into the text "null" in the folder name.
		String syvotraPath = Environment.getExternalStorageDirectory().toString() + "/syvotra/" + GlobalParam.TraffId + "/all";
		File syvotraFile = new File(syvotraPath);
		// The folder must exist before the camera is asked to write into it; mkdirs also creates
		// the missing /syvotra and TraffId parents.
		if (!syvotraFile.exists())
		{
			syvotraFile.mkdirs();
		}
		
		// With TraffId "A1" at step 2, this gives ".../syvotra/A1/all/A1_3_2_2.jpg".
		String filepath = Environment.getExternalStorageDirectory().toString() + "/syvotra/" + GlobalParam.TraffId + "/all" + "/" + GlobalParam.TraffId + "_3_2_" + this.GroupPhotoStep + ".jpg";
		File file = new File(filepath);
		Uri imageuri = Uri.fromFile(file);
		Log.d("Camera","Uri路径创建成功。");
		
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Giving EXTRA_OUTPUT makes the camera write the full image to this file instead of
        // returning only a small thumbnail in the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
        // Request code 13 is the value onActivityResult checks for.
        startActivityForResult(intent, 13);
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
	 * Reads the camera file, shrinks and rotates it, then saves a copy under /3 and shows it; any
	 * exception is logged and shown, leaving the preview as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Results for any other request code are ignored, and the super call is skipped for them
		  // too.
		  if (requestCode == 13) {  
		        if (resultCode == RESULT_OK) {
		        	try {		        		
		        		if (Rephoto == false)
		        		{
		        			this.PhotoBtn.setText("重拍");
		        			Rephoto = true;
		        		}
		        		

		        		// Read before decoding, because the decoded Bitmap keeps no EXIF tags; an
		        		// unreadable file gives 0 here.
		        		int degree = readPictureDegree(FilePath);
		        		
		        		InputStream in = new FileInputStream(FilePath);
		        		
		        		BitmapFactory.Options options = new BitmapFactory.Options(); 
		        		//options.inJustDecodeBounds 表示是否对图片进行解码
		        		options.inJustDecodeBounds = false;  
		        		//options.inSampleSize = 2 ;  表示抽样大小，1表示完整图片，2表示1/2的图片大小，4表示1/4
		        		options.inSampleSize = 4 ;
		        		
		        		// With inSampleSize 4, a 3264x2448 shot decodes to 816x612, which keeps
		        		// memory low for preview and saving.
		        		Bitmap map = BitmapFactory.decodeStream(in, null, options);
		        		in.close();
		        		Bitmap newbitmap = map;
		        		if (degree == 0)
		        		{
		        			// A normal photo is not turned; otherwise it is turned by the EXIF
		        			// degree, and 90 or 270 swaps width and height.
		        			newbitmap = rotaingImageView(0, map);
		        		}
		        		else
		        		{
		        			newbitmap = rotaingImageView(degree, map);
		        		}
		        		
		        		
		        		// With no TraffId, nothing is saved or shown, although the button label
		        		// has already changed.
		        		if (GlobalParam.TraffId != null)
		        		{
		        			String path = Environment.getExternalStorageDirectory().toString() + "/syvotra/" + GlobalParam.TraffId + "/3";
		        			File pathDir = new File(path);
		        			if (!pathDir.exists())
		        			{
		        				pathDir.mkdirs();
		        			}
		        			
		        			// Uses the same name as the camera file, but in the /3 folder; the
		        			// next-step check looks for exactly this path.
		        			ImageName = GlobalParam.TraffId + "_3_2_" + this.GroupPhotoStep + ".jpg";
		        			ImagePath = path + "/" + ImageName;
		        			FileOutputStream fos = new FileOutputStream(ImagePath);
		                
		        			// Quality 100 keeps as much of the downscaled image as JPEG allows.
		        			newbitmap.compress(CompressFormat.JPEG, 100, fos);
		        			fos.close();
		        			
		        			// Clearing every child removes the prompt texts and any earlier
		        			// preview, so a retake replaces the old image instead of stacking on
		        			// it.
		        			PhotoLayout.removeAllViews();
			        		PhotoPreview = new ImageView(this);
			        		PhotoPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));  
			        		PhotoLayout.addView(PhotoPreview);
			        		PhotoPreview.setImageBitmap(newbitmap);
		        		}
		        	} catch(Exception e) {
		                Log.v("syvotra", String.valueOf(e));
		                // On any exception, a short toast asks the user to retake the photo.
		                Toast.makeText(this, "照片保存失败，请重拍", Toast.LENGTH_SHORT).show();
		            }  
		        }
		        super.onActivityResult(requestCode, resultCode, data);
		  }
	}
	
	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees; normal, mirrored or missing tags and
	 * read errors all give 0.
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
	 * Draws the bitmap through a rotation matrix into a new Bitmap with filtering; 90 degrees
	 * turns 816x612 into 612x816.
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

		// Back navigates the same way as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = null;
			if (GroupPhotoStep == 1)
			{
				intent = new Intent(this, AccidentMassesContactPhotoActivity.class);
			}
			else
			{
				intent = new Intent(this, AccidentMassesGroupPhotoActivity.class);
				// The prefix decrement lowers the field first, so step 2 opens step 1.
				intent.putExtra("groupPhotoStep", --GroupPhotoStep);
			}
			startActivity(intent);
			finish();
		}
		// Returns false for every key, the back key included.
		return false;
	}
	
	/**
	 * Handles all three buttons, told apart by view id.
	 */
	private OnClickListener BtnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.photo_btn:
				// Kept so the result handler knows which file the camera wrote.
				FilePath = getPhoto(); 
				break;
			case R.id.left_button: 
				Intent intent = null;
				if (GroupPhotoStep == 1)
				{
					intent = new Intent(AccidentMassesGroupPhotoActivity.this, AccidentMassesContactPhotoActivity.class);
				}
				else
				{
					intent = new Intent(AccidentMassesGroupPhotoActivity.this, AccidentMassesGroupPhotoActivity.class);
					intent.putExtra("groupPhotoStep", --GroupPhotoStep);
				}
				startActivity(intent);
				finish();
				break;
			case R.id.next_step_btn:  
				// Rebuilt from the current TraffId and step, and so matches the path
				// onActivityResult saves to.
				String path = Environment.getExternalStorageDirectory().toString() + "/syvotra/" + GlobalParam.TraffId + "/3/" + GlobalParam.TraffId + "_3_2_" + GroupPhotoStep + ".jpg";
				File photo_file = new File(path);
				if (!photo_file.exists())
				{
					SyvotraHelp.alert(AccidentMassesGroupPhotoActivity.this, "请拍照后进入下一步");
				}
				else
				{
					// The upload itself is left to whatever receiver handles this broadcast; this
					// screen only sends the file's name, path and type codes.
					Intent photo_intent = new Intent("org.syvotra.service.uploadImage");
					// The checked file is sent, also one taken before the user went back a step.
					photo_intent.putExtra("imageName", photo_file.getName());
					photo_intent.putExtra("imagePath", path);
					photo_intent.putExtra("photoType", "3");
					photo_intent.putExtra("attachType", "2");
					Log.d(TAG, "Start uploading photo service, path is: " + path);
					sendBroadcast(photo_intent);
					
					Intent nextIntent = null;
					// Step 2 is the last group photo; step 1 reopens this screen with step 2.
					if (GroupPhotoStep == 2)
					{
						nextIntent = new Intent(AccidentMassesGroupPhotoActivity.this, AccidentHandleSecondActivity.class);
					}
					else
					{
						nextIntent = new Intent(AccidentMassesGroupPhotoActivity.this, AccidentMassesGroupPhotoActivity.class);
						nextIntent.putExtra("groupPhotoStep", ++GroupPhotoStep);
					}
					startActivity(nextIntent);
					finish();
				}
				break;
			}
		}
	};
}
