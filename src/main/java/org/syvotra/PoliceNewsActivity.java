/*
 * Shows a list of traffic police news fetched by an HTTP GET as soon as the activity is created.
 * onCreate wires the back button and the list view, then starts the request. On success the JSON
 * array body is turned into one string map per item, kept in PoliceNewsList and bound to the list
 * through PoliceNewsAdapter, which shows each row's date and title. Tapping a row passes that
 * item's fields as intent extras to PoliceContentActivity. The back button and the back key both
 * return to AppsViewPagerActivity and finish this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotra.ui.AppsViewPagerActivity;

/**
 * 
 * 功能：交警动态
 * 
 */
public class PoliceNewsActivity extends Activity {
	/**
	 * The canonical class name serves as the log tag while parsing.
	 */
	private static final String TAG = PoliceNewsActivity.class.getCanonicalName();

	private TextView Title;
	private ImageButton BackBtn;
	private ProgressDialog WaitProgress;
	private ListView NewsList;

	private String[] NewsTitle;
	private String[] NewsImageUrl;
	private PoliceNewsAdapter NewsAdapter;

	/**
	 * Holds one map per news item with keys title, content, date, imgurl and newId. It stays null
	 * until a parse starts, and the adapter receives this same list object, so list view positions
	 * index it directly.
	 */
	private ArrayList<HashMap<String, String>> PoliceNewsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_news);

		Title = (TextView) findViewById(R.id.title);
		Title.setText("交警动态");

		BackBtn = (ImageButton) findViewById(R.id.left_button);
		// Opens the main screen and finishes this one, so this screen is not left under it.
		BackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 跳转到主页面
				Intent intent = new Intent(PoliceNewsActivity.this, AppsViewPagerActivity.class);
				startActivity(intent);

				// 销毁当前页面
				finish();
			}
		});

		// The list view must be looked up before the request is sent, because the success callback
		// sets its adapter.
		NewsList = (ListView) findViewById(R.id.police_news_list);
		// 获取交警动态列表
		httpGetMethodToGetPoliceNews();
	}

	/**
	 * 
	 * 函数功能：Http Get方式获取交警动态
	 * 
	 */
	private void httpGetMethodToGetPoliceNews() {
		HttpUtils http = new HttpUtils();

		// The dialog is kept in WaitProgress so that both callbacks can dismiss it.
		WaitProgress = ProgressDialog.show(this, "交警动态", "交警动态列表加载中，请稍候……");
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:9000/CarRun.svc/GetMsg/0/2", new RequestCallBack<String>() {
			public void onFailure(HttpException exception, String message) {
				WaitProgress.dismiss();
				Toast.makeText(PoliceNewsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			public void onSuccess(ResponseInfo<String> news) {
				WaitProgress.dismiss();
				// news.result is the raw response body as a string.
				parseJSONPoliceNews(news.result);
			}
		});
	}

	/**
	 * 
	 * 函数功能：解析服务器返回的新闻信息
	 * 
	 * 参数定义：@param news 新闻信息
	 * 
	 */
	private void parseJSONPoliceNews(String news) {
		try {
			// A fresh list is built on every parse, so a later parse replaces the items instead of
			// appending to them.
			PoliceNewsList = new ArrayList<HashMap<String, String>>();
			// A body that is not an array, an element that is not an object, or a missing key
			// makes getString or the cast throw, which lands in the catch before any adapter is
			// set.
			JSONArray jsonObjArray = new JSONArray(news);
			for (int i = 0; i < jsonObjArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjArray.opt(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", jsonObj.getString("Title"));
				map.put("content", jsonObj.getString("Context"));
				map.put("date", jsonObj.getString("pubDate"));
				// The relative ImgPath gets a fixed server base as prefix; this URL goes only to
				// the content screen, not to the rows.
				map.put("imgurl", "http://203.0.113.10:12345/" + jsonObj.getString("ImgPath"));
				map.put("newId", jsonObj.getString("TypeID"));
				Log.e(TAG, "==========" + jsonObj.getString("pubDate"));
				PoliceNewsList.add(map);
			}

			if (PoliceNewsList != null) {
				NewsAdapter = new PoliceNewsAdapter(PoliceNewsActivity.this, PoliceNewsList);
				NewsList.setAdapter(NewsAdapter);
				// The click listener is attached after the adapter, so every click maps to a
				// parsed item.
				NewsList.setOnItemClickListener(NewsItemClickListener);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * position indexes PoliceNewsList directly, because the adapter was built from the same list.
	 * This screen is finished after the content screen starts.
	 */
	private AdapterView.OnItemClickListener NewsItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (PoliceNewsList != null) {
				Intent intent = new Intent(PoliceNewsActivity.this, PoliceContentActivity.class);
				intent.putExtra("title", PoliceNewsList.get(position).get("title"));
				intent.putExtra("date", PoliceNewsList.get(position).get("date"));
				intent.putExtra("content", PoliceNewsList.get(position).get("content"));
				intent.putExtra("imgurl", PoliceNewsList.get(position).get("imgurl"));
				intent.putExtra("newId", PoliceNewsList.get(position).get("newId"));
				PoliceNewsActivity.this.startActivity(intent);
				finish();
			} else {
				Toast.makeText(PoliceNewsActivity.this, "请重新刷新新闻列表", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Row count equals the list size, and item ids are just positions.
	 */
	static class PoliceNewsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, String>> mArrayList;
		private Context mContext;
		private BitmapUtils bitmapUtils;

		public PoliceNewsAdapter(Context context, ArrayList<HashMap<String, String>> list) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mArrayList = list;

			bitmapUtils = new BitmapUtils(mContext);
		}

		public int getCount() {
			return mArrayList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given and otherwise inflates a new row, then fills the
		 * date and title from the map at position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.police_listview_item, null);
			}

			TextView news_date = (TextView) view.findViewById(R.id.police_item_time_text);
			news_date.setText(mArrayList.get(position).get("date"));

			TextView menu_name = (TextView) view.findViewById(R.id.police_item_text);
			menu_name.setText(mArrayList.get(position).get("title"));

			return view;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(PoliceNewsActivity.this, AppsViewPagerActivity.class);
			startActivity(intent);

			finish();
		}
		return false;
	}
}
