/*
 * Lets a user file a report with a text description, the current location and any number of camera
 * photos, then opens the list that fits the report's category. A location client fills in mAddress
 * and mGps, and send() will not run without an address. Each photo's name and path go into two
 * parallel lists, and mPendingPhoto survives recreation of the activity through the saved state.
 * Sending disables the button and then uploads the photos one at a time, each upload starting from
 * the previous one's success callback. After the last photo it posts the complaint. Any failure
 * shows a message and enables the button again.
 */
package org.syvotra.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.syvotra.IllegalParkingQueryActivity;
import org.syvotra.R;
import org.syvotra.utils.HttpUrl;
import org.syvotra.utils.JSONUtils;
import org.syvotra.utils.SyvotraHelp;

/**
 * 随手拍举报：拍照、定位、文字说明，发送后进入该类别的“我的举报”列表
 * 类别iconType：2 设施报障，3 一键报堵，4 违法停车（违法停车回到违法停车页）
 * 照片先逐张经update_pictrue上传，再以InsertT_Complaint提交举报（PicList为照片名以#相连）
 */
public class CopyOfActivityPhotograph extends Activity {
	/**
	 * Request code that onActivityResult checks to recognise a camera result.
	 */
	private static final int TAKE_PHOTO = 1;

	private String titleName;
	private String iconType;
	private TextView txt_locations;
	private EditText ContentEdit;
	private LinearLayout PhotoLayout;
	private Button SendBtn;
	private LocationClient mLocationClient;
	/**
	 * Null means no usable fix yet; send() refuses to submit while it is null, and the relocate
	 * button sets it back to null.
	 */
	private String mAddress;
	/**
	 * Built from longitude, then latitude, using the pattern "({0},{1})"; sent as the GPS field of
	 * the complaint.
	 */
	private String mGps;
	/** 已拍照片的名称和文件路径，按拍摄顺序 */
	private final ArrayList<String> mPhotoNames = new ArrayList<String>();
	/**
	 * Parallel to mPhotoNames: the same index refers to the same photo, and upload() reads the
	 * file by path while sending its name.
	 */
	private final ArrayList<String> mPhotoPaths = new ArrayList<String>();
	/**
	 * The file the camera is told to write. It is null when no capture is pending and is set back
	 * to null once the photo is accepted.
	 */
	private File mPendingPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else, so a camera result that arrives after the activity was
		// rebuilt still finds its target file.
		mPendingPhoto = savedInstanceState == null ? null : (File) savedInstanceState.getSerializable("pendingPhoto");
		setContentView(R.layout.activity_scene_photo);
		titleName = getIntent().getStringExtra("titleName");
		iconType = getIntent().getStringExtra("iconType");
		((TextView) findViewById(R.id.title)).setText(titleName);
		txt_locations = (TextView) findViewById(R.id.txt_locations);
		ContentEdit = (EditText) findViewById(R.id.enter_text_report_fault);
		PhotoLayout = (LinearLayout) findViewById(R.id.photo_preview_layout);
		SendBtn = (Button) findViewById(R.id.send_fault_report);
		SendBtn.setOnClickListener(BtnClickListener);
		((ImageButton) findViewById(R.id.left_button)).setOnClickListener(BtnClickListener);
		((Button) findViewById(R.id.btn_Location)).setOnClickListener(BtnClickListener);
		((Button) findViewById(R.id.btn_img_camera)).setOnClickListener(BtnClickListener);

		// The listener needs an address on each fix, so the client is asked to include one.
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A fix without an address string is ignored, so mAddress keeps its earlier value
				// (or stays null) and send() keeps waiting.
				if (location == null || location.getAddrStr() == null)
					return;
				mAddress = location.getAddrStr();
				mGps = SyvotraHelp.Format("({0},{1})", location.getLongitude(), location.getLatitude());
				txt_locations.setText(mAddress);
			}

			@Override
			public void onReceivePoi(BDLocation location) {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The location client runs only between onStart and onStop, that is, while the page is
		// visible.
		mLocationClient.start();
	}

	@Override
	protected void onStop() {
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * One listener serves all four buttons and dispatches on the view id.
	 */
	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				goBack();
				break;
			case R.id.btn_Location:			//重新定位
				// Clearing the address blocks send() until the requested fix arrives.
				mAddress = null;
				txt_locations.setText("获取位置中...");
				mLocationClient.requestLocation();
				break;
			case R.id.btn_img_camera:
				takePhoto();
				break;
			case R.id.send_fault_report:
				send();
				break;
			}
		}
	};

	private String getUserID() {
		// Falls back to "0" when no user id is stored; the value is used both in photo file names
		// and in the complaint body.
		return getSharedPreferences("user_info", MODE_PRIVATE).getString("userID", "0");
	}

	/** 相机把照片写到 syvotra/report/<用户>_<时间>.jpg */
	private void takePhoto() {
		File dir = new File(Environment.getExternalStorageDirectory(), "syvotra/report");
		// Creates the report folder if needed before the file inside it is named.
		dir.mkdirs();
		// For example, user "12" gives a name like "12_<current millis>.jpg", so names differ
		// between shots.
		mPendingPhoto = new File(dir, getUserID() + "_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPendingPhoto));
		startActivityForResult(intent, TAKE_PHOTO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机打开时本页可能被重建，待收的照片文件随状态留下
		outState.putSerializable("pendingPhoto", mPendingPhoto);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, cancelled captures, and the case where the camera did not write
		// the file.
		if (requestCode != TAKE_PHOTO || resultCode != RESULT_OK || mPendingPhoto == null
				|| !mPendingPhoto.exists())
			return;
		// Both lists grow together so their indexes stay aligned for upload().
		mPhotoNames.add(mPendingPhoto.getName());
		mPhotoPaths.add(mPendingPhoto.getPath());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at a quarter of the width and height (1/16 of the pixels); this is only used for
		// the small preview.
		options.inSampleSize = 4;
		Bitmap bitmap = BitmapFactory.decodeFile(mPendingPhoto.getPath(), options);
		ImageView preview = new ImageView(this);
		// 80 dp converted to pixels; with a density of 2.0 each preview is a 160×160 px square.
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		preview.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		preview.setImageBitmap(bitmap);
		PhotoLayout.addView(preview);
		// Cleared so that a later result cannot add the same photo a second time.
		mPendingPhoto = null;
	}

	private void send() {
		String content = ContentEdit.getText().toString().trim();
		// Trimming rejects content that is only whitespace.
		if (content.length() == 0) {
			SyvotraHelp.alert(this, "请输入举报内容");
		} else if (mAddress == null) {
			SyvotraHelp.alert(this, "正在定位，请稍后");
		} else {
			// The button stays disabled until failed() turns it back on or the page finishes,
			// which stops a second submit while one is in flight.
			SendBtn.setEnabled(false);
			// Starts the upload chain at photo 0; when there are no photos, upload() goes straight
			// to insert().
			upload(0, content);
		}
	}

	/**
	 * The photo lists are kept, so a retry uploads every photo again, starting from index 0.
	 */
	private void failed(String message) {
		SyvotraHelp.alert(this, message);
		SendBtn.setEnabled(true);
	}

	/**
	 * Wraps a JSON object as a UTF-8 request body with a JSON content type; both server calls use
	 * it.
	 */
	private RequestParams json(JSONObject body) throws Exception {
		RequestParams params = new RequestParams();
		params.setContentType("application/json");
		params.setBodyEntity(new StringEntity(body.toString(), "UTF-8"));
		return params;
	}

	/** 逐张上传照片，传完后提交举报 */
	private void upload(final int index, final String content) {
		// Base case of the chain. With two photos the calls run upload(0), then upload(1) on
		// success, then upload(2), which calls insert().
		if (index == mPhotoNames.size()) {
			insert(content);
			return;
		}
		RequestParams params;
		try {
			JSONObject p = new JSONObject();
			p.put("name", mPhotoNames.get(index));
			// Each photo is read completely into memory and Base64-encoded without line breaks.
			p.put("content", Base64.encodeToString(read(mPhotoPaths.get(index)), Base64.NO_WRAP));
			p.put("type", ".jpg");
			params = json(p);
		} catch (Exception e) {
			failed("照片读取失败");
			return;
		}
		// The request is asynchronous and the next step starts only in onSuccess, so uploads run
		// one after another and any failure ends the chain before insert().
		new HttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.PATH + "/update_pictrue", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						failed("图片上传失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						upload(index + 1, content);
					}
				});
	}

	private static byte[] read(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[8192];
			// Copies until read returns -1 at end of file.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private void insert(String content) {
		RequestParams params;
		try {
			JSONObject p = new JSONObject();
			p.put("UserID", getUserID());
			p.put("IconType", iconType);
			p.put("ComplaintContent", content);
			p.put("Addres", mAddress);
			p.put("GPS", mGps);
			// Names are joined with '#', for example "a.jpg#b.jpg"; with no photos this is an
			// empty string.
			p.put("PicList", TextUtils.join("#", mPhotoNames));
			params = json(p);
		} catch (Exception e) {
			failed("提交失败");
			return;
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrl.PATH + "/InsertT_Complaint", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						failed("网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// An empty value from JSONUtils.getValue on the response counts as a
						// rejected submission.
						if (JSONUtils.getValue(arg0.result).length() == 0) {
							failed("提交失败");
							return;
						}
						SyvotraHelp.alert(CopyOfActivityPhotograph.this, "提交成功");
						//违法停车回到违法停车页（那里查询列表），其他类别进入我的举报列表
						Intent intent = new Intent(CopyOfActivityPhotograph.this, "4".equals(iconType)
								? IllegalParkingQueryActivity.class : SelActivityPhotograph.class);
						intent.putExtra("titleName", titleName);
						intent.putExtra("iconType", iconType);
						startActivity(intent);
						finish();
					}
				});
	}

	private void goBack() {
		// Back goes to the illegal-parking page for category "4" and to the apps pager otherwise;
		// finish() removes this page from the stack.
		startActivity(new Intent(this, "4".equals(iconType) ? IllegalParkingQueryActivity.class
				: AppsViewPagerActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the hardware back key to the same destination as the title-bar button; returning
		// true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
