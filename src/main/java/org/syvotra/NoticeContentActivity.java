/*
 * Shows one notice taken from the JSON array cached in GlobalParam.NoticeResults, chosen by the
 * "noticeIndex" intent extra. Both the back button and the back key return to NoticeActivity and
 * finish this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotra.enity.GlobalParam;

/**
 * The notice list itself is read from GlobalParam and is not fetched here.
 */
public class NoticeContentActivity extends Activity {

	private ImageButton HomeBackBtn;
	private int NoticeIndex = 0;

	private TextView NoticeTitle = null;
	private TextView NoticeDate = null;
	private TextView NoticeContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_content);
		HomeBackBtn = (ImageButton) this.findViewById(R.id.left_button);
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoticeContentActivity.this,
						NoticeActivity.class);
				startActivity(intent);
				finish();
			}

		});

		// Defaults to 0, so a missing extra shows the first notice.
		NoticeIndex = this.getIntent().getIntExtra("noticeIndex", 0);

		NoticeTitle = (TextView) findViewById(R.id.notice_title);
		NoticeDate = (TextView) findViewById(R.id.notice_date);
		NoticeContent = (TextView) findViewById(R.id.detail_notice_content);

		// With no cached notices, the views keep their layout text.
		if (GlobalParam.NoticeResults != null) {
			this.parseJsonNotices(GlobalParam.NoticeResults);
		}

	}

	@SuppressWarnings("deprecation")
	private void parseJsonNotices(String result) {
		try {
			JSONArray jsonarr = new JSONArray(result);

			// Walks every index but fills the views only at the one that matches. An index of 2
			// shows the third element, and an index past the end fills nothing.
			for (int i = 0; i < jsonarr.length(); i++) {
				if (this.NoticeIndex == i) {
					// Title and Context are rendered as HTML, while pubDate is shown as plain
					// text.
					JSONObject jsonobj = (JSONObject) jsonarr.opt(i);

					NoticeTitle.setText(Html.fromHtml(jsonobj
							.getString("Title")));

					NoticeDate.setText(jsonobj.getString("pubDate"));

					NoticeContent.setText(Html.fromHtml(jsonobj
							.getString("Context")));
				}
			}
		} catch (Exception e) {
			// A parse error or missing key leaves the views filled only up to the failing field.
			e.printStackTrace();
		}
	}

	/**
	 * 检测按键事件
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(NoticeContentActivity.this,
					NoticeActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
}
