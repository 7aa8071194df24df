/*
 * Runs a three-step camera capture for a vehicle-licence reissue request: ID card front, ID card
 * back, then a vehicle photo with the plate visible. Each shot is written as a timestamp-named
 * JPEG under the external storage "syvotra/fill" folder and shown rotated in place of the live
 * preview. Its file name goes into the shared GlobalParam.FillPlate record when the user advances.
 * After the third step, the record's form fields are posted as JSON, and the returned application
 * id is sent with each of the three Base64-encoded photos in separate requests. PhotoId,
 * SaveImageName, Rephoto and CurrentTime carry the step state between the button handler and the
 * picture callback.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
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

/*
 * 行驶证补办拍照类
 * 依次拍摄身份证正面、反面和车辆照片，提交时上传到服务器
 */
public class FillVehLicPhotoActivity extends Activity {
	private static final String TAG = FillVehLicPhotoActivity.class.getCanonicalName();
	/**
	 * Taken from the "value" field of the form-submission response; "0" stops the flow, any other
	 * value is sent as Xh with every photo.
	 */
	private String ApplId = null;// 当前申请Id
	/**
	 * Step index: 0 front, 1 back, 2 vehicle; it only moves forward when the current step already
	 * has a saved photo.
	 */
	private int PhotoId = 0;// 照片ID
	private TextView TitleTextView = null;// title
	private ImageButton HomeBackBtn = null;// 返回按钮
	private Button NextStepBtn = null;// 跳过按钮，下一步
	private Button PhotoBtn = null;// 拍照按钮
	/**
	 * True while a captured photo is on screen, so the next tap on the photo button restores the
	 * preview instead of shooting.
	 */
	private boolean Rephoto = false;// 是否是重拍
	private ProgressDialog WaitProgress = null;
	/**
	 * Counts photo uploads whose response value is "1"; reaching 3 finishes the request.
	 */
	private int PhotoCount = 0;

	private static CameraPreview mPreview;// 预览类
	private Camera mCamera;// 声明相机类
	private RelativeLayout PreviewLayout;// 预览view

	private final String ServerIP = "http://203.0.113.10:9000/CarRun.svc/UpPicBySyvotra";

	/**
	 * Name of the photo saved for the current step; null until the picture callback writes a file,
	 * and cleared when the step advances, which is what the next button checks.
	 */
	private String SaveImageName = null;// 存储文件名，根据时间。

	/**
	 * Millisecond timestamp used as the file name; renewed per step, so a retake within one step
	 * overwrites the same file.
	 */
	private long CurrentTime = 0;// 当前时间

	/*
	 * 按钮点击事件
	 */
	private View.OnClickListener BtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.left_button:
				deletePhoto();
				Intent backIntent = new Intent(FillVehLicPhotoActivity.this, FillPlateVehLicActivity.class);
				backIntent.putExtra("fillType", 2);
				startActivity(backIntent);
				finish();
				break;
			case R.id.take_photo_btn://拍照
				// Retake: swap the shown photo back for the live preview and restart it; the old
				// file stays until the next shot overwrites it.
				if (Rephoto) {
					Rephoto = false;
					PreviewLayout.removeAllViews();
					PreviewLayout.addView(mPreview);
					mCamera.startPreview();
					PhotoBtn.setText("拍照");
				} else if (mCamera != null)
					mCamera.autoFocus(new Camera.AutoFocusCallback() {
						public void onAutoFocus(boolean success, Camera camera) {
							mCamera.takePicture(null, null, mPicture);
						}
					});
				break;
			case R.id.next_photo_btn:
				Rephoto = false;
				// 下一次拍照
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

						// A fresh timestamp gives the next step's photo its own file name.
						CurrentTime = System.currentTimeMillis();
					} else
						SyvotraHelp.alert(FillVehLicPhotoActivity.this, "请对身份证正面拍照");
				} else if (PhotoId == 1) {
					if (SaveImageName != null) {
						PhotoId++;
						GlobalParam.FillPlate.setImage2(SaveImageName);
						SaveImageName = null;

						PreviewLayout.removeAllViews();
						PreviewLayout.addView(mPreview);
						mCamera.startPreview();
						PhotoBtn.setText("拍照");
						TitleTextView.setText("车辆照(照片可见车牌)");
						// The last step relabels the next button, which now submits instead of
						// advancing.
						NextStepBtn.setText("完成");

						CurrentTime = System.currentTimeMillis();
					} else
						SyvotraHelp.alert(FillVehLicPhotoActivity.this, "请对身份证反面拍照");
				} else if (PhotoId == 2) {
					// PhotoId stays at 2 here, so every later tap on this button takes the submit
					// path again.
					if (SaveImageName != null) {
						GlobalParam.FillPlate.setImage3(SaveImageName);
						
						httpPostMethodToSubmitApplication();// 发送数据包进行数据传输
					}else
						SyvotraHelp.alert(FillVehLicPhotoActivity.this, "请对车辆拍照");
				}
				break;
			default:
				break;
			}
		}
	};

	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			File pictureFile;

			// Same folder that httpPostToSendPic and deletePhoto rebuild from the file name alone.
			String syvotraDir = Environment.getExternalStorageDirectory().toString() + "/syvotra/fill/";

			File f = new File(syvotraDir);
			// If the folder cannot be created the shot is dropped silently; SaveImageName stays
			// null and the next button keeps asking for a photo.
			if (!f.exists() && !f.mkdirs())
				return;

			// For example, CurrentTime 1234 gives ".../syvotra/fill/1234.jpg".
			String filepath = syvotraDir + CurrentTime + ".jpg";
			pictureFile = new File(filepath);

			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				fos.write(data);
				fos.close();

				// Set only after the bytes are written, so a failed write leaves the step without
				// a photo.
				SaveImageName = CurrentTime + ".jpg";

				PreviewLayout.removeAllViews();
				final ImageView photo = new ImageView(FillVehLicPhotoActivity.this);
				ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				photo.setLayoutParams(vlp);
				Bitmap bitmap = getLoacalBitmap(filepath);
				// Rotation applies to the displayed bitmap only; the file on disk keeps the
				// camera's orientation.
				Bitmap newbitmap = rotaingImageView(90, bitmap);

				photo.setImageBitmap(newbitmap);// 加载显示照片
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

		// The camera is opened once here and released in onDestroy.
		loadCameraPreview();// 加载拍照预览框
	}

	/*
	 * 加载拍照预览框
	 */
	private void loadCameraPreview() {
		// Create an instance of Camera
		mCamera = CameraPreview.getCameraInstance();

		// Create our Preview view and set it as the content of our activity.
		mPreview = new CameraPreview(this, mCamera);

		PreviewLayout.addView(mPreview);
		// Timestamp for the first step's photo.
		CurrentTime = System.currentTimeMillis();
	}

	/*
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// Returns null when the file cannot be opened or read.
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// A 90-degree turn swaps the sides: a 640x480 bitmap becomes 480x640.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/*
	 * 发送POST数据包到后台服务器。
	 */
	private void httpPostMethodToSubmitApplication() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject p = new JSONObject();

		try {

			// Without the shared record there are no fields or photo names to send.
			if (GlobalParam.FillPlate == null) {
				Toast.makeText(this, "请确认信息是否正确且完整", Toast.LENGTH_LONG).show();
				return;
			}
			p.put("Bz", GlobalParam.FillPlate.getRemark());
			p.put("Clsbdh", GlobalParam.FillPlate.getPlateId());
			p.put("Hphm", GlobalParam.FillPlate.getPlateNum());
			p.put("Hpzl", GlobalParam.FillPlate.getPlateType());
			p.put("Lxdh", GlobalParam.FillPlate.getApplTel());
			p.put("Sqr", GlobalParam.FillPlate.getApplName());
			p.put("Xxdz", GlobalParam.FillPlate.getDetailAddr());
			p.put("Yzbm", GlobalParam.FillPlate.getZipCode());

			// Only the form fields go in this request; the photos follow once an application id
			// comes back.
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(p.toString(), "UTF-8"));

			// Shown before sending and dismissed by the failure paths here or in the photo
			// uploads, or after the third successful upload.
			WaitProgress = new ProgressDialog(this);
			WaitProgress.setTitle("行驶证补办");
			WaitProgress.setMessage("行驶证补办申请材料上传中，请稍候……");
			WaitProgress.show();
			
			// 开始上传申请表格
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9000/CarRun.svc/Insertplateveh", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							WaitProgress.dismiss();
							SyvotraHelp.alert(FillVehLicPhotoActivity.this, "网络异常");
							Log.d("syvotra", String.valueOf(error.getMessage()));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							ApplId = JSONUtils.GetValueByColum(responseInfo.result, "value");
							// A value of "0" means the server found no matching licence record;
							// the photos are not sent.
							if (ApplId.equals("0")) {
								WaitProgress.dismiss();
								Toast.makeText(FillVehLicPhotoActivity.this, "无当前行驶证相关信息\n请确认信息是否填写正确",
										Toast.LENGTH_LONG).show();
							}else{
								//发送图片
								PhotoCount = 0;
								httpPostToSendPic("01",GlobalParam.FillPlate.getImage1());
								httpPostToSendPic("02",GlobalParam.FillPlate.getImage2());
								httpPostToSendPic("03",GlobalParam.FillPlate.getImage3());
							}
						}
					});

		} catch (UnsupportedEncodingException ex) {
			WaitProgress.dismiss();
			ex.printStackTrace();
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (JSONException e1) {
			WaitProgress.dismiss();
			e1.printStackTrace();
		}

	}
	
	/*
	 * 服务器提交图片，根据photo_type
	 */
	private void httpPostToSendPic(final String photo_type,final String pic_name){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Rebuilds the path that the picture callback wrote, from the bare file name stored in
		// FillPlate.
		String pic_path = Environment.getExternalStorageDirectory().toString() + "/syvotra/fill/" + pic_name;
		File file = new File(pic_path);
		// When the file is missing no body is set, yet the request below is still sent.
		if (file.exists()) {
			// The whole file is read into one array sized by its length, cast to int.
			int fileLength = (int) file.length();// 得到图片的长度
			byte[] content = new byte[fileLength];// 以图片的长度建立字符数组

			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				fis.read(content, 0, fileLength);
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The bytes go as a Base64 string inside the JSON body.
			String imageStream = new String(Base64.encodeBase64(content));// 获取的流

			JSONObject jo1 = new JSONObject();
			try {

				Log.d(TAG, "Current Applicant ID is: " + ApplId);
				jo1.put("Bz", "掌上交警一点通");
				jo1.put("File", pic_name);// 时间戳生成的图片名
				jo1.put("PicBase64Content", imageStream);// 将 byte
																// 转换为base64字符串。

				jo1.put("PicName", pic_name);
				// Photo category: "01" front, "02" back, "03" vehicle, as passed by
				// httpPostMethodToSubmitApplication.
				jo1.put("Tplb", photo_type);
				jo1.put("Xh", ApplId);// 流水号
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
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9000/CarRun.svc/UpPicBySyvotra", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						WaitProgress.dismiss();
						SyvotraHelp.alert(FillVehLicPhotoActivity.this, "图片" + pic_name + "上传失败");
						Log.d("syvotra", String.valueOf(error.getMessage()));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = JSONUtils.GetValueByColum(responseInfo.result, "value");
						// Only "1" counts toward completion; "0" shows an error; any other value
						// changes neither the counter nor the dialog.
						if (result.equals("1")) {
							Log.d(TAG, "Upload image successfully, operate result is " + responseInfo.result);
							PhotoCount++;
							// The third success deletes the local photos and opens the apps
							// screen.
							if (PhotoCount==3) {
								WaitProgress.dismiss();
								SyvotraHelp.alert(FillVehLicPhotoActivity.this, "行驶证补办申请材料上传成功");
								deletePhoto();
								
								Intent intent = new Intent(FillVehLicPhotoActivity.this,AppsViewPagerActivity.class);
								startActivity(intent);
								finish();
							}
						} else if (result.equals("0")) {
							WaitProgress.dismiss();
							SyvotraHelp.alert(FillVehLicPhotoActivity.this, "身份证照片上传失败");
						}
					}
				});
		
	}
	
	/*
	 * 删除照片
	 */
	private void deletePhoto() {
		// Deletes the up-to-three files whose names FillPlate holds; the exists checks skip files
		// that are not there.
		String pic_path1 = Environment.getExternalStorageDirectory().toString() + "/syvotra/fill/" + GlobalParam.FillPlate.getImage1();
		File pic1 = new File(pic_path1);
		if (pic1.exists()) {
			pic1.delete();
		}
		String pic_path2 = Environment.getExternalStorageDirectory().toString() + "/syvotra/fill/" + GlobalParam.FillPlate.getImage2();
		File pic2 = new File(pic_path2);
		if (pic2.exists()) {
			pic2.delete();
		}
		String pic_path3 = Environment.getExternalStorageDirectory().toString() + "/syvotra/fill/" + GlobalParam.FillPlate.getImage3();
		File pic3 = new File(pic_path3);
		if (pic3.exists()) {
			pic3.delete();
		}
	}

	/**
	 * 返回键：删除已拍照片并返回填写页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses any upload dialog, deletes the photos and reopens the form page with
		// fillType 2, like the title-bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (WaitProgress != null) {
				WaitProgress.dismiss();
			}
			deletePhoto();
			Intent intent = new Intent(this, FillPlateVehLicActivity.class);
			intent.putExtra("fillType", 2);
			startActivity(intent);
			finish();
		}
		// False for every key, including back after it is handled here.
		return false;
	}

	// 释放相机
	@Override
	protected void onDestroy() {
		// Stops the preview and releases the camera; the null assignment keeps the released object
		// from being used again.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onDestroy();

	}
}
