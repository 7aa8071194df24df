/*
 * Shows the accident photos held in GlobalParam.AccPhotosList as a grid with captions, and opens a
 * full-screen dialog with the tapped photo. onCreate wires up the title, the two buttons and the
 * grid. The grid adapter and the dialog both load images through one ImageLoader, which is sized
 * to the display width and has its cache cleared in onDestroy. The grid position is used as the
 * index into the shared list, so that list must not change while this screen is open. Back, by
 * button or key, returns to AccidentHandlingShowActivity, and the complete button resets the
 * accident-handling state and opens AppsViewPagerActivity.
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

import java.util.ArrayList;

import org.syvotra.cache.ImageLoader;
import org.syvotra.cls.AccPhotoClass;
import org.syvotra.enity.GlobalParam;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.SquareCenterImageView;

public class AccidentHandlePhotoPreviewActivity extends Activity {
	
	private ImageButton HomeBackBtn;  
	private TextView Title;  
	private Button CompleteBtn;
	
	/**
	 * Shared by the adapter's getView and showImageDialog, so it must be created before the
	 * adapter is attached.
	 */
	private ImageLoader mImageLoader;
	
	private GridView PhotoGridView = null;
	private AccPhotoAdapter mAccPhotoAdapter = null;
	
	//查看大图
	private Dialog ImageShowDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_photo_preview);
		
		//标题
		Title = (TextView)findViewById(R.id.title);
		Title.setText("事故图片预览");
	
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		
		CompleteBtn = (Button)findViewById(R.id.complete_submit_btn);
		CompleteBtn.setOnClickListener(BtnClickListener);
		
		mImageLoader = new ImageLoader(this, 
				getWindowManager().getDefaultDisplay().getWidth());
		
		PhotoGridView = (GridView)findViewById(R.id.image_preview_gridview);
		
		// The adapter stores the reference to the global list it is given, so showImageDialog can
		// index GlobalParam.AccPhotosList with the grid position and reach the same photo.
		mAccPhotoAdapter = new AccPhotoAdapter(this,GlobalParam.AccPhotosList);
		PhotoGridView.setAdapter(mAccPhotoAdapter);
	 	
		PhotoGridView.setOnItemClickListener(ItemClickListener);
	}
	
	/*
	 * 图片列表点击事件
	 */
	private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			showImageDialog(pos);
		}
	};   
	
	/*
	 * 显示大图
	 */
	private void showImageDialog(int pos){
	
		// A new dialog is built on every tap and stored in this field, replacing the reference to
		// any earlier one.
		ImageShowDialog = new Dialog(this,R.style.TransparentDialog);
		ImageShowDialog.setContentView(R.layout.image_full_screen);
		ImageView image_show = (ImageView)ImageShowDialog.findViewById(R.id.image_show);
		// The image is requested after the dialog is on screen; its address is the fixed server
		// prefix joined with the photo's relative path.
		ImageShowDialog.show();
		
		mImageLoader.DisplayImage("http://203.0.113.10:12345/" 
				+ GlobalParam.AccPhotosList.get(pos).getPhotoUrl(), image_show);
	}
	
	
	private  View.OnClickListener BtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			switch(v.getId()){	
			
			case R.id.left_button:
				Intent intent = new Intent(AccidentHandlePhotoPreviewActivity.this, 
						AccidentHandlingShowActivity.class);

				startActivity(intent);
				AccidentHandlePhotoPreviewActivity.this.finish();
				break;
			
				
			case R.id.complete_submit_btn:
				Intent intent_submit_complete = new Intent(AccidentHandlePhotoPreviewActivity.this, 
						AppsViewPagerActivity.class);
				// Resets the handling state held by AccidentQueryTrafficIdActivity before the home
				// screen starts.
				AccidentQueryTrafficIdActivity.resetAccHandle();
				startActivity(intent_submit_complete);
				AccidentHandlePhotoPreviewActivity.this.finish();
				break;
				
			}
		}
	};
	
	
	/**
	 * Builds each grid cell from one AccPhotoClass: a caption made from photo type, subtype and
	 * index, and a square image loaded from the server.
	 */
	public class AccPhotoAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		
		private ArrayList<AccPhotoClass> photoList;
		
		public AccPhotoAdapter(Context context,ArrayList<AccPhotoClass> list){
			photoList = list;
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			
			// A recycled cell from the grid is reused, and a new one is inflated only when none is
			// supplied.
			if(convertView == null)
				view = mInflater.inflate(R.layout.acc_photo_gridview_item, null);
			
			TextView text = (TextView)view.findViewById(R.id.acc_item_text);
			SquareCenterImageView image = (SquareCenterImageView)view.findViewById(R.id.acc_item_image);
			
			// All three values go through toString, so a null type, subtype or index throws here.
			String type = photoList.get(position).getPhotoType().toString();
			String subtype = photoList.get(position).getSubType().toString();
			String num = photoList.get(position).getPhotoIdx().toString();
			
			// The type picks the caption group, and for types 3, 4 and 5 the subtype picks the
			// detail line. For example, type "4", subtype "2" and index 3 give the ground-traces
			// caption ending in -3. Any other type or subtype sets no text, so the TextView keeps
			// whatever text it already holds.
			if(type.equals("1"))
				text.setText("远景照 -"+num);
			else if(type.equals("2"))
				text.setText("近景照-"+num);
			else if(type.equals("3"))
			{
				if(subtype.equals("1"))
					text.setText("局部照\n事故车辆照-"+num);
				else if(subtype.equals("2"))
					text.setText("局部照\n人车合影照-"+num);
				else if(subtype.equals("3"))
					text.setText("局部照\n车辆接触位置关系照-"+num);					
			}
			else if(type.equals("4"))
			{
				if(subtype.equals("1"))
					text.setText("痕迹照\n车辆接触部位照-"+num);
				else if(subtype.equals("2"))
					text.setText("痕迹照\n地面痕迹及散落物照-"+num);
				else if(subtype.equals("3"))
					text.setText("痕迹照\n人体轻微伤痕照-"+num);					
				
			}
			else if(type.equals("5"))
			{
				if(subtype.equals("1"))
					text.setText("其他照相\n事故地点照-"+num);
				else if(subtype.equals("2"))
					text.setText("其他照相\n人员信息照-"+num);
				else if(subtype.equals("3"))
					text.setText("其他照相\n车辆信息照-"+num);					
			}
			else if(type.equals("6"))
				text.setText("补拍照-"+num);
			
			// Uses the same prefix as showImageDialog, so a cell and its full-size view request
			// the same address.
			mImageLoader.DisplayImage("http://203.0.113.10:12345/" 
					+ photoList.get(position).getPhotoUrl(), image);

			
			return view;
		}
		
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back starts AccidentHandlingShowActivity explicitly rather than only popping the stack.
		// False is returned for every key, so the framework's default key handling still runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this,AccidentHandlingShowActivity.class);
			startActivity(intent);
			this.finish();
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The loader belongs to this screen alone, so its cache is cleared when the activity is
		// destroyed.
		mImageLoader.clearCache();
	}

}
