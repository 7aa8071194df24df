/*
 * Shows one complaint picked from the JSON array that the list screen passes in. The "id" extra is
 * that complaint's index in the array. The question, reply, submit time and address go into text
 * views, and the '#'-separated PicList names fill a photo grid. Each photo is loaded by
 * ImageLoader from a fixed server prefix plus the name. Back and the title-bar button return to
 * SelActivityPhotograph with the same category. The static fields and the public static
 * AccPhotosList outlive this activity and are overwritten on each onCreate.
 */
package org.syvotra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotra.R;
import org.syvotra.cache.ImageLoader;
import org.syvotra.cls.T_ComplaintEntity;

public class SelActivityPhotographDetail extends Activity {
	private static String key;
	private static String id = null;
	private static String json;

	private ImageButton HomeBackBtn;
	private TextView Title;
	private TextView QuesContent = null;
	private TextView ReplyContent = null;
	private TextView txt_time_address = null;
	private TextView txt_address = null;
	private ImageLoader mImageLoader;
	private AccPhotoAdapter mAccPhotoAdapter = null;
	private GridView PhotoGridView = null;
	/**
	 * Replaced by a new list in parseJsonQuestionList, so the adapter must be built after parsing
	 * to hold the current photos.
	 */
	public static ArrayList<String> AccPhotosList = new ArrayList<String>();
	private ArrayList<T_ComplaintEntity> QuestionList = new ArrayList<T_ComplaintEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_interaction_reply_contents);
		Title = (TextView) this.findViewById(R.id.title);
		// Screen width is passed to ImageLoader, which uses it when loading images.
		mImageLoader = new ImageLoader(SelActivityPhotographDetail.this,
				getWindowManager().getDefaultDisplay().getWidth());
		Title.setText("回复问题详情");
		HomeBackBtn = (ImageButton) this.findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Go();
			}
		});
		json = getIntent().getStringExtra("json");
		id = getIntent().getStringExtra("id");
		// Must run before the adapter is created, because it replaces AccPhotosList and fills the
		// text views.
		parseJsonQuestionList(json);
		PhotoGridView = (GridView) this
				.findViewById(R.id.image_preview_gridview);
		mAccPhotoAdapter = new AccPhotoAdapter(SelActivityPhotographDetail.this,
				AccPhotosList);
		PhotoGridView.setAdapter(mAccPhotoAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Go();
		}
		return false;
	}

	private void parseJsonQuestionList(String res) {
		try {
			JSONArray jsonObjs = new JSONArray(res);
			// Reads the same extra as onCreate, so id keeps its value when it was already set.
			if (id == null) {
				id = getIntent().getStringExtra("id");
			}
			AccPhotosList = new ArrayList<String>();
			for (int i = 0; i < jsonObjs.length(); i++) {
				// Only the element whose index string equals id is shown; "3" matches i == 3. If
				// id is out of range, nothing is filled.
				if (String.valueOf(i).equals(id)) {
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					T_ComplaintEntity entity = new T_ComplaintEntity();
					entity.setId(jsonObj.getString("ID"));

					String Content = jsonObj.getString("ComplaintContent");

					jsonObj.getString("ReplyContent");

					String time = jsonObj.getString("ComplaintDate");
					String Addres = jsonObj.getString("Addres");

					entity.setComplaintContent(Content);
					entity.setPeplyContent(jsonObj.getString("ReplyContent"));

					QuesContent = (TextView) this
							.findViewById(R.id.question_content);
					QuesContent.setText(entity.getComplaintContent());
					ReplyContent = (TextView) this
							.findViewById(R.id.reply_content);
					ReplyContent.setText(entity.getPeplyContent());

					txt_time_address = (TextView) this
							.findViewById(R.id.txt_time_address);
					txt_time_address.setText("提交时间:" + time);

					txt_address = (TextView) this
							.findViewById(R.id.txt_time_address2);
					txt_address.setText("地址:" + Addres);

					// With '#', names are split and duplicates dropped: "a.jpg#b.jpg#a.jpg" gives
					// [a.jpg, b.jpg]. Without '#', a non-empty value is added as a single name and
					// an empty one adds nothing.
					String picList = jsonObj.getString("PicList");
					if (picList.contains("#")) {
						String[] pictures = picList.split("#");
						for (String picture : pictures) {
							if (!AccPhotosList.contains(picture)) {
								AccPhotosList.add(picture);
							}
						}
					} else if (picList != null && !picList.equals("")) {
						if (!AccPhotosList.contains(picList)) {
							AccPhotosList.add(picList);
						}
					}
				}
			}
		} catch (Exception e) {
			// A missing key stops filling at that point. Views already set keep their text, and
			// the grid shows whatever names were collected.
			e.printStackTrace();
		}
	}

	private void Go() {
		// Reads the category from this activity's own intent each time. "2", "3" and "4" reopen
		// the list with that category. Any other value leaves the screen open.
		key = getIntent().getStringExtra("iconType");
		if (key.equals("2")) {
			Intent intent = new Intent(SelActivityPhotographDetail.this,
					SelActivityPhotograph.class);
			intent.putExtra("titleName", "设施报障");
			intent.putExtra("iconType", "2");
			SelActivityPhotographDetail.this.startActivity(intent);
			SelActivityPhotographDetail.this.finish();
		} else if (key.equals("3")) {
			Intent intent = new Intent(SelActivityPhotographDetail.this,
					SelActivityPhotograph.class);
			intent.putExtra("titleName", "一键报堵");
			intent.putExtra("iconType", "3");
			SelActivityPhotographDetail.this.startActivity(intent);
			SelActivityPhotographDetail.this.finish();
		}
		if (key.equals("4")) {
			Intent intent = new Intent(SelActivityPhotographDetail.this,
					SelActivityPhotograph.class);
			intent.putExtra("titleName", "违法停车");
			intent.putExtra("iconType", "4");
			SelActivityPhotographDetail.this.startActivity(intent);
			SelActivityPhotographDetail.this.finish();
		}
	}

	/**
	 * 照片信息显示适配器类
	 * */
	public class AccPhotoAdapter extends BaseAdapter {
		/**
		 * Holds the list passed in, so changes to that list show up after notifyDataSetChanged.
		 */
		private ArrayList<String> photoList;
		private Context mContext;
		private LayoutInflater mInflater;

		public AccPhotoAdapter(Context c, ArrayList<String> p) {
			photoList = p;
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return photoList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View photoView = convertView;
			if (photoView == null) {
				photoView = mInflater.inflate(
						org.syvotra.R.layout.photo_gridview_item, null);
			}

			TextView name = (TextView) photoView
					.findViewById(org.syvotra.R.id.acc_item_text);

			// Clears any text left on a recycled view.
			name.setText("");

			ImageView img = (ImageView) photoView
					.findViewById(org.syvotra.R.id.acc_item_image);

			// The URL is the fixed server prefix plus the stored name, so "x.jpg" is loaded from
			// that prefix followed by x.jpg.
			mImageLoader.DisplayImage(
					"http://203.0.113.10:12345/"
							+ photoList.get(position).toString(), img);

			return photoView;
		}
	}
}
