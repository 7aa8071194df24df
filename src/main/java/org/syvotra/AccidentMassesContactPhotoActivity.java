/*
 * Takes the vehicle contact-position photo. The system camera writes a full-size image into the
 * accident's "all" folder. onActivityResult decodes that image at reduced size, rotates it, saves
 * the copy into the "3" folder and shows it as a preview. The next button broadcasts the copy's
 * name and path to ImageUploadService and moves on to the group photo step. Every path is built
 * from GlobalParam.TraffId, which the first step sets. FilePath is saved in the instance state and
 * read back in onCreate, because this screen can be recreated while the camera is open.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.io.FileOutputStream;

import org.syvotra.enity.GlobalParam;
import org.syvotra.service.ImageUploadService;

/**
 * 群众处理事故的第一张照片：车辆接触位置关系照（局部照3-3），之后进入人车合影照
 * 群众流程中只有这里启动图片上传服务
 */
public class AccidentMassesContactPhotoActivity extends Activity {
	private final String TAG = AccidentMassesContactPhotoActivity.class.getCanonicalName();
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	private Button NextStepBtn = null;
	private Button PhotoBtn = null;
	private RelativeLayout PhotoLayout = null;
	/**
	 * Full-size file the camera writes to; set each time the photo button is pressed.
	 */
	private String FilePath = null;
	/**
	 * Name of the reduced copy; it and ImagePath stay null until a capture is saved.
	 */
	private String ImageName = null;
	private String ImagePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else so a camera result that arrives after recreation still
		// finds its file.
		FilePath = savedInstanceState == null ? null : savedInstanceState.getString("FilePath");
		setContentView(R.layout.activity_accident_masses_contact_photo);

		Title = (TextView) findViewById(R.id.title);
		Title.setText("车辆接触位置关系照");
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		NextStepBtn = (Button) findViewById(R.id.next_step_btn);
		NextStepBtn.setOnClickListener(BtnClickListener);
		PhotoLayout = (RelativeLayout) findViewById(R.id.photo_preview_layout);
		PhotoBtn = (Button) findViewById(R.id.photo_btn);
		PhotoBtn.setOnClickListener(BtnClickListener);

		// Started every time this screen is created; the service then receives the upload
		// broadcast sent from the next button.
		startService(new Intent(this, ImageUploadService.class));
	}

	/** 相机把原图写到 syvotra/<事故编号>/all/<事故编号>_3_3_1.jpg */
	private String getPhoto() {
		// mkdirs returns false when the folder already exists; the result is not checked.
		File dir = new File(Environment.getExternalStorageDirectory(), "syvotra/" + GlobalParam.TraffId + "/all");
		dir.mkdirs();
		File file = new File(dir, GlobalParam.TraffId + "_3_3_1.jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// Request code 17 is the only one onActivityResult accepts.
		startActivityForResult(intent, 17);
		// The path is returned at once; the file itself exists only after the camera reports
		// RESULT_OK.
		return file.getPath();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen, so the file it writes to is kept for the new one.
		outState.putString("FilePath", FilePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Another request code, a cancelled camera or a null accident id leaves the earlier photo,
		// names and preview unchanged.
		if (requestCode != 17 || resultCode != RESULT_OK || GlobalParam.TraffId == null)
			return;
		try {
			// The label switches to retake as soon as a result arrives, even if saving below
			// fails.
			PhotoBtn.setText("重拍");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, so for example 3264x2448 becomes
			// 816x612; that reduced size is what gets uploaded.
			options.inSampleSize = 4;
			// The angle is read from the full-size file, and the decoded bitmap is rotated by it
			// with the AccidentRemotePhotoActivity helpers.
			Bitmap bitmap = AccidentRemotePhotoActivity.rotaingImageView(
					AccidentRemotePhotoActivity.readPictureDegree(FilePath),
					BitmapFactory.decodeFile(FilePath, options));

			// 缩小后的照片存到 syvotra/<事故编号>/3，与原图同名，上传的是这一份
			File dir = new File(Environment.getExternalStorageDirectory(), "syvotra/" + GlobalParam.TraffId + "/3");
			dir.mkdirs();
			// Uses the camera file's name, so the two copies differ only by folder.
			ImageName = GlobalParam.TraffId + "_3_3_1.jpg";
			ImagePath = new File(dir, ImageName).getPath();
			try (FileOutputStream out = new FileOutputStream(ImagePath)) {
				// Quality 100 adds no further JPEG loss; the size reduction comes only from the
				// sampling above.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}

			// The old preview is removed first so a retake replaces it instead of stacking.
			PhotoLayout.removeAllViews();
			ImageView preview = new ImageView(this);
			preview.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			preview.setImageBitmap(bitmap);
			PhotoLayout.addView(preview);
		} catch (Exception e) {
			// A failure before the names are assigned, such as an unreadable file, leaves
			// ImageName and ImagePath from any earlier capture.
			Log.v(TAG, String.valueOf(e));
			Toast.makeText(this, "照片保存失败，请重拍", Toast.LENGTH_SHORT).show();
		}
	}

	private void goBack() {
		// Restarts the first step; with a record in progress it shows the locked time and address.
		startActivity(new Intent(this, AccidentHandleFirstActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				goBack();
				break;
			case R.id.photo_btn:
				// Kept in a field because the camera result arrives later in a separate callback.
				FilePath = getPhoto();
				break;
			case R.id.next_step_btn:
				// 上传照片（局部照：3，车辆接触位置关系照：3），没拍照时名称为空，服务不上传
				Intent photo_intent = new Intent("org.syvotra.service.uploadImage");
				// setPackage limits delivery of the broadcast to receivers in this app's package.
				photo_intent.setPackage(getPackageName());
				photo_intent.putExtra("imageName", ImageName);
				photo_intent.putExtra("imagePath", ImagePath);
				photo_intent.putExtra("photoType", "3");
				photo_intent.putExtra("attachType", "3");
				sendBroadcast(photo_intent);

				// The group photo screen opens whether or not a photo was taken or uploaded.
				Intent intent = new Intent(AccidentMassesContactPhotoActivity.this, AccidentMassesGroupPhotoActivity.class);
				intent.putExtra("groupPhotoStep", 1);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
}
