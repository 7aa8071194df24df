/*
 * Loads the notices with a single GET request and turns each JSON object into a NoticeClass row in
 * order. It keeps the raw response text in GlobalParam.NoticeResults. Rows are added in array
 * order and none is skipped, so a list position is also the index of that notice in the stored
 * JSON array. The content screen relies on this when it receives the position as noticeIndex. Both
 * the title button and the back key return to the main pager screen.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotra.cls.NoticeClass;
import org.syvotra.enity.GlobalParam;
import org.syvotra.ui.AppsViewPagerActivity;

/**
 * 公告栏：获取公告列表，原始JSON保存在GlobalParam.NoticeResults中，
 * 点击某条公告由NoticeContentActivity按noticeIndex显示其内容
 */
public class NoticeActivity extends Activity {

	private ListView NoticesListView;
	private ProgressDialog WaitProgress;
	/**
	 * The adapter reads this list directly; the adapter is set only after the list has been filled
	 * completely.
	 */
	private ArrayList<NoticeClass> NoticeList = new ArrayList<NoticeClass>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		((TextView) findViewById(R.id.title)).setText("公告栏");
		ImageButton HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToHome();
			}
		});

		NoticesListView = (ListView) findViewById(R.id.notices_listview);
		NoticesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NoticeActivity.this, NoticeContentActivity.class);
				// The position indexes both NoticeList and the stored JSON array.
				intent.putExtra("noticeIndex", position);
				startActivity(intent);
				// The list screen is finished, so NoticeList is dropped; the content screen works
				// from GlobalParam.NoticeResults.
				finish();
			}
		});

		httpGetNotices();
	}

	private void httpGetNotices() {
		WaitProgress = ProgressDialog.show(this, "公告栏", "公告列表加载中，请稍候……");
		new HttpUtils().send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:9000/CarRun.svc/GetMsg/0/1", new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				WaitProgress.dismiss();
				Toast.makeText(NoticeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				WaitProgress.dismiss();
				try {
					// A body that is not a JSON array throws here; the error is only printed, the
					// list stays empty and the user sees no message.
					JSONArray jsonArray = new JSONArray(responseInfo.result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject o = jsonArray.getJSONObject(i);
						// getString throws if any of the five keys is missing; the rest of the
						// array is then skipped and the adapter is never set.
						NoticeList.add(new NoticeClass(o.getString("Context"), o.getString("pubDate"),
								o.getString("ImgPath"), o.getString("Title"), o.getString("TypeID")));
					}
					// Stored only after every item parsed, so the stored text and the list
					// positions always match.
					GlobalParam.NoticeResults = responseInfo.result;
					NoticesListView.setAdapter(new NoticeAdapter());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void backToHome() {
		startActivity(new Intent(this, AppsViewPagerActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToHome();
		}
		// Returning false without calling super gives other keys no default handling here.
		return false;
	}

	private class NoticeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return NoticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return NoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; both text views are set on every call so no stale text remains,
			// and titles go through Html.fromHtml so their markup shows as formatting.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.police_listview_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.police_item_text)).setText(Html.fromHtml(NoticeList.get(position).getTitle()));
			((TextView) convertView.findViewById(R.id.police_item_time_text)).setText(NoticeList.get(position).getDate());
			return convertView;
		}
	}
}
