// Stand-in for the old Aliyun OSS Android SDK (not on Maven Central): one signed HTTP call on an object
// of a bucket. The storage host is the system property "oss.host" (host:port, default 127.0.0.1:8090,
// the local stubs/server), reached over plain http at http://<host>/<bucket>/<key>.
package com.aliyun.android.oss.task;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.aliyun.android.oss.OSSException;
import com.aliyun.android.oss.http.HttpMethod;
import com.aliyun.android.oss.http.OSSHttpTool;
import com.aliyun.android.oss.model.HttpResponseError;

@SuppressWarnings("deprecation")
abstract class Task {
	public static final String OSS_HOST = System.getProperty("oss.host", "127.0.0.1:8090");
	public static final String OSS_END_POINT = "http://" + OSS_HOST;

	protected final OSSHttpTool httpTool = new OSSHttpTool();
	protected final HttpMethod httpMethod;
	protected String accessId;
	protected String accessKey;
	private final String mBucketName;
	private final String mObjectKey;
	private DefaultHttpClient mClient;

	Task(HttpMethod method, String bucketName, String objectKey) {
		httpMethod = method;
		mBucketName = bucketName;
		mObjectKey = objectKey;
	}

	public String getBucketName() {
		return mBucketName;
	}

	public String getObjectKey() {
		return mObjectKey;
	}

	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	protected abstract HttpUriRequest generateHttpRequest();

	/** Sends the request; a status of 400 or more is an OSSException. */
	protected HttpResponse execute() throws OSSException {
		HttpUriRequest request = generateHttpRequest();
		if (request == null) {
			throw new OSSException("no request for " + mObjectKey);
		}
		mClient = new DefaultHttpClient();
		HttpResponse response;
		try {
			response = mClient.execute(request);
		} catch (IOException e) {
			releaseHttpClient();
			throw new OSSException(e);
		}
		if (response.getStatusLine().getStatusCode() >= 400) {
			HttpResponseError error = getResponseError(response);
			releaseHttpClient();
			throw new OSSException(error);
		}
		return response;
	}

	protected HttpResponseError getResponseError(HttpResponse response) {
		String body = null;
		try {
			body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			// the status alone
		}
		return new HttpResponseError(response.getStatusLine().getStatusCode(), body);
	}

	protected void releaseHttpClient() {
		if (mClient != null) {
			mClient.getConnectionManager().shutdown();
			mClient = null;
		}
	}
}
