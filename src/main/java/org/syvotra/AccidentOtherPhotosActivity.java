/*
 * Walks the user through three steps of extra accident photos, each allowing several numbered
 * shots, by relaunching this same activity with new "otherStep" and "photoNum" extras and
 * finishing the old one. Each screen therefore holds one step and one photo number. Taking a photo
 * hands a file path to the camera. The result handler decodes that file, rotates it by its EXIF
 * orientation, saves a JPEG copy under the accident's "5" folder and shows it as a preview. The
 * next-photo and next-step buttons broadcast that copy's name and path to an upload receiver
 * before moving on, and GlobalParam.TraffId names the folders and files.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.syvotra.enity.GlobalParam;

public class AccidentOtherPhotosActivity extends Activity {
	
	private final String TAG = AccidentOtherPhotosActivity.class.getCanonicalName();
	
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	private Button NextStepBtn = null;
	private Button PhotoBtn = null;
	private Button NextPhotoBtn = null;
	private ImageView PhotoPreview = null; 
	/**
	 * Number of the photo within the current step, starting at 1. It becomes the last part of the
	 * file name and is raised by one for the next-photo screen.
	 */
	private int PhotoNum = 1;
	private RelativeLayout PhotoLayout = null;
	private TextView TakePhotoState = null;  // 拍照状态的文本显示
	private TextView TakePhotoStateTitle = null;// 拍照状态标题显示
	
	/**
	 * Set by getPhoto and restored from saved state in onCreate; onActivityResult reads the
	 * camera's shot from this path.
	 */
	private String FilePath = null; // 文件路径，与下面的绑定使用
	private boolean Rephoto = false;// 是否已拍过照（按钮已改为重拍）
	/**
	 * Both stay null until a shot is saved while TraffId is set; the upload broadcasts send
	 * whatever they hold.
	 */
	private String ImageName = null; // 用于文件上传的参数
	private String ImagePath = null;// 用于文件上传的路径
	
	/**
	 * Step from 1 to 3. It indexes StatementTitle and Statement at step minus one, so any other
	 * value read from the intent throws ArrayIndexOutOfBoundsException in onCreate.
	 */
	private int OtherPhotosCurrStep = 1;
	private String[] StatementTitle = {"事故地点照","人员信息照","车辆信息照"};
	private int[] Statement = {R.string.string_other_photos_statement_1,
			R.string.string_other_photos_statement_2,
			R.string.string_other_photos_statement_3};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else so that a camera result arriving after the activity was
		// recreated still finds the camera's file.
		FilePath = savedInstanceState == null ? null : savedInstanceState.getString("FilePath");
		setContentView(R.layout.activity_accident_other_photos);
		
		Title = (TextView)findViewById(R.id.title);
		Title.setText("其他照片");
		
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		
		NextStepBtn = (Button)findViewById(R.id.next_step_btn);
		NextStepBtn.setOnClickListener(BtnClickListener);
		
		PhotoLayout = (RelativeLayout)findViewById(R.id.photo_preview_layout);
		
		TakePhotoState = (TextView)findViewById(R.id.take_photo_statement);
		TakePhotoStateTitle = (TextView)findViewById(R.id.take_photo_statement_title);
		
		PhotoBtn = (Button)findViewById(R.id.photo_btn);
		PhotoBtn.setOnClickListener(BtnClickListener);
		NextPhotoBtn = (Button)findViewById(R.id.next_photo_btn);
		NextPhotoBtn.setOnClickListener(BtnClickListener);
		
		// 接受照片序号，未传递时返回默认值
		PhotoNum = getIntent().getIntExtra("photoNum", 1);
		
		//接受步骤参数
		OtherPhotosCurrStep = getIntent().getIntExtra("otherStep", 1);
		
		// 本页说明文字展示
		TakePhotoStateTitle.setText(StatementTitle[OtherPhotosCurrStep-1]);
		TakePhotoState.setText(getResources().getString(Statement[OtherPhotosCurrStep-1]));
	}
	
	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.left_button:
				// Step 1 leaves this sequence for the trace-photo screen at its step 3. Later
				// steps reopen this activity one step back, with photoNum reset to 1.
				Intent intent = null;
				if(OtherPhotosCurrStep==1){
					// 从第一步返回痕迹照第三步
					intent = new Intent(AccidentOtherPhotosActivity.this,AccidentTracePhotoActivity.class);
					intent.putExtra("traceStep", 3);
				}
				else{
					intent = new Intent(AccidentOtherPhotosActivity.this,AccidentOtherPhotosActivity.class);
					intent.putExtra("otherStep", --OtherPhotosCurrStep);
				}
				startActivity(intent);
				finish();
				break;
			case R.id.photo_btn:
				FilePath = getPhoto();
				break;
			case R.id.next_photo_btn:
				// The current photo is broadcast for upload before the next screen opens.
				// "photoType" matches the "_5_" in the file name, and "attachType" carries the
				// step as text, e.g. "2".
				Intent photo_intent = new Intent("org.syvotra.service.uploadImage");
				photo_intent.putExtra("imageName", ImageName);
				photo_intent.putExtra("imagePath", ImagePath);
				photo_intent.putExtra("photoType", "5");
				photo_intent.putExtra("attachType", "" + OtherPhotosCurrStep);
				Log.d(TAG,"Start uploading photo service, path is: "+ImagePath);
				sendBroadcast(photo_intent);
				
				intent = new Intent(AccidentOtherPhotosActivity.this,AccidentOtherPhotosActivity.class);
				// Keeps the same step and takes the next number: from photo 2 of step 2, the new
				// screen saves TraffId_5_2_3.jpg.
				intent.putExtra("photoNum", ++PhotoNum);
				intent.putExtra("otherStep", OtherPhotosCurrStep);
				startActivity(intent);
				finish();
				break;
			case R.id.next_step_btn:
				photo_intent = new Intent("org.syvotra.service.uploadImage");
				photo_intent.putExtra("imageName", ImageName);
				photo_intent.putExtra("imagePath", ImagePath);
				photo_intent.putExtra("photoType", "5");
				photo_intent.putExtra("attachType", "" + OtherPhotosCurrStep);
				Log.d(TAG,"Now upload current photo, photo path is: "+ImagePath);
				sendBroadcast(photo_intent);
				
				// Step 3 ends the sequence and opens AccidentHandleSecondActivity with no extras;
				// steps 1 and 2 reopen this activity at the next step.
				if(OtherPhotosCurrStep == 3){
					intent = new Intent(AccidentOtherPhotosActivity.this,AccidentHandleSecondActivity.class);
				}
				else{
					intent = new Intent(AccidentOtherPhotosActivity.this,AccidentOtherPhotosActivity.class);
					intent.putExtra("otherStep", ++OtherPhotosCurrStep);
				}
				
				startActivity(intent);
				finish();
				break;
			}
		}
	};
	
	// 打开相机拍照，返回照片保存路径
	private String getPhoto(){
		// 将图像路径传入url
		String filepath;

		// The camera writes into the "all" folder, created here if absent. onActivityResult saves
		// the rotated copy into the sibling "5" folder under the same file name.
		String syvotraPath = Environment.getExternalStorageDirectory().toString()+"/syvotra/"+GlobalParam.TraffId+"/all";
		File syvotraFile = new File(syvotraPath);
		if (!syvotraFile.exists()) {
			syvotraFile.mkdirs();
		}
		
		// trafficId_5_步骤_序号.jpg
		filepath = Environment.getExternalStorageDirectory().toString()+"/syvotra/"+GlobalParam.TraffId+"/all/"+GlobalParam.TraffId+"_5_"+OtherPhotosCurrStep+"_"+PhotoNum+".jpg";
		File file = new File(filepath);
		Uri imageuri = Uri.fromFile(file);
		Log.d("Camera", "Uri路径创建成功。");
		
		// 打开拍照意图
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 传入临时Uri
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
		// 打开拍照界面，并得到返回值
		startActivityForResult(intent, 15);
		
		// Returned as soon as the camera is launched, before any photo exists; onActivityResult
		// ignores results that are not RESULT_OK.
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
		if (requestCode == 15) {
			if (resultCode == RESULT_OK) {
				try {
					// The label switches to retake on the first successful shot. Later shots on
					// this screen overwrite the same files, since PhotoNum does not change here.
					if (Rephoto == false) {
						PhotoBtn.setText("重拍");
						Rephoto=true;
					}

					// Read before decoding because the decoded bitmap carries no orientation. The
					// angle is applied to the pixels, so the saved JPEG is upright without relying
					// on EXIF.
					int degree = readPictureDegree(FilePath);

					InputStream is =new FileInputStream(FilePath); 
					BitmapFactory.Options options=new BitmapFactory.Options(); 
					options.inJustDecodeBounds = false; 
					// Decodes at a quarter of each side, a sixteenth of the pixels: a 4000x3000
					// shot becomes 1000x750, and 750x1000 if its EXIF degree is 90 or 270.
					options.inSampleSize = 4;
					Bitmap bitmap=BitmapFactory.decodeStream(is,null,options);
					is.close();
					Bitmap newbitmap;
					// Both branches pass the EXIF degree on, so a result of 0 still goes through
					// rotaingImageView with no rotation.
					if (degree==0){
						 newbitmap= rotaingImageView(0, bitmap);
					}else{
						 newbitmap= rotaingImageView(degree, bitmap);
					}
					// With no accident id, nothing is saved and no preview is shown, though the
					// button already reads retake.
					if (GlobalParam.TraffId != null) {
						// 照片名称采用 事故ID_5_步骤_序号.jpg 命名方式
						// 上传图片文件放在当前事故文件夹下面
						String path = Environment.getExternalStorageDirectory()
								.toString() + "/syvotra/" + GlobalParam.TraffId +"/5";
						File pathDir = new File(path);
						if (!pathDir.exists()) {
							pathDir.mkdirs();
						}
						ImageName = GlobalParam.TraffId+"_5_"+OtherPhotosCurrStep+"_"+PhotoNum+".jpg";
						ImagePath = path + "/"+ImageName;
						
						// 将照片保存至手机
						FileOutputStream bs = new FileOutputStream(ImagePath);
						// Quality 100 keeps JPEG loss lowest, but what is written is the
						// downsampled, rotated bitmap, not the camera's full-size file.
						newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
						bs.close();
						
						// 将预览图片加载至预览布局中
						PhotoLayout.removeAllViews();
						PhotoPreview = new ImageView(this);
						PhotoPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
						PhotoLayout.addView(PhotoPreview);
						PhotoPreview.setImageBitmap(newbitmap);
					} // if (GlobalParam.TraffId != null)
				} catch (Exception e) {
					Log.v("syvotra", String.valueOf(e));
					Toast.makeText(this, "照片保存失败，请重拍", Toast.LENGTH_SHORT).show();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	} // end protected void onActivityResult(int requestCode, int resultCode,
		// Intent data)
	
	// 读取图片属性：旋转的角度
		public static int readPictureDegree(String path) {
			// Returns 90, 180 or 270 for the three plain rotation tags. Normal, flipped or unknown
			// orientations, and an unreadable file, all give 0.
			int degree = 0;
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

		/*
		 * 旋转图片
		 * @param angle
		 * @param bitmap
		 * @return Bitmap
		 */
		public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
			// 旋转图片 动作
			Matrix matrix = new Matrix();
			// createBitmap sizes the result to the rotated bounds, so width and height swap for 90
			// and 270 and stay as they are for 0 and 180.
			matrix.postRotate(angle);
			System.out.println("angle2=" + angle);
			// 创建新的图片
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			return resizedBitmap;
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back mirrors the title-bar button: step 1 goes to the trace-photo screen at step 3,
			// and later steps reopen this activity one step earlier.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				Intent intent = null;
				if(OtherPhotosCurrStep==1){
					// 从第一步返回痕迹照第三步
					intent = new Intent(AccidentOtherPhotosActivity.this,AccidentTracePhotoActivity.class);
					intent.putExtra("traceStep", 3);
				}
				else{
					intent = new Intent(AccidentOtherPhotosActivity.this,AccidentOtherPhotosActivity.class);
					intent.putExtra("otherStep", --OtherPhotosCurrStep);
				}
				startActivity(intent);
				finish();
			}
			return false;
		}
}
