/*
 * Shows a static screen whose title comes from the titleName extra. Both the title-bar back button
 * and the hardware back key start AppsViewPagerActivity and then finish this activity.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.syvotra.ui.AppsViewPagerActivity;

public class XxxContinueActivity extends Activity {
	
	private ImageButton HomeBackBtn;
	private TextView Title = null;	//标题栏的标题
	private String TitleName = null;	//标题栏的标题	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xxx_continue);
		
		
		// A missing extra yields null, which TextView.setText shows as an empty title.
		TitleName = getIntent().getStringExtra("titleName");		
		
		Title = (TextView)findViewById(R.id.title);
		Title.setText(TitleName);
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		//标题栏返回按钮监听
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//回到应用主界面
				Intent intent = new Intent(XxxContinueActivity.this, AppsViewPagerActivity.class);
				
				startActivity(intent);				
				XxxContinueActivity.this.finish();				
			}
		});

	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, AppsViewPagerActivity.class);
			
			startActivity(intent);
			finish();			
		}
		
		// Returns false for every key; back is handled above only by starting the main screen and
		// finishing.
		return false;
		
	}
}
