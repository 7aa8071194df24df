/*
 * Displays a caller-supplied web address in an embedded WebView under a caller-supplied title,
 * both taken from the titleName and webUrl extras. onCreate sets the title, opens a progress
 * dialog with the same title, enables JavaScript and zoom, loads the address as given, and
 * installs a client that keeps links in the view and dismisses the dialog when a page finishes or
 * fails. Both the title-bar button and the back key return to AppsViewPagerActivity and finish
 * this activity.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.syvotra.ui.AppsViewPagerActivity;

public class WebViewRoadActivity extends Activity {
	
	private ImageButton HomeBackBtn;
	private TextView Title = null;	//标题栏的标题
	private WebView mWebView = null;	//内部WebView对象
	
	private String TitleName = null;	//标题栏的标题
	private String WebUrl = null;	//网络请求地址

	
	/**
	 * Created in onCreate before loading starts, and the client callbacks dismiss it, so the first
	 * finished or failed page removes it.
	 */
	ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_com);
		
		TitleName = getIntent().getStringExtra("titleName");
		WebUrl = getIntent().getStringExtra("webUrl");
		
		Title = (TextView)findViewById(R.id.title);
		Title.setText(TitleName);
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		//标题栏返回按钮监听
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//回到应用主界面
				Intent intent = new Intent(WebViewRoadActivity.this, AppsViewPagerActivity.class);
				
				startActivity(intent);				
				WebViewRoadActivity.this.finish();				
			}
		});
		// ProgressDialog.show without a cancel flag makes the dialog non-cancelable, so it stays
		// up until onPageFinished or onReceivedError dismisses it.
		dialog = ProgressDialog.show(this,TitleName, "内容加载中，请稍候……");
		//需要通过网络来获取并以html格式显示
		mWebView = (WebView)findViewById(R.id.driving_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		//用户可自行缩放
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Unlike the fixed-content screen, no cache mode is set here, so the WebView's default
		// caching applies, and the address is used exactly as passed in with no base prefix.
		mWebView.loadUrl(WebUrl);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading in this view keeps followed links inside the
				// WebView.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dialog.dismiss();
				Toast.makeText(WebViewRoadActivity.this, "网络连接失败，请重新加载！"+description, Toast.LENGTH_SHORT).show();
			 }

			@Override
			public void onPageFinished(WebView view, String url) {	
				super.onPageFinished(view, url);
				dialog.dismiss();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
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
		
		// Returns false for every key, including back, which is handled above only by starting the
		// main screen and finishing.
		return false;
		
	}
}
