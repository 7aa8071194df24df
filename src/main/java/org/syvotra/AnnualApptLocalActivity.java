/*
 * Turns the date picked on the calendar into a URL path segment, sends one GET request, and passes
 * the raw response text on to AnnualApptLocalResultActivity. While the request runs, a progress
 * dialog covers the screen; both callbacks dismiss it. Back, by key or button, goes to
 * AnnualApptActivity and closes this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//本地车检预约：在日历上选择日期，查询当天各时间段的预约情况，跳转到时间表
public class AnnualApptLocalActivity extends Activity {

	private CalendarView ApptCalendar;
	/**
	 * Created for each request and dismissed in whichever callback runs.
	 */
	private ProgressDialog WaitProgress;

	private View.OnClickListener BtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				startActivity(new Intent(AnnualApptLocalActivity.this, AnnualApptActivity.class));
				finish();
				break;
			case R.id.next_step_btn:
				// getDate is the selected day in milliseconds; it is formatted in the device's
				// time zone as year-month-day.
				String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ApptCalendar.getDate()));
				httpGetApptTimes(date);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_annual_appt_local);

		((TextView) findViewById(R.id.title)).setText("车检预约");
		((ImageButton) findViewById(R.id.left_button)).setOnClickListener(BtnClickListener);
		ApptCalendar = (CalendarView) findViewById(R.id.annual_appt_calendar);
		((Button) findViewById(R.id.next_step_btn)).setOnClickListener(BtnClickListener);
	}

	private void httpGetApptTimes(String date) {
		WaitProgress = ProgressDialog.show(this, "车检预约", "查询预约时间段中，请稍候……");
		new HttpUtils().send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.1:9000/CarRun.svc/SeljcxyyInfor/" + date,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						WaitProgress.dismiss();
						Toast.makeText(AnnualApptLocalActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						WaitProgress.dismiss();
						Intent intent = new Intent(AnnualApptLocalActivity.this, AnnualApptLocalResultActivity.class);
						// This screen does no parsing; whatever body the server returns is
						// forwarded as a string extra.
						intent.putExtra("annualApptRes", responseInfo.result);
						startActivity(intent);
						// Finishing means the result screen cannot return here through the
						// activity stack.
						finish();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, AnnualApptActivity.class));
			finish();
		}
		// super.onKeyDown is never called, so no key gets default handling on this screen.
		return false;
	}
}
