/*
 * Fetches one message by the "typeid" intent extra from the message service and fills the news
 * layout from the first element of the returned JSON array. The image is loaded from a fixed image
 * host plus the path given in the response. init must run before Send, because the success
 * callback writes into the views that init looks up. Both the back button and the back key return
 * to AppsViewPagerActivity and finish this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotra.ui.AppsViewPagerActivity;

public class PoliceContentDemoActivity extends Activity {

	private TextView Title;
	private ImageButton BackBtn;
	private String typeid;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig bigPicDisplayConfig;
	private TextView traff_police_news_title;
	private TextView traff_police_news_time;
	private ImageView traff_police_news_image;
	private TextView detail_notice_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_news_content_demo);

		Title = (TextView) findViewById(R.id.title);
		Title.setText("交警动态");
		
		// Looks up the views here, before Send can start a request whose callback fills them.
		init();

		// Requires the starting intent to carry an extras bundle. A bundle without "typeid" gives
		// null, which Send treats like an empty id.
		typeid = getIntent().getExtras().getString("typeid");
		BackBtn = (ImageButton) this.findViewById(R.id.left_button);
		BackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PoliceContentDemoActivity.this,
						AppsViewPagerActivity.class);
				startActivity(intent);
				finish();
			}

		});

		// Runs after typeid is read, since the request URL is built from it.
		Send();
	}

	/**
	 * 检测按键事件
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, AppsViewPagerActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	/**
	 * Only looks views up; their content comes from the response in Send.
	 */
	private void init() {
		traff_police_news_title = (TextView) findViewById(R.id.traff_police_news_title);
		traff_police_news_time = (TextView) findViewById(R.id.traff_police_news_time);
		traff_police_news_image = (ImageView) findViewById(R.id.traff_police_news_image);
		detail_notice_content = (TextView) findViewById(R.id.detail_notice_content);
	}

	private void Send() {
		// A null or empty typeid sends no request, so the views keep their layout text.
		if (typeid != null && !typeid.equals("")) {
			// typeid is appended to the path without encoding.
			String url = "http://203.0.113.10:9000/CarRun.svc/GetMessage/"
					+ typeid;
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure only a toast appears; the views are left unchanged.
							Toast.makeText(PoliceContentDemoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							 String result = responseInfo.result;
							 // Logs the whole response body under the tag "syvotra".
							 Log.d("syvotra",result);
							 JSONArray jsonArray;
							 JSONObject jsonObject;
							 try {
								jsonArray = new JSONArray(result);
								// Uses only the first element; an empty array makes getJSONObject
								// throw JSONException, which is caught below.
								jsonObject = jsonArray.getJSONObject(0);
								 Log.d("syvotra", jsonObject.toString());
								 
								 // Title and Context are rendered as HTML, while pubDate is shown
								 // as plain text.
								 traff_police_news_title.setText(Html.fromHtml(jsonObject.getString("Title")));
								 traff_police_news_time.setText(jsonObject.getString("pubDate"));
								 detail_notice_content.setText(Html.fromHtml(jsonObject.getString("Context")));
								 // A new BitmapUtils and display config are built on each
								 // successful response, using the application context rather than
								 // the activity.
								 bitmapUtils = new BitmapUtils(getApplication());
								 bigPicDisplayConfig = new BitmapDisplayConfig();
								 // Uses the same memory settings as PoliceContentActivity: 2-byte
								 // RGB_565 pixels, with size capped at the screen.
								 bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
								 bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(getApplication()));  
								 // ImgPath is appended directly to the image host prefix, so a
								 // path like "news/a.jpg" becomes prefix + "news/a.jpg" with no
								 // slash handling.
								 String picPath = "http://203.0.113.10:12345/" + jsonObject.getString("ImgPath");
								 bitmapUtils.display(traff_police_news_image, picPath, bigPicDisplayConfig, null);
							} catch (JSONException e) {
								// A JSON error leaves the fields set before the failing key filled
								// and the rest unchanged.
								e.printStackTrace();
							}
						}

					});
		}
	}
}
