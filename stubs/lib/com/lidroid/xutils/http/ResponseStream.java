// Stand-in for xUtils 2's ResponseStream: the answer that HttpUtils.sendSync returns.
package com.lidroid.xutils.http;

import java.io.IOException;

public final class ResponseStream {
	private final String body;
	private final int statusCode;

	public ResponseStream(String body, int statusCode) {
		this.body = body;
		this.statusCode = statusCode;
	}

	public String readString() throws IOException {
		return body;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
