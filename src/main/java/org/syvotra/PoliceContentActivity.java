/*
 * Displays one traffic police news item passed entirely through intent extras: the title and
 * content as HTML, the date as plain text, and an image loaded from the "imgurl" extra through
 * BitmapUtils. Nothing is fetched here other than that image. Both the back button and the back
 * key return to PoliceNewsActivity and finish this screen.
 */
package org.syvotra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class PoliceContentActivity extends Activity {

	private ImageButton BackBtn;
	private TextView Title;
	private String NewsTitle = null;
	private String NewsDate = null;
	private String NewsContent = null;
	private String NewsImgUrl = null;
	private TextView NewsTitleTextView = null;
	private TextView NewsDateTextView = null;
	private TextView NewsContentTextView = null;
	private ImageView NewsImageView = null;
	/**
	 * Created in onCreate for this activity only and used for the single news image.
	 */
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig bigPicDisplayConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_news_content);

		Title = (TextView) findViewById(R.id.title);
		Title.setText("交警动态");
		BackBtn = (ImageButton) this.findViewById(R.id.left_button);
		BackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PoliceContentActivity.this,
						PoliceNewsActivity.class);
				startActivity(intent);
				finish();
			}

		});

		// Each extra is read only once, at creation, so later changes to the intent aren't
		// reflected.
		NewsTitle = getIntent().getStringExtra("title");
		NewsTitleTextView = (TextView) findViewById(R.id.traff_police_news_title);
		NewsTitleTextView.setText(Html.fromHtml(NewsTitle));

		NewsDate = getIntent().getStringExtra("date");
		NewsDateTextView = (TextView) findViewById(R.id.traff_police_news_time);
		NewsDateTextView.setText(NewsDate);

		NewsContent = getIntent().getStringExtra("content");
		NewsContentTextView = (TextView) findViewById(R.id.detail_notice_content);
		NewsContentTextView.setText(Html.fromHtml(NewsContent));

		mBitmapUtils = new BitmapUtils(this);
		bigPicDisplayConfig = new BitmapDisplayConfig();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
		// used by a large picture.
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	    // Caps the decoded bitmap at the screen dimensions, so larger downloads are scaled down.
	    bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(getApplication()));  
		NewsImgUrl = getIntent().getStringExtra("imgurl");
		NewsImageView = (ImageView) findViewById(R.id.traff_police_news_image);
		// The image is bound to the view by URL with no callback given. The text views above are
		// filled before the image loads.
		mBitmapUtils.display(NewsImageView, NewsImgUrl, bigPicDisplayConfig,
				null);
	}

	/**
	 * 检测按键事件
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(PoliceContentActivity.this,
					PoliceNewsActivity.class);
			startActivity(intent);
			finish();
		}
		// Returns false for every key, even after back has finished the activity.
		return false;
	}

}
