// Stand-in for the old Aliyun OSS Android SDK (not on Maven Central): stores an object with a signed PUT
// that the subclass builds (generateHttpRequest); getResult() sends it and gives the ETag.
package com.aliyun.android.oss.task;

import org.apache.http.Header;

import com.aliyun.android.oss.OSSException;
import com.aliyun.android.oss.http.HttpMethod;
import com.aliyun.android.oss.model.ObjectMetaData;

public abstract class PutObjectTask extends Task {
	private final ObjectMetaData mObjectMetaData = new ObjectMetaData();

	public PutObjectTask(String bucketName, String objectKey, String contentType) {
		super(HttpMethod.PUT, bucketName, objectKey);
		mObjectMetaData.setContentType(contentType);
	}

	public ObjectMetaData getObjectMetaData() {
		return mObjectMetaData;
	}

	public String getResult() throws OSSException {
		try {
			Header etag = execute().getFirstHeader("ETag");
			return etag == null ? null : etag.getValue();
		} finally {
			releaseHttpClient();
		}
	}
}
