/*
 * Shows the web page for one fixed-content category in an embedded WebView, titled from
 * CommonFixedContentActivity.MsgTitleList by the msgType extra and loaded from a fixed server base
 * plus the webUrl extra. onCreate reads both extras, wires the title-bar back button, opens a
 * progress dialog, sets up the WebView and installs a client whose callbacks dismiss that dialog
 * when a page finishes or fails. The title-bar button and the hardware back key follow one rule:
 * type 3 returns to AppsViewPagerActivity, and any other type returns to
 * CommonFixedContentActivity with the type passed back as commonType, after which this activity
 * finishes.
 */
package org.syvotra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.syvotra.ui.AppsViewPagerActivity;

public class WebViewCommonActivity extends Activity {
	
	private ImageButton HomeBackBtn;
	private TextView Title = null;	//标题栏的标题
	private WebView mWebView = null;	//内部WebView对象
	/**
	 * Defaults to 0 when the extra is absent, and it indexes MsgTitleList, so it must lie within
	 * that array's bounds.
	 */
	private int MsgType = 0;	//页面中显示什么内容
	private String WebUrl = null;	//网络请求资源名称
	
	/**
	 * Created in onCreate and dismissed from the WebView client callbacks and from onKeyDown, so
	 * those paths all share this one dialog.
	 */
	ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_com);
		//取出上一个界面传来的消息内容类型
		MsgType = getIntent().getIntExtra("msgType", 0);
		WebUrl = getIntent().getStringExtra("webUrl");
		
		Title = (TextView)findViewById(R.id.title);
		Title.setText(CommonFixedContentActivity.MsgTitleList[MsgType]);
		HomeBackBtn = (ImageButton)findViewById(R.id.left_button);
		//标题栏返回按钮监听
		HomeBackBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				//类型3回到应用主界面，其余回到固定内容列表界面
				if(MsgType==3){
					intent = new Intent(WebViewCommonActivity.this, AppsViewPagerActivity.class);
				}else{
					intent = new Intent(WebViewCommonActivity.this, CommonFixedContentActivity.class);
					// For example, MsgType 2 reopens the list screen with commonType 2.
					intent.putExtra("commonType", MsgType);
				}
				
				startActivity(intent);				
				WebViewCommonActivity.this.finish();				
			}
		});
		// ProgressDialog.show without a cancel flag makes the dialog non-cancelable, so it stays
		// up until a client callback or the back key dismisses it.
		dialog = ProgressDialog.show(this,CommonFixedContentActivity.MsgTitleList[MsgType], "内容加载中，请稍候……");
		//需要通过网络来获取并以html格式显示
		mWebView = (WebView)findViewById(R.id.driving_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		//用户可自行缩放
		mWebView.getSettings().setBuiltInZoomControls(true);
		// LOAD_NO_CACHE sends each load to the network, so the page is fetched fresh every time
		// and an unreachable server reaches onReceivedError.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	//不使用缓存只从网络获取数据
		mWebView.loadUrl("http://203.0.113.10:8080/index/"+WebUrl);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true keeps navigation inside
				// the WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Dismissing here as well as in onPageFinished closes the dialog when the server
				// cannot be reached, and the toast appends WebView's error description.
				dialog.dismiss();
				Toast.makeText(WebViewCommonActivity.this, "网络连接失败，请重新加载！"+description, Toast.LENGTH_SHORT).show();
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
			dialog.dismiss();
			Intent intent = null;
			if(MsgType==3){
				intent = new Intent(this, AppsViewPagerActivity.class);
			}else{
				intent = new Intent(this, CommonFixedContentActivity.class);
				intent.putExtra("commonType", MsgType);
			}
			
			startActivity(intent);
			finish();			
		}
		
		// Returns false for every key, back included, so the event is reported as not consumed.
		return false;
		
	}
}
