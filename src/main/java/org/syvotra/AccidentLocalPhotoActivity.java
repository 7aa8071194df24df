/*
 * Runs one step of the partial-photo sequence, which has three steps, each with any number of
 * photos. Each instance gets its step (localStep, 1 to 3) and its photo number (photoNum) from the
 * intent. Taking a photo starts the camera writing into syvotra/<id>/all. The result is decoded at
 * reduced size, rotated according to its EXIF orientation, saved under syvotra/<id>/3 and shown.
 * "Next photo" and "next step" broadcast an upload request for the saved copy, then start a new
 * instance with the photo number or step advanced; after step 3 the app moves on to
 * AccidentTracePhotoActivity. Back goes to the previous step, or to AccidentNearPhotoActivity from
 * step 1, and every move finishes the current instance.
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

/**
 * 拍摄局部照片(模版3)
 * 
 */
public class AccidentLocalPhotoActivity extends Activity {
	private final String TAG = AccidentLocalPhotoActivity.class
			.getCanonicalName();

	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	private Button NextStepBtn = null; // 下一步按钮
	private Button PhotoBtn = null; // 拍照按钮
	private Button NextPhotoBtn = null; // 继续拍照按钮
	private ImageView PhotoPreview = null; // 照片预览

	/**
	 * The photo number within the current step. It appears in both file names, and "next photo"
	 * passes it on plus one.
	 */
	private int PhotoNum = 1;

	// 照片布局
	private RelativeLayout PhotoLayout = null;
	// 照片拍摄说明文本
	private TextView TakePhotoState = null;
	private TextView TakePhotoStateTitle = null;

	private String FilePath = null;
	private boolean Rephoto = false; // 是否重新拍摄
	private String ImageName = null; // 当前照片的文件名
	private String ImagePath = null; // 当前照片的路径
	/**
	 * Must be 1 to 3, because it indexes StatementTitle and Statement as step minus 1.
	 */
	private int LocalPhotoCurrStep = 1; // 当前照片拍摄的步骤

	private String[] StatementTitle = new String[] { "事故车辆照", "人车合影照",
			"车辆接触位置关键照" };

	// 当前拍摄照片的具体说明
	private int[] Statement = new int[] { R.string.string_local_photo_statement_1,
			R.string.string_local_photo_statement_2,
			R.string.string_local_photo_statement_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FilePath is restored when the screen is rebuilt while the camera is open, which pairs
		// with onSaveInstanceState.
		FilePath = savedInstanceState == null ? null : savedInstanceState.getString("FilePath");
		setContentView(R.layout.activity_accident_local_photo);
		
		Title = (TextView) findViewById(R.id.title);
		Title.setText("局部照");
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		NextStepBtn = (Button) findViewById(R.id.next_step_btn);
		NextStepBtn.setOnClickListener(BtnClickListener);
		PhotoLayout = (RelativeLayout) findViewById(R.id.photo_preview_layout);

		TakePhotoState = (TextView) findViewById(R.id.take_photo_statement);
		TakePhotoStateTitle = (TextView) findViewById(R.id.take_photo_statement_title);

		PhotoBtn = (Button) findViewById(R.id.photo_btn);
		PhotoBtn.setOnClickListener(BtnClickListener);
		NextPhotoBtn = (Button) findViewById(R.id.next_photo_btn);
		NextPhotoBtn.setOnClickListener(BtnClickListener);

		// Both extras default to 1 when absent, which means the first photo of the first step.
		PhotoNum = this.getIntent().getIntExtra("photoNum", 1);
		LocalPhotoCurrStep = this.getIntent().getIntExtra("localStep", 1);
		TakePhotoStateTitle.setText(StatementTitle[LocalPhotoCurrStep - 1]);
		TakePhotoState.setText(getResources().getString(
				Statement[LocalPhotoCurrStep - 1]));
	}

	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				Intent intent;
				if (LocalPhotoCurrStep == 1) {
					intent = new Intent(
							AccidentLocalPhotoActivity.this,
							AccidentNearPhotoActivity.class);
				} else {
					intent = new Intent(
							AccidentLocalPhotoActivity.this,
							AccidentLocalPhotoActivity.class);
					// The pre-decrement hands the new instance the previous step, so step 3 goes
					// back to step 2.
					intent.putExtra("localStep", --LocalPhotoCurrStep);
				}
				startActivity(intent);
				finish();
				break;
			case R.id.photo_btn:
				// getPhoto returns null without starting the camera when the path check fails, so
				// no camera result follows.
				FilePath = getPhoto();
				break;
			case R.id.next_photo_btn:
				Intent photo_intent = new Intent(
						"org.syvotra.service.uploadImage");
				// ImageName and ImagePath belong to the last copy saved in onActivityResult.
				photo_intent.putExtra("imageName", ImageName);
				photo_intent.putExtra("imagePath", ImagePath);
				photo_intent.putExtra("photoType", "3"); // "3"表示局部照
				photo_intent.putExtra("attachType", "" + LocalPhotoCurrStep); // 照片类型

				Log.d(TAG, "Start uploading photo service, path is: "
						+ ImagePath);
				sendBroadcast(photo_intent);

				intent = new Intent(
						AccidentLocalPhotoActivity.this,
						AccidentLocalPhotoActivity.class);
				// The step stays the same and the photo number advances. For example, step 2 photo
				// 1 becomes step 2 photo 2, whose files end in _3_2_2.jpg.
				intent.putExtra("photoNum", ++PhotoNum);
				intent.putExtra("localStep", LocalPhotoCurrStep);
				startActivity(intent);
				finish();
				break;
			case R.id.next_step_btn:
				// 上传当前照片
				Intent photo_intent1 = new Intent(
						"org.syvotra.service.uploadImage");
				photo_intent1.putExtra("imageName", ImageName);
				photo_intent1.putExtra("imagePath", ImagePath);
				photo_intent1.putExtra("photoType", "3"); // "3"表示局部照
				photo_intent1.putExtra("attachType", "" + LocalPhotoCurrStep); // 照片类型

				Log.d(TAG, "Start uploading photo service, path is: "
						+ ImagePath);
				sendBroadcast(photo_intent1);

				Intent intent1;
				// Step 3 is the last one. Before it, the new instance gets the next step, so 1
				// becomes 2.
				if (LocalPhotoCurrStep == 3) {
					intent1 = new Intent(
							AccidentLocalPhotoActivity.this,
							AccidentTracePhotoActivity.class);
				} else {
					intent1 = new Intent(
							AccidentLocalPhotoActivity.this,
							AccidentLocalPhotoActivity.class);
					intent1.putExtra("localStep", ++LocalPhotoCurrStep);
				}
				startActivity(intent1);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts the camera writing to <storage>/syvotra/<id>/all/<id>_3_<step>_<num>.jpg and returns
	 * that path, or null if the path falls outside the syvotra directory. For example, id "A1",
	 * step 2, photo 1 gives .../syvotra/A1/all/A1_3_2_1.jpg.
	 */
	private String getPhoto() {
		String syvotraPath = Environment.getExternalStorageDirectory()
				.toString() + "/syvotra/" + GlobalParam.TraffId + "/all";
		String filepath = Environment.getExternalStorageDirectory().toString()
				+ "/syvotra/" + GlobalParam.TraffId + "/all/"
				+ GlobalParam.TraffId + "_3_" + LocalPhotoCurrStep + "_"
				+ PhotoNum + ".jpg";
		// The traffic id comes from the server and becomes part of the path, so both the folder
		// and the file are checked to resolve inside syvotra.
		if (!isInsideSyvotraDir(syvotraPath) || !isInsideSyvotraDir(filepath)) {
			Log.w(TAG, "Invalid photo path for traffic id");
			return null;
		}
		File syvotraFile = new File(syvotraPath);
		if (!syvotraFile.exists()) {
			// mkdirs also creates any missing parent folders, such as syvotra and the id folder.
			syvotraFile.mkdirs();
		}
		File file = new File(filepath); // 存放照片的文件
		Uri imageuri = Uri.fromFile(file);
		Log.d("Camera", "Uri路径创建成功。");

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
		// Request code 13 is the one onActivityResult checks for.
		startActivityForResult(intent, 13);
		Log.d("Camera", "相机调用成功。");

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
		if (requestCode == 13) {
			if (resultCode == RESULT_OK) {
				try {
					// The first successful capture switches the button to its retake label.
					// Retakes reuse the same names, because the names depend only on the step and
					// PhotoNum.
					if (!Rephoto) {
						PhotoBtn.setText("重拍");
						Rephoto = true;
					}
					int degree = readPictureDegree(FilePath);
					InputStream is = new FileInputStream(FilePath);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// A sample size of 4 decodes a quarter of the width and height, so 4000x3000
					// becomes 1000x750.
					options.inSampleSize = 4;
					Bitmap btp = BitmapFactory.decodeStream(is, null, options);
					is.close();

					Bitmap newbitmap;
					// readPictureDegree gives 0, 90, 180 or 270, and the bitmap is turned by that
					// angle so that it displays upright.
					if (degree == 0) {
						newbitmap = rotaingImageView(0, btp);
					} else {
						newbitmap = rotaingImageView(degree, btp);
					}

					// A scaled, rotated copy is saved under .../syvotra/<id>/3/ with the same name
					// as the camera file. ImageName and ImagePath point at this copy, and it is
					// the file that gets uploaded.
					if (GlobalParam.TraffId != null) {
						String path = Environment.getExternalStorageDirectory()
								.toString() + "/syvotra/"
								+ GlobalParam.TraffId + "/3";
						String name = GlobalParam.TraffId + "_3_"
								+ LocalPhotoCurrStep + "_" + PhotoNum + ".jpg";
						if (!isInsideSyvotraDir(path)
								|| !isInsideSyvotraDir(path + "/" + name)) {
							throw new IOException("Invalid photo path");
						}
						File pathDir = new File(path);
						if (!pathDir.exists()) {
							pathDir.mkdirs();
						}
						ImageName = name;
						ImagePath = path + "/" + ImageName;
						FileOutputStream bs = new FileOutputStream(ImagePath);
						newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
						bs.close();

						// Removing the old views keeps only the newest preview after a retake.
						PhotoLayout.removeAllViews();
						PhotoPreview = new ImageView(this);
						PhotoPreview.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
						PhotoLayout.addView(PhotoPreview);
						PhotoPreview.setImageBitmap(newbitmap);
					}
				} catch (Exception e) {
					Log.v("syvotra", String.valueOf(e));
					Toast.makeText(this, "照片保存失败，请重拍", Toast.LENGTH_SHORT).show();
				}
			}
			// super is called only for request code 13.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Canonical paths resolve "..", so an id such as "../x" cannot lead outside syvotra. The
	 * trailing separator stops a sibling such as "syvotraX" from matching the prefix. Returns
	 * false if a path cannot be resolved.
	 */
	private static boolean isInsideSyvotraDir(String path) {
		try {
			String base = new File(Environment.getExternalStorageDirectory(),
					"syvotra").getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Maps the EXIF orientation tag to degrees of rotation. Normal, flipped or missing
	 * orientations and unreadable files all give 0.
	 */
	public static int readPictureDegree(String path) {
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

	/**
	 * Copies the bitmap rotated by angle degrees with filtering on. At 90 or 270 the width and
	 * height swap, so 1000x750 becomes 750x1000.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		/* 旋转图片 动作 */
		System.out.println("angle2=" + angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent;
			if (LocalPhotoCurrStep == 1) {
				intent = new Intent(this, AccidentNearPhotoActivity.class);
			} else {
				intent = new Intent(this, AccidentLocalPhotoActivity.class);
				intent.putExtra("localStep", --LocalPhotoCurrStep);
			}

			startActivity(intent);
			finish();
		}
		// False is returned after handling Back, as on the result screen, and other keys do
		// nothing here.
		return false;
	}
}
