/*
 * Shows one push notification's title, text and date on a screen opened from a notification click.
 * onCreate reads the title and content extras and splits the content into body and date on the
 * "@#" marker. It then fills three text views; without the marker the whole content becomes the
 * body and today's date is shown. Both the header back button and the hardware back key start the
 * pager activity and finish this one, so the message screen does not stay behind.
 */
package org.syvotra.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.syvotra.R;
import org.syvotra.ui.AppsViewPagerActivity;

public class CustomActivity extends Activity{
	
	private TextView MsgTitleTextView = null;//信息标题
	private TextView MsgContentTextView = null;//信息内容
	private TextView MsgDateTextView = null;//信息发送时间
	
	/**
	 * Parsed values from the launching intent, set once in onCreate and shown as they are; a
	 * missing extra leaves the matching field null.
	 */
	private String MsgTitle = null;
	private String MsgContent = null;
	private String MsgDate = null;
	
	private TextView Title = null;
	
	private ImageButton HomeBackBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_custom_push_message);		
		Title = (TextView)findViewById(R.id.title);
		Title.setText(this.getResources().getString(R.string.app_name));
		
		HomeBackBtn = (ImageButton)this.findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {   
				// The receiver opens this screen with FLAG_ACTIVITY_NEW_TASK, so the pager may not
				// be behind it; starting the pager explicitly gives a fixed destination before
				// this activity finishes.
				Intent inten=new Intent(CustomActivity.this,AppsViewPagerActivity.class);
				startActivity(inten);
				finish();		
			}
		});
		
		Intent intent = this.getIntent();
		MsgTitle = intent.getStringExtra("notification_title");
		String content = intent.getStringExtra("notification_content");
		
		SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd");
		// 内容格式为 "正文@#日期"，没有日期时使用当天日期
		if (content != null && content.contains("@#")){
			// Only the first two pieces of the split are used: "text@#D" gives body "text" and
			// date "D", and "a@#b@#c" gives body "a" and date "b", dropping "c".
			MsgContent = content.split("@#")[0];
			MsgDate = content.split("@#")[1];
		}else {
			MsgContent = content;
			// This path also covers a missing content extra, where the body stays null; the date
			// falls back to the current day in yyyy-MM-dd form.
			MsgDate = dateFm.format(new Date()); 
		}
					
		//设置信息标题
		MsgTitleTextView = (TextView)findViewById(R.id.push_msg_title);
		MsgTitleTextView.setText(MsgTitle);
		//设置信息发送时间
		MsgDateTextView = (TextView)findViewById(R.id.push_msg_date);
		MsgDateTextView.setText(MsgDate);		 
		//设置信息内容
		MsgContentTextView = (TextView)findViewById(R.id.detail_notice_content);
	    MsgContentTextView.setText(MsgContent);
	}
	
	/*
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	     //返回键时回到主界面
		if (keyCode == KeyEvent.KEYCODE_BACK){
		    Intent intent = new Intent(this, AppsViewPagerActivity.class);
		    startActivity(intent);  
		    //结束当前的Activity组件 
	    	this.finish();
	    }
		// false is returned for every key, so the framework's own key handling still runs after
		// this method, including for the back key handled above.
		return false;
	}	
}
