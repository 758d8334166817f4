// Stand-in for the old Aliyun OSS Android SDK (not on Maven Central): a failed storage call.
package com.aliyun.android.oss;

import com.aliyun.android.oss.model.HttpResponseError;

/** An IOException, so image loaders that may only throw IOException can hand it on. */
public class OSSException extends java.io.IOException {
	public OSSException() {
	}

	public OSSException(String message) {
		super(message);
	}

	public OSSException(Throwable cause) {
		super(cause);
	}

	public OSSException(HttpResponseError error) {
		super(error == null ? null : error.toString());
	}
}
