/*
 * Shows the details of one booked inspection, filling each field from the string extras set by
 * AnnualApptQueryResultActivity's item click, with the inspection station as fixed text. Both the
 * title-bar button and the back key relaunch the query results screen without extras and finish
 * this one. That screen then rebuilds its list from the results kept in GlobalParam.ViolResults.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class AnnualApptResContentActivity extends Activity {
	private TextView TitleTextView = null;
	private ImageButton BackBtn = null;
	private TextView ApptName = null;
	private TextView ApptTel = null;
	private TextView PlateType = null;
	private TextView PlateNum = null;
	private TextView VehicleNum = null;
	private TextView ApptTime = null;
	private TextView DetectAddr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_annual_appt_query_res_content);
		
		TitleTextView = (TextView) findViewById(R.id.title);
		TitleTextView.setText("车检预约详情");
		BackBtn = (ImageButton) findViewById(R.id.left_button);
		BackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AnnualApptResContentActivity.this, AnnualApptQueryResultActivity.class);
				startActivity(intent);
				AnnualApptResContentActivity.this.finish();
			}
		});
		
		ApptName = (TextView) findViewById(R.id.appt_name);
		// Each key must match the name put by the query results screen exactly, or getStringExtra
		// yields null.
		ApptName.setText(getIntent().getStringExtra("ApptName"));
		ApptTel = (TextView) findViewById(R.id.appt_tel);
		ApptTel.setText(getIntent().getStringExtra("ApptTel"));
		PlateType = (TextView) findViewById(R.id.plate_type);
		PlateType.setText(getIntent().getStringExtra("PlateType"));
		PlateNum = (TextView) findViewById(R.id.plate_num);
		PlateNum.setText(getIntent().getStringExtra("PlateNum"));
		VehicleNum = (TextView) findViewById(R.id.plate_indentif);
		VehicleNum.setText(getIntent().getStringExtra("VehicleNum"));
		ApptTime = (TextView) findViewById(R.id.appt_time);
		ApptTime.setText(getIntent().getStringExtra("ApptTime"));
		DetectAddr = (TextView) findViewById(R.id.detech_addr);
		// The address is fixed and matches the station name the slot list screen stores with each
		// slot.
		DetectAddr.setText("示范检验站");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same route as the title-bar button, and false is returned for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, AnnualApptQueryResultActivity.class);
			startActivity(intent);
			this.finish();
		}
		return false;
	}

}
