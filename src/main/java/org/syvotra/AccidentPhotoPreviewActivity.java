/*
 * Shows every photo in GlobalParam.AccPhotosList as a labelled grid tile loaded from the server,
 * and opens a tapped tile full screen in a dialog. From here the user can return to the
 * result-submit screen or go to the fill-in photo screen. The user can also finish, which sends a
 * GET setting the accident's state to "6"; once a reply arrives, the shared accident data is
 * cleared and the app home opens. The grid, the dialog and the reset all work on the same global
 * list.
 */
package org.syvotra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.syvotra.cache.ImageLoader;
import org.syvotra.cls.AccPhotoClass;
import org.syvotra.enity.GlobalParam;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.SquareCenterImageView;

public class AccidentPhotoPreviewActivity extends Activity {
	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	private Button CompleteBtn = null;
	private Button FillPhotoBtn = null;
	private ImageLoader mImageLoader = null;
	private GridView PhotoGridView = null;
	private AccPhotoAdapter mAccPhotoAdapter = null;
	private Dialog ImageShowDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_photo_preview_list);

		Title = (TextView) findViewById(R.id.title);
		Title.setText("图片预览");

		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		
		// 查勘完成
		CompleteBtn = (Button)findViewById(R.id.query_complete_btn);
		CompleteBtn.setOnClickListener(BtnClickListener);
		
		// 继续补拍照
		FillPhotoBtn = (Button)findViewById(R.id.fill_photo_btn);
		FillPhotoBtn.setOnClickListener(BtnClickListener);

		// Built with the screen width and shared by the grid tiles and the full-screen dialog;
		// onDestroy clears its cache.
		mImageLoader = new ImageLoader(this, getWindowManager()
				.getDefaultDisplay().getWidth());
		PhotoGridView = (GridView) findViewById(R.id.image_preview_gridview);
		// The adapter keeps the global list itself, not a copy of its contents.
		mAccPhotoAdapter = new AccPhotoAdapter(this, GlobalParam.AccPhotosList);
		PhotoGridView.setAdapter(mAccPhotoAdapter);
		PhotoGridView.setOnItemClickListener(ItemClickListener);
	}

	private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			showImageDialog(position);
		}
	};

	/**
	 * A new dialog is built on every tap, and the field keeps only the latest. pos indexes
	 * GlobalParam.AccPhotosList directly, the same list the grid shows.
	 */
	private void showImageDialog(int pos) {
		ImageShowDialog = new Dialog(this, R.style.TransparentDialog);
		ImageShowDialog.setContentView(R.layout.image_full_screen);
		ImageView image_show = (ImageView) ImageShowDialog
				.findViewById(R.id.image_show);
		ImageShowDialog.show();

		// Stored photo URLs are relative, so each is appended to the fixed server base.
		mImageLoader.DisplayImage("http://203.0.113.10:12345/"
				+ GlobalParam.AccPhotosList.get(pos).getPhotoUrl(), image_show);
	}

	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				Intent intent = new Intent(AccidentPhotoPreviewActivity.this,
						AccidentResultSubmitActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.fill_photo_btn:
				intent = new Intent(AccidentPhotoPreviewActivity.this,
						AccidentFillPhotoActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.query_complete_btn:
				// The screen stays open while the request runs; only onSuccess leaves it.
				httpGetToSubmitAccHandleResult("6");
				break;
			}
		}
	};

	// 图片浏览适配器
	public class AccPhotoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<AccPhotoClass> photoList;

		public AccPhotoAdapter(Context context,
				ArrayList<AccPhotoClass> list) {
			this.photoList = list;
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the photo object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are inflated only when the grid has no view to reuse. A reused view keeps its
			// earlier label whenever the chain below sets no text.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.acc_photo_gridview_item,
						null);
			}
			TextView text = (TextView)convertView.findViewById(R.id.acc_item_text);
			SquareCenterImageView image = (SquareCenterImageView) convertView
					.findViewById(R.id.acc_item_image);
			
						
			// Type picks the photo group, and for types 3 to 5 subtype picks the kind. Type 5 uses
			// the same three titles, in the same order, as the steps of
			// AccidentOtherPhotosActivity. For example, type 5, subtype 2 and index 3 label the
			// tile with 人员信息照-3.
			String type = photoList.get(position).getPhotoType().toString();
			String subtype = photoList.get(position).getSubType().toString();
			String num = photoList.get(position).getPhotoIdx().toString();
			
			if(type.equals("1")){
				text.setText("远景照-"+num);
			}else if(type.equals("2")){
				text.setText("近景照-"+num);
			}else if(type.equals("3")){
				if(subtype.equals("1")){
					text.setText("局部照\n事故车辆照-"+num);
				}
				else if(subtype.equals("2")){
					text.setText("局部照\n人车合影照-"+num);
				}
				else if(subtype.equals("3")){
					text.setText("局部照\n车辆接触位置关系照-"+num);
				}
			}else if(type.equals("4")){
				if(subtype.equals("1")){
					text.setText("痕迹照\n车辆接触部位照-"+num);
				}
				else if(subtype.equals("2")){
					text.setText("痕迹照\n地面痕迹及散落物照-"+num);
				}
				else if(subtype.equals("3")){
					text.setText("痕迹照\n人体轻微伤痕照-"+num);
				}
			}else if(type.equals("5")){
				if(subtype.equals("1")){
					text.setText("其他照相\n事故地点照-"+num);
				}
				else if(subtype.equals("2")){
					text.setText("其他照相\n人员信息照-"+num);
				}
				else if(subtype.equals("3")){
					text.setText("其他照相\n车辆信息照-"+num);
				}
			}else if(type.equals("6")){
				text.setText("补拍照-"+num);
			}
			
			mImageLoader.DisplayImage("http://203.0.113.10:12345/"
					+ photoList.get(position).getPhotoUrl(), image);
			return convertView;
		}
	}

	private void httpGetToSubmitAccHandleResult(String status){
		HttpUtils http = new HttpUtils();
		// Status goes in the path after the accident id; for TraffId A1 and status "6", the path
		// ends in /A1/6.
		String url = "http://203.0.113.10:9000/CarRun.svc/UpdateTrafficState/"
				+ GlobalParam.TraffId + "/"
				+ status;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException e, String msg) {
				// On network failure the data is kept and the screen stays, so complete can be
				// pressed again.
				Toast.makeText(AccidentPhotoPreviewActivity.this,
						"网络异常", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only a body of exactly "true" counts as accepted. Any other body shows a failure
				// toast but still resets the data and goes home.
				if (responseInfo.result.equals("true")) {
					Toast.makeText(AccidentPhotoPreviewActivity.this,
							"提交成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AccidentPhotoPreviewActivity.this,
							"事故处理状态提交失败！", Toast.LENGTH_SHORT).show();
				}
				// 重置数据
				resetAccHandle();
				
				// 返回首页
				Intent intent = new Intent(AccidentPhotoPreviewActivity.this, AppsViewPagerActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	private void resetAccHandle(){
		// Clears the shared accident state so the next accident starts empty. The lists are
		// cleared in place, which also empties the list this screen's adapter holds.
		GlobalParam.TraffId = null;
		GlobalParam.AccTime = null;
		GlobalParam.AccAddress = null;
		GlobalParam.AccVehicleList.clear();
		GlobalParam.AccPhotosList.clear();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Goes to the result-submit screen, the same target as the title-bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(AccidentPhotoPreviewActivity.this, AccidentResultSubmitActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Drops the loader's cache when the screen goes away; the loader is always created in
	        // onCreate, so it is set here.
	        mImageLoader.clearCache();
	    }
}
