/*
 * Lists the current user's complaints for one category, named by the "iconType" extra, after a GET
 * request to a web service. The user ID stored in shared preferences and that key form the request
 * path. The reply parses into QuestionList, which feeds a ListView. Tapping an item that has a
 * reply opens SelActivityPhotographDetail with the raw JSON and the row index. Back and the
 * title-bar button both go through Go, which leaves for a screen chosen by the category. key and
 * json are static, so they are shared by every instance and keep their values after this activity
 * finishes.
 */
package org.syvotra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotra.IllegalParkingQueryActivity;
import org.syvotra.R;
import org.syvotra.cls.T_ComplaintEntity;
import org.syvotra.utils.SyvotraHelp;

public class SelActivityPhotograph extends Activity  {
	private static final String TAG = SelActivityPhotograph.class
			.getCanonicalName();
	private static String key;
	private static String json;

	private ImageButton HomeBackBtn;
	private TextView Title;
	private ArrayList<T_ComplaintEntity> QuestionList = new ArrayList<T_ComplaintEntity>();
	private QuestionAdapters mQuestionAdapter = null;
	private ListView QuestionListView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_complaint);
		// Set before HttpPost builds its URL, and read again later by Go and by the item click
		// listener.
		key = getIntent().getStringExtra("iconType");
		// The request is asynchronous, so the callback runs after onCreate returns and after init
		// has found QuestionListView, which parseJsonQuestionList needs.
		HttpPost();
		init();
	}

	private void init() {
		Title = (TextView) this.findViewById(R.id.title);
		Title.setText("投诉问题列表");
		HomeBackBtn = (ImageButton) this.findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Go();
			}
		});
		QuestionListView = (ListView) this.findViewById(R.id.police_news_list);
	}

	private void Go() {
		// key must be non-null, or equals throws. "2" and "3" open CopyOfActivityPhotograph with
		// the matching title. "4" opens IllegalParkingQueryActivity. Any other value does nothing,
		// and this screen stays open.
		if (key.equals("2")) {
			Intent intent = new Intent(SelActivityPhotograph.this,
					CopyOfActivityPhotograph.class);
			intent.putExtra("titleName", "设施报障");
			intent.putExtra("iconType", "2");
			SelActivityPhotograph.this.startActivity(intent);
			SelActivityPhotograph.this.finish();
		} else if (key.equals("3")) {
			Intent intent = new Intent(SelActivityPhotograph.this,
					CopyOfActivityPhotograph.class);
			intent.putExtra("titleName", "一键报堵");
			intent.putExtra("iconType", "3");
			SelActivityPhotograph.this.startActivity(intent);
			SelActivityPhotograph.this.finish();
		}

		if (key.equals("4")) {
			Intent intent = new Intent(SelActivityPhotograph.this,
					IllegalParkingQueryActivity.class);
			intent.putExtra("titleName", "违法停车");
			intent.putExtra("iconType", "4");
			SelActivityPhotograph.this.startActivity(intent);
			SelActivityPhotograph.this.finish();
		}
	}

	private void HttpPost() {
		HttpUtils httpUtils = new HttpUtils();
		String UserID = GetUserID();
		// The path is /SelT_Complaint/{UserID}/{key}. For example, user "15" with key "3" ends in
		// /SelT_Complaint/15/3, and a user with nothing stored sends 0.
		String HttpUrl = "http://203.0.113.10:9000/CarRun.svc/SelT_Complaint"
				+ "/" + UserID + "/" + key + "";
		httpUtils.send(HttpRequest.HttpMethod.GET,
				HttpUrl, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						SyvotraHelp.alert(SelActivityPhotograph.this, "网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// json is stored only after parsing, but both happen in the same callback.
						// Rows become clickable only once the adapter is set, so json is already
						// filled when a click reads it.
						parseJsonQuestionList(arg0.result);
						json = arg0.result;
					}
				});
	}

	private String GetUserID() {
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// "0" is returned when no user ID has been saved.
		return sp.getString("userID", "0");
	}

	private void parseJsonQuestionList(String res) {
		try {
			// The body must be a JSON array of objects. A parse error or a missing key jumps to
			// the catch, so the adapter is never set and the list stays empty, even if some
			// entities were already added.
			JSONArray jsonObjs = new JSONArray(res);
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				T_ComplaintEntity entity = new T_ComplaintEntity();
				entity.setId(jsonObj.getString("ID"));
				String Content = jsonObj.getString("ComplaintContent");
				// Shortens only the text shown in the list. A 14-character text becomes its first
				// 10 characters plus "....."; text of exactly 10 characters is unchanged.
				if (Content.length() > 10) {
					Content = Content.substring(0, 10) + ".....";
				}
				entity.setComplaintContent(Content);
				entity.setPeplyContent(jsonObj.getString("ReplyContent"));
				// Entities are appended in array order, so a list position equals the index in
				// json, which the detail screen uses to find the item.
				QuestionList.add(entity);
			}
			// The adapter holds this same QuestionList object, not a copy.
			mQuestionAdapter = new QuestionAdapters(this, QuestionList);
			QuestionListView.setAdapter(mQuestionAdapter);
			QuestionListView.setOnItemClickListener(ItemClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			// Only entries with a non-empty reply open the detail screen. The position is sent as
			// a string, for example "2" for the third row, and the detail screen compares it with
			// the array index.
			if (QuestionList.get(position).getPeplyContent().length() > 0) {
				Intent intent = new Intent(SelActivityPhotograph.this,
						SelActivityPhotographDetail.class);
				intent.putExtra("json", json);
				intent.putExtra("iconType", key);
				intent.putExtra("id", String.valueOf(position));
				SelActivityPhotograph.this.startActivity(intent);
				SelActivityPhotograph.this.finish();
			} else {
				SyvotraHelp.alert(SelActivityPhotograph.this,
						"您当前的问题尚未回复\n请耐心等待");
			}
		}
	};

	/**
	 * Counts rows through mArrayList but reads them through the outer QuestionList. Both point to
	 * the same list. getItem and getItemId return fixed values, and the click listener reads
	 * QuestionList by position instead.
	 */
	private class QuestionAdapters extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<T_ComplaintEntity> mArrayList;

		public QuestionAdapters(Context context,
				ArrayList<T_ComplaintEntity> arraylist) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mArrayList = arraylist;
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A null parent means the row root's layout params from XML are not applied.
				convertView = mInflater.inflate(R.layout.question_listview_item,
						null);
			}
			TextView question_content = (TextView) convertView
					.findViewById(R.id.question_content);
			ImageView reply_checkbox = (ImageView) convertView
					.findViewById(R.id.reply_checkbox);
			if (QuestionList.get(position).getPeplyContent().length() == 0) {
				reply_checkbox.setVisibility(View.INVISIBLE);
			} else {
				// recycled rows may carry a hidden checkbox
				reply_checkbox.setVisibility(View.VISIBLE);
			}
			// Rows are numbered from 1, so position 0 shows "问题编号1: " followed by the shortened
			// content.
			question_content.setText("问题编号" + (position + 1) + ": "
					+ QuestionList.get(position).getComplaintContent());
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the same screen the title-bar button opens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Go();
		}
		// Returns false for every key and never calls the superclass handler.
		return false;
	}
}
