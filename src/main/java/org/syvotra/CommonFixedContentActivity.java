/*
 * Shows the message titles for one of four categories, chosen by the "commonType" intent extra,
 * and opens a web detail page when a title is tapped. init reads the category, sets the page
 * title, wires the back button and starts an HTTP GET. The success callback dismisses the loading
 * dialog and passes the response to parseJsonMsgList. That method fills FixContentList, which the
 * adapter and the item click listener both read by position. Both the back button and the back key
 * return to AppsViewPagerActivity.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotra.cls.FixedContentClass;
import org.syvotra.ui.AppsViewPagerActivity;

public class CommonFixedContentActivity extends Activity  {
	private static final String TAG = CommonFixedContentActivity.class.getCanonicalName();	
	//MsgTitleList为通用页面中消息的标题
	public static String[] MsgTitleList = {"办事指南","驾驶技巧","交通法规","模拟考试"};
	/**
	 * Category index from the "commonType" extra, 0 when absent; it is also passed on as "msgType"
	 * and offset by 3 in the request path.
	 */
	private int MsgType = 0;
	private ImageButton HomeBackBtn;
	private TextView Title;
	private Timer Timer1;
	private Timer Timer2;
	/**
	 * The same list object is handed to FixContentAdapter, so a list view position maps directly
	 * to an entry here.
	 */
	private ArrayList<FixedContentClass> FixContentList = new ArrayList<FixedContentClass>();
	private FixContentAdapter mFixContentAdapter = null;
	private ListView CommonListView = null;
	private ProgressDialog WaitProgress = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_news);
		init();	
	}
	private void init(){
		MsgType = getIntent().getIntExtra("commonType", 0);
		Title = (TextView) findViewById(R.id.title);
		Title.setText(MsgTitleList[MsgType]);
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommonFixedContentActivity.this, AppsViewPagerActivity.class);
				startActivity(intent);
				finish();
			}
		});
		CommonListView = (ListView)findViewById(R.id.police_news_list);
		httpGetToGetTitleList();		
	}
	
	private void httpGetToGetTitleList(){
		HttpUtils http = new HttpUtils();
		// The dialog is shown before the request starts, and each callback dismisses it.
		WaitProgress = ProgressDialog.show(CommonFixedContentActivity.this, MsgTitleList[MsgType], "内容加载过程中，请稍候……");
		// The path segment is MsgType+3, so category 0 requests 3 and category 3 requests 6.
		http.send(HttpRequest.HttpMethod.GET, 
				"http://203.0.113.10:9000/CarRun.svc/SelT_Message/"+(MsgType+3),
				new RequestCallBack<String>() {
            		@Override  
					public void onFailure(HttpException exception,String msg) {
                		Toast.makeText(CommonFixedContentActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                		WaitProgress.dismiss(); 
                	} 	 
                	@Override  
                	public void onSuccess(ResponseInfo<String> responseInfo) {  
                		if(WaitProgress != null) 	WaitProgress.dismiss(); 
                		parseJsonMsgList(responseInfo.result);
                	}	 
				}); 
	}
	
	/**
	 * Expects a JSON array of objects that each hold MessageID and MessageTitle. Returns false
	 * only when no entries were added. A parse exception is printed and the method returns true,
	 * keeping whatever entries were added before the exception.
	 */
	private boolean parseJsonMsgList(String res){
		try {
			JSONArray jsonObjs = new JSONArray(res);
		    for(int i = 0; i < jsonObjs.length() ; i++){
		        JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
		        FixedContentClass content = new FixedContentClass(jsonObj.getString("MessageID"),jsonObj.getString("MessageTitle"));
		        FixContentList.add(content);
		    }
			// An empty array shows a toast and leaves the list view without an adapter.
			if(FixContentList.size() == 0){
				Toast.makeText(this, "暂无相关显示内容", Toast.LENGTH_SHORT).show();
				return false;
			}
			mFixContentAdapter = new FixContentAdapter(this, FixContentList);
			CommonListView.setAdapter(mFixContentAdapter);
			CommonListView.setOnItemClickListener(ItemClickListener);
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return true;
	}
	
	private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
			Intent intent = new Intent(CommonFixedContentActivity.this,WebViewCommonActivity.class);
			intent.putExtra("msgType", MsgType);
			// The detail path is relative and built from the message id; id "12" gives
			// "banshizhinan/list.aspx?id=12".
			intent.putExtra("webUrl", "banshizhinan/list.aspx?id="+FixContentList.get(position).getMsgId());  
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * Renders only the title of each entry, from the list it was given.
	 */
	private class FixContentAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<FixedContentClass> mArrayList;
		public FixContentAdapter(Context context, ArrayList<FixedContentClass> arraylist) {
			mContext = context;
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
			// A recycled row is reused, and a new row is inflated only when none is passed in.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fixed_content_item, null);
			}
			TextView content_title = (TextView) convertView.findViewById(R.id.police_item_text);
			content_title.setText(mArrayList.get(position).getMsgTitle());
			return convertView;
		}
	}
	
	/**
	 * The back key dismisses the loading dialog, opens AppsViewPagerActivity and finishes this
	 * screen; every key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WaitProgress.dismiss();
			Intent intent = new Intent(this, AppsViewPagerActivity.class);
			startActivity(intent);
			finish();			
		}
		return false;
	}
}
