/*
 * Shows a web page whose title and address come from the "titleName" and "webUrl" extras. A
 * progress dialog covers the load until the WebViewClient reports that the page finished or
 * failed. Link taps load inside the same view. The title-bar button and the back key both open
 * AppsViewPagerActivity and finish this screen.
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

public class ActivityRadio extends Activity {
	private TextView Title = null;
	private ImageButton HomeBackBtn;
	private WebView mWebView = null;
	private String TitleName = null;
	private String WebUrl = null;
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_com);
        
      // Both extras are read as given; no default is applied if either is missing.
      TitleName = getIntent().getStringExtra("titleName");
		WebUrl = getIntent().getStringExtra("webUrl");
		
		Title = (TextView) findViewById(R.id.title);
		Title.setText(TitleName);
		
        //顶部返回按钮
        HomeBackBtn = (ImageButton) findViewById(R.id.left_button);
        HomeBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				//点击后跳转到主页面
				Intent intent = new Intent(ActivityRadio.this,AppsViewPagerActivity.class);
				startActivity(intent);
				finish();
			}
		});
        //对话框
		dialog = ProgressDialog.show(this,
				TitleName,
				"内容加载中，请稍候……");
        /*********************** WebView 设置参数 *********************/
        mWebView = (WebView) findViewById(R.id.driving_webview);
        //设置JS支持
		mWebView.getSettings().setJavaScriptEnabled(true);
		//设置显示放大缩小按钮
		mWebView.getSettings().setBuiltInZoomControls(true);
        // 载入网页
        mWebView.loadUrl(WebUrl);
        //设置WebViewClient
        mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing links to another app.
				view.loadUrl(url);
				return true;
			}
			//当加载网页失败时提示
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) 
			{
				// Closes the dialog so the error toast is not hidden behind it; the description is
				// appended to the message.
				dialog.dismiss();
				Toast.makeText(ActivityRadio.this, "网络连接失败，请重新加载！"+description, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onPageFinished(WebView view, String url) 
			{
				super.onPageFinished(view, url);
				dialog.dismiss();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				super.onPageStarted(view, url, favicon);
			}
		});
	}
	//点击返回按钮跳转至主页面
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(ActivityRadio.this,AppsViewPagerActivity.class);
			startActivity(intent);
			finish();
		}
		// Returns false for every key without calling super.
		return false;
	}
	/**
	 * The field is declared here but is assigned in onCreate before loadUrl, so the client
	 * callbacks find a showing dialog.
	 */
	ProgressDialog dialog = null;
}
