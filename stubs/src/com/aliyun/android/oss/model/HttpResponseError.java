// Stand-in for the old Aliyun OSS Android SDK (not on Maven Central): an error reply, its status and body.
package com.aliyun.android.oss.model;

public class HttpResponseError {
	private final int mStatusCode;
	private final String mBody;

	public HttpResponseError(int statusCode, String body) {
		mStatusCode = statusCode;
		mBody = body;
	}

	@Override
	public String toString() {
		return "HTTP " + mStatusCode + (mBody == null || mBody.length() == 0 ? "" : ": " + mBody);
	}
}
