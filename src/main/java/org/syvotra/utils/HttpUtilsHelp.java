/*
 * Performs blocking GET and JSON POST requests through xUtils' sendSync and returns the response
 * body as a string. Any exception is caught and its message returned in place of the body, so a
 * caller cannot tell an error from a response by return type alone. Each call reassigns the
 * instance fields before use.
 */
package org.syvotra.utils;

import com.lidroid.xutils.http.RequestParams;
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

		try {
			str = httpUtils.sendSync(HttpRequest.HttpMethod.GET, url).readString();
		} catch (Exception arg0) {

			// On failure the returned string is the exception message, which may be null.
			str = arg0.getMessage();
		}

		return str;
	}

	public String Post(String url, JSONObject obj) {
		httpUtils = new com.lidroid.xutils.HttpUtils();
		params = new RequestParams();

		StringEntity se = null;
		str = "";
		try {
			// If UTF-8 were rejected, se would stay null and a null body entity would be sent.
			se = new StringEntity(obj.toString(), "UTF-8");
			se.setContentType("application/json");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		params.setContentType("application/json");
		params.setBodyEntity(se);
		try {
			str = httpUtils.sendSync(HttpRequest.HttpMethod.POST, url, params).readString();
		} catch (Exception arg0) {
			str = arg0.getMessage();
		}
		return str;

	}

}
