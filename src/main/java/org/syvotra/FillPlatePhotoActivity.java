/*
 * Captures two photos with the device camera, saves each as a JPEG in the "syvotra/fill" folder on
 * external storage, then submits an application and uploads both photos. Button clicks drive a
 * two-step state kept in PhotoId, Rephoto and SaveImageName: shoot, show the rotated still, and on
 * the next step record the file name in GlobalParam.FillPlate. After the second step,
 * httpPostMethodToSubmitApplication posts the form fields as JSON. On a nonzero returned id it
 * calls httpPostToSendPic twice, and PhotoCount counts successful uploads so the activity moves on
 * once both have succeeded. deletePhoto removes the saved files when the user leaves by back or
 * after success.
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
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.os.Environment;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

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

public class FillPlatePhotoActivity extends Activity {

	private static final String TAG = FillPlatePhotoActivity.class.getCanonicalName();

	private Camera mCamera;
	private static CameraPreview mPreview;
	private RelativeLayout PreviewLayout;

	/**
	 * Id returned by the submission request; each picture upload sends it as "Xh".
	 */
	private String ApplId = null;
	/**
	 * Current step: 0 while shooting the first photo, 1 for the second.
	 */
	private int PhotoId = 0;
	private TextView TitleTextView = null;
	private ImageButton HomeBackBtn = null;
	private Button NextStepBtn = null;
	private Button PhotoBtn = null;

	/**
	 * True while a captured still replaces the preview; the take-photo button then restores the
	 * preview instead of shooting.
	 */
	private boolean Rephoto = false;

	private ProgressDialog WaitProgress = null;

	/**
	 * Number of uploads answered with "1"; reset before the two uploads start.
	 */
	private int PhotoCount = 0;
	/**
	 * Endpoint used by httpPostToSendPic for every picture upload.
	 */
	private final String ServerIP = "http://203.0.113.10:9000/CarRun.svc/UpPicBySyvotra";
	/**
	 * File name of the picture saved for the current step, or null if none yet; the next-step
	 * button checks it.
	 */
	private String SaveImageName = null;
	/**
	 * Millisecond timestamp used as the file name, so a value of 5000 saves "5000.jpg".
	 */
	private long CurrentTime = 0;

	private OnClickListener BtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Deletes any saved photos, opens FillPlateVehLicActivity with fillType 3 and closes
			// this activity.
			case R.id.left_button:
				deletePhoto();
				Intent intent = new Intent(FillPlatePhotoActivity.this,
						FillPlateVehLicActivity.class);
				intent.putExtra("fillType", 3);
				startActivity(intent);
				finish();
				break;
			case R.id.take_photo_btn:
				// Retake keeps SaveImageName and CurrentTime, so the next shot overwrites the same
				// file.
				if (Rephoto) {
					Rephoto = false;
					PreviewLayout.removeAllViews();
					PreviewLayout.addView(mPreview);
					mCamera.startPreview();
					PhotoBtn.setText("拍照");
				} else if (mCamera != null) {
					// The picture is taken in the autofocus callback whether or not focus
					// succeeded.
					mCamera.autoFocus(new AutoFocusCallback() {

						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							mCamera.takePicture(null, null, mPicture);
						}
					});

				}

				break;
			case R.id.next_photo_btn:
				Rephoto = false;
				// The first step needs a saved picture. It stores that name as image 1 and clears
				// SaveImageName so the second step needs its own shot.
				if (PhotoId == 0) {
					if (SaveImageName != null) {
						PhotoId++;
						GlobalParam.FillPlate.setImage1(SaveImageName);
						SaveImageName = null;
						PreviewLayout.removeAllViews();
						PreviewLayout.addView(mPreview);
						mCamera.startPreview();
						PhotoBtn.setText("拍照");

						TitleTextView.setText("身份证反面照");
						NextStepBtn.setText("完成");
						// A fresh timestamp gives the second photo a different file name, so it
						// cannot overwrite the first.
						CurrentTime = System.currentTimeMillis();
					} else {
						Toast.makeText(FillPlatePhotoActivity.this,
								"请对身份证正面拍照", Toast.LENGTH_LONG).show();
					}
				} else if (PhotoId == 1) {
					// The second step stores image 2 and starts the submission. PhotoId stays 1,
					// so a later press submits again.
					if (SaveImageName != null) {
						GlobalParam.FillPlate.setImage2(SaveImageName);
						httpPostMethodToSubmitApplication();
					} else {
						Toast.makeText(FillPlatePhotoActivity.this, "请对身份证反面拍照",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	};

	private PictureCallback mPicture = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// If the folder is missing and cannot be created, the picture is dropped without
			// notice.
			String savepath = Environment.getExternalStorageDirectory()
					.toString() + "/syvotra/fill/";
			File dir = new File(savepath);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					return;
				}
			}
			String filepath = savepath + CurrentTime + ".jpg";
			File pictureFile = new File(filepath);
			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				fos.write(data);
				fos.close();
				// SaveImageName is set only after the bytes are written and the stream is closed.
				SaveImageName = CurrentTime + ".jpg";
				PreviewLayout.removeAllViews();
				ImageView photo = new ImageView(FillPlatePhotoActivity.this);
				photo.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				Bitmap bitmap = getLoacalBitmap(filepath);
				// Only the displayed bitmap is rotated 90 degrees; the saved JPEG keeps the
				// camera's orientation.
				bitmap = rotaingImageView(90, bitmap);
				photo.setImageBitmap(bitmap);
				PreviewLayout.addView(photo);
				Rephoto = true;
				PhotoBtn.setText("重拍");
			} catch (Exception e) {
				Log.d(TAG, "Saved picture failed.");
			}
		}
	};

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

	/**
	 * getCameraInstance may return null; the preview is still built and added with that value.
	 */
	private void loadCameraPreview() {
		mCamera = getCameraInstance();
		mPreview = new CameraPreview(this, mCamera);
		PreviewLayout.addView(mPreview);
		CurrentTime = System.currentTimeMillis();
	}

	/**
	 * Rotates about the origin via a matrix, and createBitmap sizes the result to fit, so at 90
	 * degrees a 640x480 bitmap becomes 480x640. Filtering is on.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Returns null on an IOException; BitmapFactory.decodeStream also returns null for data it
	 * cannot decode.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			Bitmap bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
			fis.close();
			return bitmap;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Camera.open() opens the first back-facing camera. Any exception, for example when the camera
	 * is busy, is logged and null is returned.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			Log.e(TAG, "Open Camera failed!");
		}
		return c;
	}

	/**
	 * 1. 连接Http服务器，提交号牌补办信息 2. 提交成功后，上传照片
	 */
	private void httpPostMethodToSubmitApplication() {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject p = new JSONObject();

		try {
			// With no FillPlate data, only a toast is shown and nothing is sent.
			if (GlobalParam.FillPlate == null) {
				Toast.makeText(this, "请确认信息是否正确且完整", Toast.LENGTH_LONG)
						.show();
			} else {
				// The JSON keys are the server's field names, filled from the FillPlate getters.
				p.put("Bz", GlobalParam.FillPlate.getRemark());
				p.put("Clsbdh", GlobalParam.FillPlate.getPlateId());
				p.put("Hphm", GlobalParam.FillPlate.getPlateNum());
				p.put("Hpzl", GlobalParam.FillPlate.getPlateType());
				p.put("Lxdh", GlobalParam.FillPlate.getApplTel());
				p.put("Sqr", GlobalParam.FillPlate.getApplName());
				p.put("Xxdz", GlobalParam.FillPlate.getDetailAddr());
				p.put("Yzbm", GlobalParam.FillPlate.getZipCode());

				params.setContentType("application/json");
				// The JSON text is sent as a UTF-8 string entity, which is the source of
				// UnsupportedEncodingException.
				params.setBodyEntity(new StringEntity(p.toString(), "UTF-8"));

				WaitProgress = new ProgressDialog(this);
				WaitProgress.setTitle("号牌补办");
				WaitProgress.setMessage("号牌补办申请材料上传中，请稍候……");
				WaitProgress.show();

				httpUtils.send(HttpMethod.POST,
						"http://203.0.113.10:9000/CarRun.svc/Insertplateveh",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String message) {
								WaitProgress.dismiss();
								SyvotraHelp.alert(
										FillPlatePhotoActivity.this, "网络异常");
								Log.d("syvotra", String.valueOf(error.getMessage()));
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// The reply's "value" field is taken as the application id; "0"
								// means no matching record.
								ApplId = JSONUtils.GetValueByColum(
										responseInfo.result, "value");

								if (ApplId.equals("0")) {
									WaitProgress.dismiss();
									Toast.makeText(FillPlatePhotoActivity.this,
											"无当前号牌相关信息\n请确认信息是否填写正确", Toast.LENGTH_LONG)
											.show();
								} else {
									SyvotraHelp.alert(
											FillPlatePhotoActivity.this, "号牌信息上传成功");
									
									// Both uploads start at once. Each success increments
									// PhotoCount, so the order in which they finish does not
									// matter.
									PhotoCount = 0;
									httpPostToSendPic("11",
											GlobalParam.FillPlate.getImage1());
									httpPostToSendPic("12",
											GlobalParam.FillPlate.getImage2());
								}
							}

						});
			}
		} catch (UnsupportedEncodingException ex) {
			WaitProgress.dismiss();
			ex.printStackTrace();
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (JSONException e1) {
			WaitProgress.dismiss();
			e1.printStackTrace();
		}
	}

	/**
	 * Reads the saved file, Base64-encodes it and posts it with photo_type as "Tplb" and the
	 * current ApplId as "Xh". Callers pass "11" for image 1 and "12" for image 2.
	 */
	private void httpPostToSendPic(String photo_type, String pic_name) {

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject jo1 = null;
		String imageStream = null;

		String pic_path = Environment.getExternalStorageDirectory().toString()
				+ "/syvotra/fill/" + pic_name;
		File file = new File(pic_path);

		// If the file does not exist, params gets no body, but the request below is still sent.
		if (file.exists()) {
			// 把图片转换为二进制数据流
			int fileLength = (int) file.length();
			// The buffer is sized from the file length cast to int, and one read call fills it.
			byte[] content = new byte[fileLength];

			try {
				FileInputStream fis = new FileInputStream(file);
				fis.read(content, 0, fileLength);
				fis.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 使用Apache的Base64工具编码
			imageStream = new String(Base64.encodeBase64(content));

			jo1 = new JSONObject();

			try {
				Log.d(TAG, "Current Applicant ID is: " + ApplId);

				jo1.put("Bz", "掌上交警一点通");
				jo1.put("File", pic_name);
				jo1.put("PicBase64Content", imageStream);
				jo1.put("PicName", pic_name);
				jo1.put("Tplb", photo_type);
				jo1.put("Xh", ApplId); // 申请提交之后返回的ID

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

		// 发送请求
		http.send(HttpMethod.POST, ServerIP, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						WaitProgress.dismiss();
						SyvotraHelp.alert(FillPlatePhotoActivity.this, "图片"
								+ pic_name + "上传失败");
						Log.d("syvotra", String.valueOf(error.getMessage()));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// "1" counts as success and "0" as failure; for any other value neither
						// branch runs.
						String result = JSONUtils.GetValueByColum(
								responseInfo.result, "value");

						if (result.equals("1")) {
							Log.d(TAG,
									"Upload image successfully, operate result is "
											+ responseInfo.result);

							PhotoCount++;
							// Only the success that brings the count to 2 runs this block.
							if (PhotoCount == 2) { // 保证当两张图片上传成功之后才进入下一流程
								WaitProgress.dismiss();
								SyvotraHelp.alert(FillPlatePhotoActivity.this,
										"号牌补办申请材料上传成功");

								// The files are deleted only after both uploads succeed, so a
								// failed upload leaves them in place for a retry.
								deletePhoto();
								Intent intent = new Intent(
										FillPlatePhotoActivity.this,
										AppsViewPagerActivity.class);
								startActivity(intent);
								finish();
							}
						} else if (result.equals("0")) {
							WaitProgress.dismiss();
							SyvotraHelp.alert(FillPlatePhotoActivity.this,
									"身份证照片上传失败");
						}
					}

				});
	}

	/**
	 * Deletes the files named by image 1 and image 2 in FillPlate, if set and present. The names
	 * stay in FillPlate, and FillPlate must not be null here.
	 */
	private void deletePhoto() {
		// 删除图片
		if (GlobalParam.FillPlate.getImage1() != null) {
			String image1Path = Environment.getExternalStorageDirectory()
					.toString()
					+ "/syvotra/fill/"
					+ GlobalParam.FillPlate.getImage1();
			File file = new File(image1Path);
			if (file.exists()) {
				file.delete();
			}
		}

		if (GlobalParam.FillPlate.getImage2() != null) {
			String image2Path = Environment.getExternalStorageDirectory()
					.toString()
					+ "/syvotra/fill/"
					+ GlobalParam.FillPlate.getImage2();
			File file2 = new File(image2Path);
			if (file2.exists()) {
				file2.delete();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as the left button, and also dismisses any progress dialog first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (WaitProgress != null) {
				WaitProgress.dismiss();
			}
			deletePhoto();
			Intent intent = new Intent(this, FillPlateVehLicActivity.class);
			intent.putExtra("fillType", 3);
			startActivity(intent);
			finish();
		}
		// Returning false for every key lets the system handle it as well.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The camera is stopped and released only here, when the activity is destroyed.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onDestroy();
	}
}
