// Stand-in for the old Aliyun OSS Android SDK (not on Maven Central): content types of stored objects;
// toString() gives the MIME type.
package com.aliyun.android.oss.http;

public enum HttpContentType {
	DIR("application/octet-stream");

	private final String mMimeType;

	HttpContentType(String mimeType) {
		mMimeType = mimeType;
	}

	@Override
	public String toString() {
		return mMimeType;
	}
}
