/*
 * Shows the permit and plate reissue menu. One shared click listener dispatches on view id to the
 * home screen or to one of three forms. The driving-licence option opens its own activity. The
 * vehicle-licence and plate options both open FillPlateVehLicActivity and tell it which form to
 * show through a "fillType" extra of 2 or 3. Every navigation, including the Back key, finishes
 * this activity.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.syvotra.ui.AppsViewPagerActivity;

public class FillPermitPlateActivity extends Activity{

	private TextView Title = null;
	private ImageButton HomeBackBtn = null;
	
	private Button FillDrivingLicBtn = null;
	private Button FillVehicleLicBtn = null;
	private Button FillPlateBtn = null;
	
	/**
	 * One listener serves all four buttons. Adding a button means registering it in onCreate and
	 * adding its id as a case here.
	 */
	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()) {
			
			case R.id.left_button:
				
				Intent h_intent = new Intent(FillPermitPlateActivity.this,
						AppsViewPagerActivity.class);
				startActivity(h_intent);
				finish();
				break;
			
			case R.id.fill_driving_license_btn:
				
				Intent intent = new Intent(FillPermitPlateActivity.this,
						FillDrivingLicenseActivity.class);
				startActivity(intent);
				finish();
				break;
				
			case R.id.fill_vehicle_license_btn:
				
				Intent vehLicIntent = new Intent(FillPermitPlateActivity.this,
						FillPlateVehLicActivity.class);
				// This value and the 3 used for plates let one activity handle both forms. Type 1
				// is the driving-licence flow, which sets it inside FillPlateClass instead.
				vehLicIntent.putExtra("fillType", 2);
				startActivity(vehLicIntent);
				finish();
				break;
				
			case R.id.fill_plate_btn:
				
				Intent plateIntent = new Intent(FillPermitPlateActivity.this,
						FillPlateVehLicActivity.class);
				plateIntent.putExtra("fillType", 3);
				startActivity(plateIntent);
				finish();
				break;
			// Ids not listed above are ignored.
			default : 
				
			}
			
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_permit_plate);
		Title = (TextView) findViewById(R.id.title);
		Title.setText("补牌补证");
		
		HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(BtnClickListener);
		
		FillDrivingLicBtn = (Button) findViewById(R.id.fill_driving_license_btn);
		FillDrivingLicBtn.setOnClickListener(BtnClickListener);
		FillVehicleLicBtn= (Button) findViewById(R.id.fill_vehicle_license_btn);
		FillVehicleLicBtn.setOnClickListener(BtnClickListener);
		FillPlateBtn = (Button) findViewById(R.id.fill_plate_btn);
		FillPlateBtn.setOnClickListener(BtnClickListener);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Matches the title-bar home button. Returning false leaves other keys to their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, AppsViewPagerActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
}
