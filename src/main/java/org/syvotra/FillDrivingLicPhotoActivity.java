/*
 * Takes two photos in sequence with the device camera, saves each as a JPEG under the syvotra/fill
 * folder of external storage, then submits the form data held in GlobalParam.FillPlate and uploads
 * both images. The take button focuses and captures; mPicture writes the file, shows a rotated
 * copy and switches the button to retake mode through Rephoto. The next button records the first
 * file name as image 1 and moves PhotoId to 1, then records image 2 and posts the JSON form. A
 * reply whose value is not "0" supplies ApplId, and both pictures are then uploaded. PhotoCount
 * tracks successful uploads until the second one, which deletes the files and leaves the screen.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.camera.CameraPreview;
import org.syvotra.enity.GlobalParam;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.SyvotraHelp;

/**
 * Holds the camera for the whole screen; it is opened in onCreate and released only in onDestroy.
 */
public class FillDrivingLicPhotoActivity extends Activity {
	/**
	 * Preview view created once and re-added to PreviewLayout each time live preview has to
	 * replace the captured image.
	 */
	private static CameraPreview mPreview;
	private Camera mCamera;
	private RelativeLayout PreviewLayout;
	private static final String TAG = FillDrivingLicPhotoActivity.class.getCanonicalName();
	/**
	 * Filled from the "value" field of the submit reply and sent as "Xh" with each picture upload,
	 * which links both uploads to that submission.
	 */
	private String ApplId = null;
	/**
	 * Step index: 0 while the first photo is taken, 1 while the second is taken; the next button's
	 * behaviour depends on it.
	 */
	private int PhotoId = 0;
	private TextView TitleTextView = null;
	private ImageButton HomeBackBtn = null;
	private Button NextStepBtn = null;
	private Button PhotoBtn = null;
	/**
	 * True while a captured image is on screen; the take button then restarts live preview instead
	 * of capturing.
	 */
	private boolean Rephoto = false;
	private ProgressDialog WaitProgress = null;
	/**
	 * Counts upload replies whose value is "1"; it is reset to 0 just before the two uploads
	 * start.
	 */
	private int PhotoCount = 0;
	/**
	 * Endpoint that receives each Base64 picture upload.
	 */
	private final String ServerIP = "http://203.0.113.10:9000/CarRun.svc/UpPicBySyvotra";
	/**
	 * File name of the last saved capture, or null. It is cleared after the first photo is
	 * accepted, so step two needs a new capture.
	 */
	private String SaveImageName = null;
	/**
	 * Millisecond timestamp used as the file name, e.g. 123456 gives "123456.jpg". It changes only
	 * on preview load and on the step change, so retakes within one step overwrite the same file.
	 */
	private long CurrentTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_driving_lic_photo);

		TitleTextView = (TextView) findViewById(R.id.title);
		TitleTextView.setText("身份证正面照");
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		PhotoBtn = (Button) findViewById(R.id.take_photo_btn);
		PhotoBtn.setOnClickListener(BtnClickListener);
		NextStepBtn = (Button) findViewById(R.id.next_photo_btn);
		NextStepBtn.setOnClickListener(BtnClickListener);
		PreviewLayout = (RelativeLayout) findViewById(R.id.photo_preview_layout);

		loadCameraPreview();
	}

	private OnClickListener BtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				// Deleting here removes any photo already stored in FillPlate before returning to
				// the form screen.
				deletePhoto();
				Intent intent = new Intent(FillDrivingLicPhotoActivity.this,
						FillDrivingLicenseActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.take_photo_btn:
				// Retake: swaps the still image back for the live preview. startPreview is needed
				// because capturing stops the preview.
				if (Rephoto) {
					Rephoto = false;
					PreviewLayout.removeAllViews();
					PreviewLayout.addView(mPreview);
					mCamera.startPreview();
					PhotoBtn.setText("拍照");
				} else if (mCamera != null)
					mCamera.autoFocus(new AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							mCamera.takePicture(null, null, mPicture);
						}
					});
				break;
			case R.id.next_photo_btn:
				Rephoto = false;
				if (PhotoId == 0) // 完成身份证正面拍照，保存地址，并且跳转至下一步
				{
					if(SaveImageName!=null)
					{
					// PhotoId advances only after a capture exists, so pressing next with no photo
					// shows a toast and stays on step 0.
					PhotoId++;
					
					GlobalParam.FillPlate.setImage1(SaveImageName);
					SaveImageName = null;
					PreviewLayout.removeAllViews();
					PreviewLayout.addView(mPreview);
					mCamera.startPreview();
					PhotoBtn.setText("拍照");
					TitleTextView.setText("身份证反面照");
					NextStepBtn.setText("完成");
					// A new timestamp gives the second photo a different file name, so it cannot
					// overwrite the first.
					CurrentTime = System.currentTimeMillis();
					}
					else
						Toast.makeText(FillDrivingLicPhotoActivity.this, "请对身份证正面拍照", Toast.LENGTH_LONG).show();
					
				} else if (PhotoId == 1) {
					if(SaveImageName!=null)
					{
						GlobalParam.FillPlate.setImage2(SaveImageName);
						// Upload starts only if a second capture exists; image names are already
						// stored in FillPlate for the later picture uploads.
						httpPostMethodToSubmitApplication();
					}
					else
						Toast.makeText(FillDrivingLicPhotoActivity.this, "请对身份证反面拍照", Toast.LENGTH_LONG).show();
					
				}
				break;
			}

		}
	};

	private void loadCameraPreview() {
		mCamera = getCameraInstance();
		mPreview = new CameraPreview(this, mCamera);
		PreviewLayout.addView(mPreview);
		CurrentTime = System.currentTimeMillis();
	}

	/**
	 * Camera.open with no argument opens the first back-facing camera; any exception is logged and
	 * null is returned.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			Log.d(TAG, "Open Camera failed!");
		}
		return c; // returns null if camera is unavailable
	}

	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			String path = Environment.getExternalStorageDirectory().toString()
					+ "/syvotra/fill/";
			File f = new File(path);
			// Writes only if the folder exists or can be created; otherwise the capture is dropped
			// and SaveImageName keeps its old value.
			if (f.exists() || f.mkdirs()) {
				// Create a media file name
				String filepath = path + CurrentTime + ".jpg";
				File pictureFile = new File(filepath);

				try {
					FileOutputStream fos = new FileOutputStream(pictureFile);
					fos.write(data);
					fos.close();
					// Set only after the bytes are written and the stream is closed, so a failed
					// write leaves no name for the next button.
					SaveImageName = CurrentTime+".jpg";
					// Preview the picture
					PreviewLayout.removeAllViews();
					ImageView photo = new ImageView(
							FillDrivingLicPhotoActivity.this);
					photo.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
					readPictureDegree(filepath);
					Bitmap bitmap = getLoacalBitmap(filepath);
					// The 90-degree turn applies only to the displayed bitmap; the file on disk
					// keeps the camera's original bytes.
					Bitmap newbitmap = rotaingImageView(90, bitmap);
					photo.setImageBitmap(newbitmap);
					PreviewLayout.addView(photo);
					// From here the take button means retake until it is pressed again.
					Rephoto = true;
					PhotoBtn.setText("重拍");
				} catch (Exception e) {
					Log.d(TAG, "Saved picture failed.");
				}
			}
		}
	};

	/**
	 * Returns null when the file cannot be opened or read; decodeStream can also give null for
	 * data it cannot decode.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			return bitmap;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Any message closes the progress dialog; callbacks send message 0 to signal that the wait has
	 * ended.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (WaitProgress != null)
				WaitProgress.dismiss();
		}
	};

	private void httpPostMethodToSubmitApplication() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject jsonParams = new JSONObject();
		try {

			// Without form data nothing is sent and no dialog is shown.
			if (GlobalParam.FillPlate == null) {
				Toast.makeText(FillDrivingLicPhotoActivity.this,
						"请确认信息是否正确且完整", Toast.LENGTH_LONG).show();
				return;
			}

			jsonParams.put("Bz", GlobalParam.FillPlate.getRemark());
			jsonParams.put("Dabh", GlobalParam.FillPlate.getFileId());
			jsonParams.put("Lxdh", GlobalParam.FillPlate.getApplTel());
			jsonParams.put("Sfzmhm", GlobalParam.FillPlate.getApplIdNum());
			jsonParams.put("Sqr", GlobalParam.FillPlate.getApplName());
			jsonParams.put("Xxdz", GlobalParam.FillPlate.getDetailAddr());
			jsonParams.put("Yzbm", GlobalParam.FillPlate.getZipCode());

			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(jsonParams.toString(),
					"UTF-8"));
			// The dialog stays up across the submit and both uploads; it is closed on a network
			// failure, on a "0" reply, or after the second successful upload.
			WaitProgress = new ProgressDialog(this);
			WaitProgress.setTitle("驾驶证补办申请材料上传");
			WaitProgress.setMessage("驾驶证补办申请材料上传中，请稍候……");
			WaitProgress.show();
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:9000/CarRun.svc/Insertplatedrv", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							handler.sendEmptyMessage(0);
							Toast.makeText(FillDrivingLicPhotoActivity.this,
									"网络异常", Toast.LENGTH_SHORT).show();
							Log.d("syvotra", String.valueOf(error.getMessage()));
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							ApplId = JSONUtils.GetValueByColum(response.result,
									"value");
							// "0" means the server matched no record; any other value is taken as
							// the application id.
							if (ApplId.equals("0")) {
								handler.sendEmptyMessage(0);
								Toast.makeText(
										FillDrivingLicPhotoActivity.this,
										"无当前驾驶证相关信息\n请确认信息是否填写正确",
										Toast.LENGTH_LONG).show();
							} else {
								SyvotraHelp.alert(
										FillDrivingLicPhotoActivity.this,
										"驾驶证信息上传成功");
								PhotoCount = 0;
								// Both uploads run concurrently, with type codes "11" and "12";
								// PhotoCount counts successes in whatever order the replies
								// arrive.
								httpPostToSendPic("11",
										GlobalParam.FillPlate.getImage1());
								httpPostToSendPic("12",
										GlobalParam.FillPlate.getImage2());
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	private void httpPostToSendPic(String photo_type, final String pic_name) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String pic_path = Environment.getExternalStorageDirectory().toString()
				+ "/syvotra/fill/" + pic_name;
		File file = new File(pic_path);
		if (file.exists()) {
			// The length is cast to int, and the whole file is read into one buffer with a single
			// read call.
			int fileLength = (int) file.length();
			byte[] content = new byte[fileLength];
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				fis.read(content, 0, fileLength);
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Base64 turns the JPEG bytes into ASCII text so they can travel in the JSON body.
			String imageStream = new String(Base64.encodeBase64(content));
			JSONObject jo1 = new JSONObject();
			try {
				Log.d(TAG, "Current Applicant ID is: " + ApplId);
				jo1.put("Bz", "掌上交警一点通");
				jo1.put("File", pic_name);
				jo1.put("PicBase64Content", imageStream);
				jo1.put("PicName", pic_name);
				jo1.put("Tplb", photo_type);
				jo1.put("Xh", ApplId);

				StringEntity se = new StringEntity(jo1.toString(), "UTF-8");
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
		// The request is sent even when the file is missing, with params left without a body.
		http.send(HttpRequest.HttpMethod.POST, ServerIP, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(0);
						SyvotraHelp.alert(FillDrivingLicPhotoActivity.this,
								"图片" + pic_name + "上传失败");
						Log.d("syvotra", String.valueOf(error.getMessage()));
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = JSONUtils.GetValueByColum(
								response.result, "value");
						// "1" counts as success and "0" reports failure; any other value leaves
						// the dialog and counter untouched.
						if (result.equals("1")) {
							Log.d(TAG, "Upload image successfully, "
									+ "operate result is " + response.result);
							PhotoCount++;
							if (PhotoCount == 1)
								SyvotraHelp.alert(
										FillDrivingLicPhotoActivity.this,
										"身份证正面照上传成功");
							else if (PhotoCount == 2) {
								SyvotraHelp.alert(
										FillDrivingLicPhotoActivity.this,
										"身份证反面照上传成功");
								handler.sendEmptyMessage(0);
								deletePhoto();
								Intent intent = new Intent(
										FillDrivingLicPhotoActivity.this,
										AppsViewPagerActivity.class);
								startActivity(intent);
								finish();
							}
						} else if (result.equals("0")) {
							handler.sendEmptyMessage(0);
							SyvotraHelp.alert(
									FillDrivingLicPhotoActivity.this, "身份证照片上传失败");
						}

					}

				});
	}

	/**
	 * Paths are rebuilt from the names stored in FillPlate; a null name or an absent file is
	 * skipped.
	 */
	private void deletePhoto() {
		if (GlobalParam.FillPlate.getImage1() != null) {
			String str = Environment.getExternalStorageDirectory().toString()
					+ "/syvotra/fill/" + GlobalParam.FillPlate.getImage1();
			File file = new File(str);
			if (file.exists())
				file.delete();
		}
		if (GlobalParam.FillPlate.getImage2() != null) {
			String str = Environment.getExternalStorageDirectory().toString()
					+ "/syvotra/fill/" + GlobalParam.FillPlate.getImage2();
			File file = new File(str);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Maps the EXIF orientation tag to degrees, e.g. ORIENTATION_ROTATE_270 gives 270; a missing
	 * or other tag, or a read error, gives 0.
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
	 * createBitmap applies the rotation with filtering; for 90 degrees the size swaps, e.g.
	 * 640x480 becomes 480x640.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Back closes the dialog, deletes the stored photos and returns to the form screen; false is
	 * returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.sendEmptyMessage(0);
			deletePhoto();
			Intent intent = new Intent(this, FillDrivingLicenseActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onDestroy();

	}
}
