/*
 * Shows one string resource chosen by the 1-based "contentNum" extra, which defaults to 1. The
 * back button and the back key both start FillPermitPlateActivity and finish this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ProcGuideContentActivity extends Activity {
	
	/**
	 * String resource ids, indexed by contentNum minus one.
	 */
	private int[] ContentIdx = {};
	private ImageButton HomeBackBtn;
	private TextView GuideContentText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proc_guide_content);
		
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProcGuideContentActivity.this, FillPermitPlateActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		GuideContentText = (TextView)findViewById(R.id.guide_content);
		int contentNum = getIntent().getIntExtra("contentNum", 1);
		// For example, contentNum 3 reads ContentIdx[2] and passes that id to getString.
		GuideContentText.setText(getString(ContentIdx[contentNum-1]));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ProcGuideContentActivity.this, FillPermitPlateActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

}
