package org.syvotra.utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class HttpUtilsHelp {
	private com.lidroid.xutils.HttpUtils httpUtils = null;
	private RequestParams params = null;
	private String str = null;

	public String Get(String url) {
		httpUtils = new com.lidroid.xutils.HttpUtils();
		params = new RequestParams();

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {

				str = arg0.getMessage();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				str = arg0.result;
			}
		});

		return str;
	}

	public String Post(String url, JSONObject obj) {
		httpUtils = new com.lidroid.xutils.HttpUtils();
		params = new RequestParams();

		StringEntity se = null;
		str = "";
		try {
			se = new StringEntity(obj.toString(), "UTF-8");
			se.setContentType("application/json");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		params.setContentType("application/json");
		params.setBodyEntity(se);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						str = arg0.getMessage();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						str = arg0.result;
					}
				});
		return str;

	}

}
