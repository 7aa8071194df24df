/*
 * Runs a simple chat screen. Typed messages are appended to an in-memory list and shown by
 * ChatMsgAdapter as outgoing rows, while automatic replies are added as incoming rows. The send
 * handler answers locally with a fixed greeting for the first message and for two exact greeting
 * texts. Any other message is posted as JSON together with the stored user name, and a "true"
 * reply from the server adds a fixed acknowledgment. The user name is read once in init, and home
 * and back both open AppsViewPagerActivity and finish this screen.
 */
package org.syvotra;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.PoliceUtils;

public class PoliceInteractionActivity extends Activity {
	
	private final static String TAG = PoliceInteractionActivity.class.getCanonicalName();
	
	private ImageButton HomeBackBtn;
	private TextView Title;
	
	/**
	 * Backing list shared with the adapter; it lives only as long as the activity, so each visit
	 * starts with an empty conversation.
	 */
	private ArrayList<ChatMsg> ChatMsgArrayList = new ArrayList<ChatMsg>();
	private ChatMsgAdapter mChatMsgAdapter = null;
	
	private ListView ChatMsgListView = null;
	private EditText MsgEditText = null;
	private Button SendMsgBtn = null;
	
	private SharedPreferences UserInfoPrefs = null; 
	
	private String UserName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_interaction);
		
		init();
	}
	
	private void init(){
		Title = (TextView) findViewById(R.id.title);
		Title.setText("警民互动");
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		
		MsgEditText = (EditText) findViewById(R.id.chat_edittext_compose);
		SendMsgBtn = (Button) findViewById(R.id.chat_send_btn);
		SendMsgBtn.setOnClickListener(BtnClickListener);
		
		ChatMsgListView = (ListView) findViewById(R.id.chat_listview);
		mChatMsgAdapter = new ChatMsgAdapter(this, ChatMsgArrayList);
		ChatMsgListView.setAdapter(mChatMsgAdapter);
		
		ChatMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
		
		UserInfoPrefs = this.getSharedPreferences("user_info", MODE_PRIVATE);
		// Empty string when no "usr" entry is stored; httpPostMethodToPostChatMsg treats that as
		// not logged in.
		UserName = UserInfoPrefs.getString("usr", "");
	}
	
	/**
	 * Holds the same list object the activity appends to, so notifyDataSetChanged after an add is
	 * enough to show the new rows.
	 */
	private class ChatMsgAdapter extends BaseAdapter{
		private ArrayList<ChatMsg> mArrayList;
		private LayoutInflater mInflater;
		private Context mContext;
		
		public ChatMsgAdapter(Context context, ArrayList<ChatMsg> arraylist){
			mContext = context;
			mInflater =  LayoutInflater.from(mContext);
			mArrayList = arraylist;
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId do not look anything up; getView reads mArrayList directly by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled, so both bubble layouts are reset below on every call; a reused
			// row then never keeps the side of its previous message.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.activity_police_interaction_item, null);
			}
			
			LinearLayout chatfrom_layout = (LinearLayout) convertView.findViewById(R.id.chatfrom_layout);
			LinearLayout chatto_layout = (LinearLayout) convertView.findViewById(R.id.chatto_layout);
			
			TextView chat_time = (TextView) convertView.findViewById(R.id.chatmsg_time);
			ChatMsg msg = mArrayList.get(position);
			chat_time.setText(msg.MsgTime);
			
			// IsFrom true marks an automatic reply on the from side; the other side is hidden with
			// INVISIBLE, so it still takes up its space.
			if(msg.IsFrom){
				chatto_layout.setVisibility(View.INVISIBLE);
				chatfrom_layout.setVisibility(View.VISIBLE);
				TextView chatfrom_msg = (TextView) convertView.findViewById(R.id.chatfrom_msg_content);
				chatfrom_msg.setText(msg.MsgContent);
			}else{
				chatfrom_layout.setVisibility(View.INVISIBLE);
				chatto_layout.setVisibility(View.VISIBLE);
				TextView chatto_msg = (TextView) convertView.findViewById(R.id.chatto_msg_content);
				chatto_msg.setText(msg.MsgContent);
			}
			
			return convertView;
		}
		
	}
	
	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.left_button:
					//主页
					Intent intent = new Intent(PoliceInteractionActivity.this, AppsViewPagerActivity.class);
					startActivity(intent);
					finish();
					
					break;
				case R.id.chat_send_btn:
					//发送消息
					if(MsgEditText.getText().toString().length() > 0){
						ChatMsg to_msg = new ChatMsg();
						to_msg.IsFrom = false;
						to_msg.MsgTime = PoliceUtils.getCurrentTime();
						to_msg.MsgContent = MsgEditText.getText().toString();
						ChatMsgArrayList.add(to_msg);
						
						// The outgoing message is already added, so size 1 means the list was
						// empty. The first text "abc" therefore yields two rows, the sent text and
						// the greeting, and nothing is posted.
						if(ChatMsgArrayList.size() == 1){
							ChatMsg from_msg = new ChatMsg();
							from_msg.IsFrom = true;
							from_msg.MsgTime = PoliceUtils.getCurrentTime();
							from_msg.MsgContent = "您好，很高兴为您服务！";
							ChatMsgArrayList.add(from_msg);
							mChatMsgAdapter.notifyDataSetChanged();
						}else if(to_msg.MsgContent.equals("你好") || to_msg.MsgContent.equals("您好")){
							ChatMsg from_msg = new ChatMsg();
							from_msg.IsFrom = true;
							from_msg.MsgTime = PoliceUtils.getCurrentTime();
							from_msg.MsgContent = "您好，很高兴为您服务！";
							ChatMsgArrayList.add(from_msg);
							mChatMsgAdapter.notifyDataSetChanged();
						}else{
							// The sent row is shown at once, before the server answers.
							mChatMsgAdapter.notifyDataSetChanged();
							httpPostMethodToPostChatMsg(to_msg.MsgContent);
						}
						
						MsgEditText.setText("");
					}
					
					break;
			}
		}
	};
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(PoliceInteractionActivity.this, AppsViewPagerActivity.class);
			startActivity(intent);
			finish();
    	}
    	return false;
    }
	
	/**
	 * One chat row: IsFrom picks the side, and MsgTime is preformatted text shown as given.
	 */
	public class ChatMsg{
		public boolean IsFrom;
		public String MsgTime;
		public String MsgContent;
	}

	private void httpPostMethodToPostChatMsg(String chatMsg){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject p = new JSONObject();
		
		try {
			// Not logged in: a toast appears and nothing is posted, but the sent row stays in the
			// list.
			if(UserName.length() == 0){
				Toast.makeText(PoliceInteractionActivity.this, "请登录", Toast.LENGTH_LONG).show();
			}else{
				p.put("WeiXinMeg", chatMsg);
				p.put("WeiXinName", UserName);
				params.setContentType("application/json");
				params.setBodyEntity(new StringEntity(p.toString(), "UTF-8"));
				
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9000/CarRun.svc/SendWeiXinByapp", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PoliceInteractionActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						Log.d("syvotra", String.valueOf(error.getMessage()));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Only a reply body exactly equal to "true" adds the acknowledgment; its
						// time comes from getCurrentDetailsTime, while the local replies use
						// getCurrentTime.
						if(responseInfo.result.equals("true")){
							ChatMsg from_msg = new ChatMsg();
							from_msg.IsFrom = true;
							from_msg.MsgTime = PoliceUtils.getCurrentDetailsTime();
							
							from_msg.MsgContent = "您好，您的问题我们会及时为您答复！";
							ChatMsgArrayList.add(from_msg);
							mChatMsgAdapter.notifyDataSetChanged();
						}
					}
				});
				
			}
			
		} catch (UnsupportedEncodingException ex) {
			// Thrown by the StringEntity constructor if UTF-8 is not supported; the message is
			// shown as a toast.
			ex.printStackTrace();
			Toast.makeText(PoliceInteractionActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
