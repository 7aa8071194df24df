// Stand-in for xUtils 2's HttpUtils: sends a request with HttpURLConnection (so the JVM's proxy
// settings apply) on a background thread and calls back on the main looper, or on the calling thread
// (sendSync). No response cache.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "xutils-http");
		t.setDaemon(true);
		return t;
	});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private int timeout = 15000;
	private int soTimeout = 15000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
		return this;
	}

	/** Accepted for the callers' sake: there is no response cache to expire. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		POOL.execute(() -> {
			try {
				ResponseStream response = sendSync(method, url, params);
				@SuppressWarnings("unchecked")
				T result = (T) response.readString();
				MAIN.post(() -> callBack.onSuccess(new ResponseInfo<T>(result, response.getStatusCode())));
			} catch (HttpException e) {
				MAIN.post(() -> callBack.onFailure(e, e.getMessage()));
			} catch (Exception e) {
				MAIN.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
			}
		});
	}

	public ResponseStream sendSync(HttpMethod method, String url) throws HttpException {
		return sendSync(method, url, null);
	}

	/** Sends the request on the calling thread; a status of 300 or more is thrown as an HttpException. */
	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod(method.name());
			if (params != null) {
				for (Map.Entry<String, String> h : params.getHeaders().entrySet())
					conn.setRequestProperty(h.getKey(), h.getValue());
				if (params.getContentType() != null)
					conn.setRequestProperty("Content-Type", params.getContentType());
				if (params.getBodyEntity() != null) {
					conn.setDoOutput(true);
					try (OutputStream out = conn.getOutputStream()) {
						params.getBodyEntity().writeTo(out);
					}
				}
			}
			int code = conn.getResponseCode();
			if (code >= 300)
				throw new HttpException(code, code + " " + conn.getResponseMessage());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				in.transferTo(body);
			}
			return new ResponseStream(body.toString(StandardCharsets.UTF_8), code);
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	/** Percent-encodes, as UTF-8, the characters of a URL that are not printable ASCII. */
	static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			if (b > 32 && b < 127)
				sb.append((char) b);
			else
				sb.append('%').append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
