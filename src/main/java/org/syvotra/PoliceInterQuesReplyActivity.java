/*
 * Shows one answered question, taking the question text and reply text from the intent extras
 * "msgContent" and "replyContent" sent by PoliceInterQuesListActivity. The replier label is fixed
 * text. The title-bar back button and the back key both reopen PoliceInterQuestionActivity and
 * finish this screen, rather than returning to the list, which finished itself when this opened.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

// 问题回复详情
public class PoliceInterQuesReplyActivity extends Activity
{
	private TextView Title = null;								// 标题
	private ImageButton HomeBackBtn = null;						// 返回按钮
	
	private TextView QuesContent = null;
	private TextView ReplyContent = null;
	private TextView ReplyName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_police_interaction_reply_content);
		Title = (TextView)findViewById(R.id.title);
		Title.setText("互动回复详情");
		
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(PoliceInterQuesReplyActivity.this, PoliceInterQuestionActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		QuesContent = (TextView)findViewById(R.id.question_content);
		// A missing extra yields null, which the TextView shows as empty text.
		QuesContent.setText(getIntent().getStringExtra("msgContent"));
		
		ReplyContent = (TextView)findViewById(R.id.reply_content);
		ReplyContent.setText(getIntent().getStringExtra("replyContent"));
		
		ReplyName = (TextView)findViewById(R.id.reply_name);
		ReplyName.setText("回复人: 滨州交警");
	}
	
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{    
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {  
        	Intent intent = new Intent(this, PoliceInterQuestionActivity.class);
            startActivity(intent);
            finish();  
        }  
        
        // Returns false for every key, so the back event is not marked as handled.
        return false;
    }
}
