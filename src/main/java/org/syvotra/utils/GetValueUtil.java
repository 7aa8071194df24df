/*
 * Sends asynchronous POST, GET, PUT and DELETE requests through xUtils and reports each outcome to
 * the caller's Android Handler as a Message. Success posts the response body in obj with what left
 * at 0; failure posts an empty string with what set to 2457, so handlers branch on what. A
 * separate method walks a directory tree, collecting files into a list held on the instance.
 */
package org.syvotra.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetValueUtil {
	private Context context;
	/**
	 * Grows with each getFile call on this instance; nothing here clears it.
	 */
	List<File> mFileList = new ArrayList<File>(); // 收集到的文件

	public GetValueUtil(Context context) {
		this.context = context;
	}
	public GetValueUtil(){

	}
	public void postValue(String url, RequestParams params, final Handler handler) {
		com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
		// Connection and socket timeouts are both 60000 ms, one minute; the other three request
		// methods use the same values.
		httpUtils.configTimeout(60000);
		httpUtils.configSoTimeout(60000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						// Only the POST path logs the failure's cause, code and message before
						// reporting it.
						Log.i("http", ">>>" + arg0.getCause());
						Log.i("http", ">>>" + arg0.getExceptionCode());
						Log.i("http", ">>>" + arg0.getMessage());
						sendMessageFail(handler);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						sendMessage(arg0.result, handler);
					}
				});

	}

	public void getValue(String url, RequestParams params, final Handler handler) {
		com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
		 httpUtils.configTimeout(60000);
		 httpUtils.configSoTimeout(60000);
		// A cache expiry of 1 ms makes any cached GET result stale almost at once, so repeated
		// identical GETs go back to the server.
		httpUtils.configCurrentHttpCacheExpiry(1);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						sendMessageFail(handler);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						sendMessage(arg0.result, handler);
					}

				});
	}

	public void putValue(String url, RequestParams params,
			final Handler handler) {
		com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
		 httpUtils.configTimeout(60000);
		 httpUtils.configSoTimeout(60000);
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						sendMessageFail(handler);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						sendMessage(arg0.result, handler);
					}

				});
	}

	public void DeleteValue(String url, RequestParams params,
			final Handler handler) {
		com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
		 httpUtils.configTimeout(60000);
		 httpUtils.configSoTimeout(60000);
		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						sendMessageFail(handler);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						sendMessage(arg0.result, handler);
					}

				});
	}

	/**
	 * Every success goes through here with what left at 0, which a handler tells apart from
	 * sendMessageFail's 2457; the message is processed on the thread of the handler's looper.
	 */
	public void sendMessage(Object arg, Handler handler) {
		Message msg = new Message();
		msg.obj = arg;
		handler.sendMessage(msg);
	}

	/**
	 * obj is an empty string rather than null, so handlers can cast obj to String on either path.
	 */
	public void sendMessageFail(Handler handler) {
		Message msg = new Message();
		msg.obj = "";
		msg.what = 2457;
		handler.sendMessage(msg);
	}
	/**
	 * * 遍历指定文件夹下的文件
	 *
	 * @param file
	 *            指定文件夹的路径
	 */
	public List<File> getFile(File file) {
		// listFiles returns null when file is not a directory or cannot be read, and the for loop
		// then throws NullPointerException.
		File[] fileArray = file.listFiles(); // 取得文件夹下的所有文件
		for (File f : fileArray) { // 遍历
			// Subdirectories recurse depth-first into the same mFileList, so the result holds
			// every regular file in the tree but no directories.
			if (f.isFile()) {
				mFileList.add(f);
			} else {
				// 如果是文件夹，就继续调用本方法，递归
				getFile(f);
			}
		}
		// Returns the shared field, not a copy, so it also holds files from earlier calls.
		return mFileList;
	}

}
