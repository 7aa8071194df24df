/*
 * Shows the questions a user has asked as a list, built from a JSON array string passed in the
 * launching intent under "quesList". init parses that string into QuestionList, binds it through
 * the inner QuestionAdapter, and wires item clicks. Tapping an answered question opens
 * PoliceInterQuesReplyActivity with that question's fields; any other question shows a waiting
 * alert. The title-bar back button and the hardware back key both start
 * PoliceInterQuestionActivity and finish this screen, so the three interaction screens replace one
 * another rather than stack.
 */
package org.syvotra;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotra.cls.QuestionClass;
import org.syvotra.utils.SyvotraHelp;

/**
 * 警民互动问题列表
 * */
public class PoliceInterQuesListActivity extends Activity
{
	private static final String TAG = PoliceInterQuesListActivity.class.getCanonicalName();
	
	private TextView Title = null;								// 标题
	private ImageButton HomeBackBtn = null;						// 返回按钮
	
	/**
	 * Filled once by parseJsonQuestionList during init. The adapter holds this same list object,
	 * so list order is both the display order and the index used by item clicks.
	 */
	private ArrayList<QuestionClass> QuestionList = new ArrayList<QuestionClass>();
	private QuestionAdapter  mQuestionAdapter = null;
	private ListView QuestionListView = null;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_police_news);
		
		init();
	}
	
	private void init()
	{
		Title = (TextView)findViewById(R.id.title);
		Title.setText("互动问题列表");
		
		// If this string does not parse as a JSON array, the exception is caught inside
		// parseJsonQuestionList and the list stays empty.
		String res = getIntent().getStringExtra("quesList");
    	
    	HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(PoliceInterQuesListActivity.this, PoliceInterQuestionActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// Parsing runs before the adapter is created because nothing later notifies the adapter,
		// so getCount must already see the full list at first layout.
		parseJsonQuestionList(res);
		
		QuestionListView = (ListView)findViewById(R.id.police_news_list);
		mQuestionAdapter = new QuestionAdapter(this, QuestionList);
		QuestionListView.setAdapter(mQuestionAdapter);
		QuestionListView.setOnItemClickListener(ItemClickListener);	
	}
	
	private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) 
		{
			// Only the exact string "1" counts as replied. Any other value, including "0", shows
			// the waiting alert instead of opening the reply screen.
			if (QuestionList.get(position).getIsReplay().equals("1")) 
			{
				Intent intent = new Intent(PoliceInterQuesListActivity.this, PoliceInterQuesReplyActivity.class);
				// PoliceInterQuesReplyActivity reads these extras by name and displays msgContent
				// and replyContent.
				intent.putExtra("quesId", QuestionList.get(position).getQuesId());
				intent.putExtra("msgContent", QuestionList.get(position).getMsgContent());
				intent.putExtra("replyContent", QuestionList.get(position).getReplyContent());
				intent.putExtra("replyName", QuestionList.get(position).getReplyName());
				intent.putExtra("typeName", QuestionList.get(position).getTypeName());
				startActivity(intent);
				// This list is finished here, so leaving the reply screen recreates the question
				// screen rather than returning to this list.
				finish();
			}
			else
			{
				SyvotraHelp.alert(PoliceInterQuesListActivity.this, "您当前的问题尚未回复\n请耐心等待");
			}
		}
	};

	
	
    /**
     * 获取警民互动问题列表
     * @param res				json字符串
     */
    private void parseJsonQuestionList(String res)
    {
    	// Any failure ends the loop: invalid JSON, a non-object element, or a missing key, since
    	// getString throws for absent names. Items added before the failure stay, so a partial
    	// list can be shown.
    	try 
    	{
    		JSONArray jsonObjs = new JSONArray(res);
    		
    		for (int i = 0; i < jsonObjs.length(); i++) 
    		{
			    JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);   
			    
			    QuestionClass ques = new QuestionClass(jsonObj.getString("ID"),
			    		jsonObj.getString("SendMessage"), jsonObj.getString("RealName"),
			    		jsonObj.getString("RealContent"), jsonObj.getString("TypeName"),
			    		jsonObj.getString("WxState"));
			    
			    QuestionList.add(ques);	
    		}
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    }
    
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {  
        // 按下的如果是BACK，返回警民互动页面
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {  
        	Intent intent = new Intent(this, PoliceInterQuestionActivity.class);
            startActivity(intent);
            finish();  
        }  
        
        // Returns false for every key, including back, so the event is not reported as handled.
        return false;
    }
    
    
    /**
     * getCount uses mArrayList while getView reads the outer QuestionList. init passes that same
     * list, so the two agree.
     */
    private class QuestionAdapter extends BaseAdapter 
    {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<QuestionClass> mArrayList;
		
		public QuestionAdapter(Context context, ArrayList<QuestionClass> arraylist)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);	
			mArrayList = arraylist;
		}
		
		public int getCount() 
		{
			return mArrayList.size();
		}

		public Object getItem(int position) 
		{
			// The click handler indexes QuestionList directly, so getItem and getItemId are not
			// relied on there.
			return null;
		}

		public long getItemId(int id) 
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				// A row is inflated only when no recycled view is passed in. A recycled row gets
				// its icon visibility and text reset below, so no earlier row's state carries
				// over.
				convertView = mInflater.inflate(R.layout.question_listview_item, null);
			}
			
			TextView question_content = (TextView)convertView.findViewById(R.id.question_content);
			ImageView reply_checkbox = (ImageView)convertView.findViewById(R.id.reply_checkbox);
			
			// The icon is hidden only for "0"; "1" or any other value shows it.
			if (QuestionList.get(position).getIsReplay().equals("0")) 
			{
				reply_checkbox.setVisibility(View.INVISIBLE);
			}
			else
			{
				reply_checkbox.setVisibility(View.VISIBLE);
			}
			
			// Numbering is 1-based: position 0 reads as question 1, followed by its message
			// content.
			question_content.setText("问题" + (position + 1) + ": " + QuestionList.get(position).getMsgContent());
			
			return convertView;
		}
    }
}
