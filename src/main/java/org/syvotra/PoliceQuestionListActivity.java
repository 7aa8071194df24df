/*
 * Shows the questions the server returns for the signed-in user's stored weixinNo, and lets the
 * user pick one to reply to. init reads the "user_info" preferences and sends an asynchronous JSON
 * POST only when "auth" is "3" and weixinNo is non-empty. The success callback has
 * parseJsonQuestionList fill QuestionList, then attaches a QuestionAdapter that renders that same
 * list. Tapping a row sends that question's fields to PoliceQuesReplySubmitActivity. The back
 * button and the back key both start AppsViewPagerActivity and finish this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.cls.QuestionClass;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.NetWorkHelper;

public class PoliceQuestionListActivity extends Activity {

	private static final String TAG = PoliceQuestionListActivity.class.getCanonicalName();

	private TextView Title;
	private ImageButton HomeBackBtn;
	
	/**
	 * Filled only by parseJsonQuestionList and shared by reference with the adapter and the item
	 * click listener, so a list-view position indexes straight into it.
	 */
	private ArrayList<QuestionClass> QuestionList = new ArrayList<QuestionClass>();	
	private QuestionAdapter mQuestionAdapter = null;
	private ListView QuestionListView = null;
	private SharedPreferences UserInfoPrefs = null;
	private String WeiXinNo = null;
	private ProgressDialog WaitProgress = null;

	private SharedPreferences UserInfoSharedPrefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_news);
		init();
	}

	private void init() {
		Title = (TextView)findViewById(R.id.title);
		Title.setText("警民互动");
		getIntent().getStringExtra("quesList");

		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PoliceQuestionListActivity.this, AppsViewPagerActivity.class);
				startActivity(intent);
				finish();
			}
		});

		UserInfoPrefs = getSharedPreferences("user_info",MODE_PRIVATE); 
		// Any auth value other than "3", including the "0" default when the key is unset, sends no
		// request and shows no message, so the list stays empty.
		if (UserInfoPrefs.getString("auth", "0").equals("3")) {
			WeiXinNo = UserInfoPrefs.getString("weixinNo", "");
			// An empty or missing weixinNo produces a toast instead of a request.
			if (WeiXinNo.length() > 0) {
				httpPostToGetQuestionList();
			} else {
				Toast.makeText(this, "当前用户未绑定微信号", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void httpPostToGetQuestionList() {
		// When no network is reported, the method returns without showing a dialog or a toast.
		if (NetWorkHelper.isNetworkAvailable(this)) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			JSONObject jsonObj = new JSONObject();
			try {
				// The body looks like
				// {"Number":"","WxName":<weixinNo>,"WxState":"0","UserID":<stored userID or "">}.
				jsonObj.put("Number", "");
				jsonObj.put("WxName", WeiXinNo);
				jsonObj.put("WxState", "0");
				jsonObj.put("UserID", UserInfoPrefs.getString("userID", ""));
				params.setContentType("application/json");
				// The UTF-8 charset makes non-ASCII characters in the stored values go out as
				// UTF-8 bytes.
				StringEntity steEntity = new StringEntity(jsonObj.toString(), "UTF-8");
				params.setBodyEntity(steEntity);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// The dialog is shown before the send, and each callback dismisses it first, so both
			// outcomes close it.
			WaitProgress = ProgressDialog.show(this, "警民互动", "互动问题列表获取中，请稍候……");

			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9000/CarRun.svc/SelWx",
					params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					WaitProgress.dismiss();
					Toast.makeText(PoliceQuestionListActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					Log.d("syvotra", String.valueOf(error.getMessage()));
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					WaitProgress.dismiss();
					// The list view and adapter are wired only when parsing returns true. On an
					// empty or bad reply the parser has already shown a toast, and no adapter is
					// set.
					boolean hasQuestion = parseJsonQuestionList(responseInfo.result);
					if (hasQuestion) {
						QuestionListView = (ListView)findViewById(R.id.police_news_list);
						mQuestionAdapter = new QuestionAdapter(PoliceQuestionListActivity.this, QuestionList);
						QuestionListView.setAdapter(mQuestionAdapter);
						QuestionListView.setOnItemClickListener(ItemClickListener);
					}
				}
			});
		}
	}

	/**
	 * Expects a JSON array of objects, each with string fields ID, SendMessage, RealName,
	 * RealContent, TypeName and WxState, and appends one QuestionClass per element. Any exception,
	 * such as a missing key, a non-array body or a non-object element, shows a toast and returns
	 * false. Items parsed before the failing element stay in QuestionList. A reply of "[]" adds
	 * nothing, so size is 0, a different toast is shown and false is returned.
	 */
	private boolean parseJsonQuestionList(String result) {
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++){
				JSONObject jsonObj =(JSONObject) jsonArray.opt(i);
				QuestionClass ques = new QuestionClass(jsonObj.getString("ID"),
						jsonObj.getString("SendMessage"), jsonObj.getString("RealName"),
						jsonObj.getString("RealContent"), jsonObj.getString("TypeName"),
						jsonObj.getString("WxState"));
				QuestionList.add(ques);
			}
			if (QuestionList.size() == 0) {
				Toast.makeText(this, "当前无问题需要回复", Toast.LENGTH_SHORT).show();
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "问题列表获取失败", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The position comes straight from the list view, and the adapter shows QuestionList
			// in order, so it indexes the tapped question; five of its fields go out as extras.
			Intent intent = new Intent(PoliceQuestionListActivity.this, PoliceQuesReplySubmitActivity.class);
			intent.putExtra("quesId", QuestionList.get(position).getQuesId());
			intent.putExtra("msgContent", QuestionList.get(position).getMsgContent());
			intent.putExtra("replyContent", QuestionList.get(position).getReplyContent());
			intent.putExtra("replyName", QuestionList.get(position).getReplyName());
			intent.putExtra("typeName", QuestionList.get(position).getTypeName());
			
			startActivity(intent);
			// Finishing here means a later return to this list starts it anew, and it fetches
			// again.
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button: it starts the pager and finishes this
		// screen. The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(PoliceQuestionListActivity.this, AppsViewPagerActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
	
	/**
	 * Renders one row per QuestionList entry. getCount uses the list passed in, and getView reads
	 * the outer QuestionList; here both are the same object. getItem returns null and getItemId
	 * returns 0 for every position.
	 */
	private class QuestionAdapter extends BaseAdapter {
		private ArrayList<QuestionClass> mArrayList;
		private LayoutInflater mInflater;
		private Context mContext;

		public QuestionAdapter(Context context, ArrayList<QuestionClass> arraylist) {
			super();
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mArrayList = arraylist;
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused. A new row is inflated only when none is given, and
			// both texts are set again on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.police_listview_item, null);
			}
			
			TextView question_content = (TextView) convertView.findViewById(R.id.police_item_text);
			// Rows are numbered from 1: position 0 shows as 1 before its message content. The
			// second text view shows the type name after a leading tab.
			question_content.setText("问题 "+(position+1)+": "+QuestionList.get(position).getMsgContent());
			TextView ques_type = (TextView) convertView.findViewById(R.id.police_item_time_text);
			ques_type.setText("\t问题类型: "+QuestionList.get(position).getTypeName());
			
			return convertView;
		}
	}

}
