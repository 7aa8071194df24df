/*
 * Runs one screen of a three-step trace-photo sequence. The step (1 to 3) and the photo number
 * arrive as intent extras; they pick the prompt and go into every file name. The photo button
 * opens the system camera, which writes to a file under "all". onActivityResult then shrinks and
 * rotates that file and saves a JPEG copy under "4". It also shows a preview and records ImageName
 * and ImagePath. The next buttons broadcast those two values for upload, then restart this screen
 * or move on. Every exit calls finish(), so only intent extras carry state between screens.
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

public class AccidentTracePhotoActivity extends Activity 
{
	/**
	 * Used as the log tag for the two upload messages only.
	 */
	private final String TAG = AccidentTracePhotoActivity.class.getCanonicalName();
	//页面title及返回按钮
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	//下一步按钮
	private Button NextStepBtn = null;
	//拍照按钮
	private Button PhotoBtn = null;
	//下一张照片按钮
	private Button NextPhotoBtn = null;
	//照片预览
	private ImageView PhotoPreview = null;
	//痕迹照照片编号
	private int PhotoNum = 1;
	//照片预览布局
	private RelativeLayout PhotoLayout = null;
	//拍照提示
	private TextView TakePhotoState = null;
	//照片title
	private TextView TakePhotoStateTitle = null;
	//照片路径
	private String FilePath = null;
	//是否重新拍照
	private boolean Rephoto = false;
	//上传照片名
	private String ImageName = null;
	//上传照片路径
	private String ImagePath = null;
	//当前痕迹照处于第几步
	private int TracePhotoCurrStep = 1;
	//提示语标题
	private String[] StatementTitle = {"车辆接触部位照","地面痕迹及散落物照","人体轻微伤痕照"};
	//拍照提示语
	private int[] Statement = {R.string.string_trace_photo_statement_1,R.string.string_trace_photo_statement_2,
								R.string.string_trace_photo_statement_3};
	/**
	 * FilePath is restored before anything else so that a camera result delivered to a recreated
	 * activity still finds the file the camera wrote.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// On a first launch the bundle is null, so FilePath stays null until getPhoto sets it.
		FilePath = savedInstanceState == null ? null : savedInstanceState.getString("FilePath");
		setContentView(R.layout.activity_accident_trace_photo);
		
		//title赋值
		Title = (TextView) findViewById(R.id.title);
		Title.setText("痕迹照");
		//返回按钮
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		//下一步按钮
		NextStepBtn = (Button) findViewById(R.id.next_step_btn);
		NextStepBtn.setOnClickListener(BtnClickListener);
		//照片布局
		PhotoLayout = (RelativeLayout) findViewById(R.id.photo_preview_layout);
		//提示信息
		TakePhotoState = (TextView) findViewById(R.id.take_photo_statement);
		//提示信息title
		TakePhotoStateTitle = (TextView) findViewById(R.id.take_photo_statement_title);
		//拍照按钮
		PhotoBtn = (Button) findViewById(R.id.photo_btn);
		PhotoBtn.setOnClickListener(BtnClickListener);
		//下一张痕迹照按钮
		NextPhotoBtn = (Button) findViewById(R.id.next_photo_btn);
		NextPhotoBtn.setOnClickListener(BtnClickListener);
		
		//获取传递参数值
		PhotoNum = getIntent().getIntExtra("photoNum", 1);
		// Both extras default to 1. traceStep must be 1 to 3 because it indexes the three-element
		// StatementTitle and Statement arrays as step-1, for example step 2 uses index 1.
		TracePhotoCurrStep = getIntent().getIntExtra("traceStep",1);
		//提示语
		TakePhotoStateTitle.setText(StatementTitle[TracePhotoCurrStep-1]);
		TakePhotoState.setText(this.getResources().getString(Statement[TracePhotoCurrStep-1]));
	}//end of onCreate method
	//按钮点击事件
	private View.OnClickListener BtnClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			//初始化
			Intent intent = null;
			// Each branch that leaves this screen starts the next intent and then calls finish(),
			// so only one instance of this screen stays on the back stack.
			switch(v.getId())
			{
				// Step 1 returns to AccidentLocalPhotoActivity at its step 3. A later step
				// relaunches this screen one step earlier, for example 3 to 2. photoNum is not
				// passed, so the earlier step restarts at photo 1.
				case R.id.left_button:
					//判断返回哪个页面
					if(TracePhotoCurrStep == 1)
					{
						//返回现场照处理
						intent = new Intent(AccidentTracePhotoActivity.this,AccidentLocalPhotoActivity.class);
						intent.putExtra("localStep", 3);
					}else
					{
						intent = new Intent(AccidentTracePhotoActivity.this,AccidentTracePhotoActivity.class);
						TracePhotoCurrStep--;
						intent.putExtra("traceStep",TracePhotoCurrStep);
					}
					startActivity(intent);
					finish();
					break;
				case R.id.photo_btn:
					//拍照
					FilePath = getPhoto();
					break;
				// Broadcasts the current photo for upload, then reopens the same step with the
				// next number, for example step 2 photo 1 becomes step 2 photo 2. ImageName and
				// ImagePath are set only in onActivityResult, so they are null if no photo was
				// saved on this screen.
				case R.id.next_photo_btn:
					//跳转到下一张痕迹照 先上传当前照片
					Intent photo_intent = new Intent("org.syvotra.service.uploadImage");
					photo_intent.putExtra("imageName", ImageName);
					photo_intent.putExtra("imagePath", ImagePath);
					// "4" matches the "_4_" part of the file names and the "/4" folder; attachType
					// carries the step as text.
					photo_intent.putExtra("photoType","4");
					photo_intent.putExtra("attachType", TracePhotoCurrStep+"");
					Log.d(TAG,"Start uploading photo service, path is: "+ImagePath);
					AccidentTracePhotoActivity.this.sendBroadcast(photo_intent);
					
					intent = new Intent(AccidentTracePhotoActivity.this,AccidentTracePhotoActivity.class);
					PhotoNum++;
					intent.putExtra("photoNum",PhotoNum);
					intent.putExtra("traceStep", TracePhotoCurrStep);
					startActivity(intent);
					finish();
					break;
					
				// Sends the same upload broadcast as the next-photo branch. After step 3 the flow
				// goes to AccidentOtherPhotosActivity; otherwise it moves one step on. photoNum is
				// not passed, so the new step starts at photo 1.
				case R.id.next_step_btn:
					//跳转到下一痕迹照 先上传当前照片
					//跳转到其他照片页面  先上传当前照片
					Intent photo_intent1 = new Intent("org.syvotra.service.uploadImage");
					photo_intent1.putExtra("imageName", ImageName);
					photo_intent1.putExtra("imagePath", ImagePath);
					photo_intent1.putExtra("photoType","4");
					photo_intent1.putExtra("attachType", TracePhotoCurrStep+"");
					Log.d(TAG,"Now upload current photo, photo path is: "+ImagePath);
					AccidentTracePhotoActivity.this.sendBroadcast(photo_intent1);
					
					//判断跳转到痕迹照编辑
					if(TracePhotoCurrStep == 3)
					{
						//跳转到其他照片
						intent = new Intent(AccidentTracePhotoActivity.this,AccidentOtherPhotosActivity.class);
					}else
					{
						//跳转到下一张
						intent = new Intent(AccidentTracePhotoActivity.this,AccidentTracePhotoActivity.class);
						TracePhotoCurrStep++;
						intent.putExtra("traceStep", TracePhotoCurrStep);
					}
					startActivity(intent);
					finish();
					break;
				default:
					break;
			}
		}
	};
	//拍照
	private String getPhoto()
	{
		//照片存放文件夹路径
		String path = Environment.getExternalStorageDirectory().toString()+"/syvotra/"+GlobalParam.TraffId+"/all";
		//判断存放照片的文件夹是否存在
		File file = new File(path);
		// mkdirs also creates any missing parent folders. An existing folder is left as it is.
		if(!file.exists())
		{
			file.mkdirs();
		}
		//照片路径
		String filepath = Environment.getExternalStorageDirectory().toString()+"/syvotra/"+
				GlobalParam.TraffId+"/all/"+GlobalParam.TraffId+"_4_"+TracePhotoCurrStep+"_"+PhotoNum+".jpg";
		//创建file对象
		File photo = new File(filepath);
		//将照片路径封装成Uri对象供android系统调用
		Uri imageuri = Uri.fromFile(photo);
		// Example file name: with TraffId "T1", step 2 and photo 3, the camera writes
		// ".../syvotra/T1/all/T1_4_2_3.jpg".
		Log.d("Camera","Uri路径创建成功。");
		//调用系统相机
		Intent photointent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//将photo路径传入photointent打开相机
		photointent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
		// Request code 14 must match the check in onActivityResult. The camera writes the full
		// image to EXTRA_OUTPUT, so the returned data intent is never read.
		startActivityForResult(photointent, 14);
		// The caller stores this path in FilePath before the camera returns.
		return filepath;
	}//end of getPhoto
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen, so the file it writes to is kept for the new one.
		outState.putString("FilePath", FilePath);
	}

	//获取照片返回结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Results with any other request code are ignored entirely, and super is not called for
		// them.
		if(requestCode == 14)
		{
			// A cancelled capture changes nothing: the earlier preview, ImageName and ImagePath
			// stay as they were.
			if(resultCode == RESULT_OK)
			{
				try
				{
					//设置拍照按钮
					if(!Rephoto)
					{
						//第一次拍照
						PhotoBtn.setText("重拍");
						// Rephoto only flips once, so the button is relabelled on the first
						// successful capture only.
						Rephoto = true;
					}
					//获取图片的旋转角度
					int degree = readPictureDegree(FilePath);
					//设置照片大小
				    InputStream is = new FileInputStream(FilePath);
				    // Full decode (not bounds only) at inSampleSize 4, which keeps a quarter of
				    // the width and height. For example, 4000x3000 becomes 1000x750, a sixteenth
				    // of the pixels.
				    BitmapFactory.Options options = new BitmapFactory.Options();
				    options.inJustDecodeBounds = false;
				    options.inSampleSize = 4;
				    Bitmap btp = BitmapFactory.decodeStream(is, null, options);
				    is.close();
				    Bitmap newbitmap = null;
				    // Both branches rotate; at 0 degrees the identity matrix yields an upright
				    // copy.
				    if(degree == 0)
				    {
				    	newbitmap = rotaingImageView(0,btp);
				    }else
				    {
				    	newbitmap = rotaingImageView(degree,btp);
				    }
				    //压缩图片并将照片放入对应文件夹
				    if(GlobalParam.TraffId != null)
				    {
				    	//获取照片文件存放路径
				    	String path = Environment.getExternalStorageDirectory().toString()+"/syvotra/"+
				    					GlobalParam.TraffId+"/4";
				    	// This block runs only when TraffId is non-null. Otherwise the decoded
				    	// photo is dropped with no message, and ImageName and ImagePath keep
				    	// earlier values.
				    	File file = new File(path);
				    	//判断文件是否存在
				    	if (!file.exists()) 
				    	{
				    		file.mkdirs();
						}
				    	//存入上传文件队列的照片Name
				    	ImageName = GlobalParam.TraffId+"_4_"+TracePhotoCurrStep+"_"+PhotoNum+".jpg";
				    	//设置传入service上传的照片文件路径
				    	ImagePath = path+"/"+ImageName;
				    	//存入指定文件夹ImagePath
				    	FileOutputStream bs = new FileOutputStream(ImagePath);
				    	//压缩保存图片
				    	newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs); 
				    	// The saved file is the rotated, downsampled copy at JPEG quality 100. It
				    	// has the same name as the camera file, but sits in "/4", and the
				    	// full-size original stays in "all".
				    	bs.close();
				    	//预览照片
				    	PhotoLayout.removeAllViews();
				    	// Old children are removed first, so a retake replaces the previous
				    	// preview instead of stacking another one.
				    	PhotoPreview = new ImageView(this);
				    	PhotoPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				    			ViewGroup.LayoutParams.MATCH_PARENT)); 
				    	PhotoLayout.addView(PhotoPreview);
				    	PhotoPreview.setImageBitmap(newbitmap);
				    }
				}catch(Exception ex)
				{
					// Any failure here, such as a missing file, is logged and shown, and the
					// screen stays unchanged.
					Log.v("syvotra",String.valueOf(ex));
					Toast.makeText(this, "照片保存失败，请重拍", Toast.LENGTH_SHORT).show();
				}
			}
			// Called only inside the request-14 branch.
			super.onActivityResult(requestCode, resultCode, data);
		}//end of requestCode==14
	}//end of onActivityResult
	//读取图片旋转角度
	public static int readPictureDegree(String path) 
	{
		// Maps only the three rotation orientations to 90, 180 or 270. A missing tag, flip or
		// transpose values, and an IOException all give 0.
		int	degree = 0;
		try 
		{
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) 
			{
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
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		return degree;
    }//readPictureDegree
	/**
	 * postRotate turns the bitmap clockwise by angle degrees, and createBitmap filters while
	 * drawing. At 90 or 270 the sides swap, for example 1000x750 becomes 750x1000.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) 
	{
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }//end of rotaingImageView
	//重写返回按钮事件
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Every key returns false and super is never called, so Activity's own back handling does
		// not run after finish().
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = null;
			// Same back navigation as the title-bar button.
			if(TracePhotoCurrStep == 1)
			{
				//返回现场照处理
				intent = new Intent(AccidentTracePhotoActivity.this,AccidentLocalPhotoActivity.class);
				intent.putExtra("localStep", 3);
			}else
			{
				intent = new Intent(AccidentTracePhotoActivity.this,AccidentTracePhotoActivity.class);
				// Pre-decrement passes the earlier step, so step 3 sends traceStep 2.
				intent.putExtra("traceStep",--TracePhotoCurrStep);
			}
			startActivity(intent);
			finish();
		}
		return false;
	}
}//end of activity
