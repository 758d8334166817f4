// Stand-in for the old Aliyun OSS Android SDK (not on Maven Central): reads an object's metadata with a
// signed GET.
package com.aliyun.android.oss.task;

import java.util.Date;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import com.aliyun.android.oss.OSSException;
import com.aliyun.android.oss.http.HttpMethod;
import com.aliyun.android.oss.http.OSSHttpTool;
import com.aliyun.android.oss.model.OSSObject;
import com.aliyun.android.util.Helper;

public class GetObjectTask extends Task {

	public GetObjectTask(String bucketName, String objectKey) {
		super(HttpMethod.GET, bucketName, objectKey);
	}

	@Override
	protected HttpUriRequest generateHttpRequest() {
		String resource = httpTool.generateCanonicalizedResource("/" + getBucketName() + "/" + getObjectKey());
		HttpGet get = new HttpGet(OSS_END_POINT + resource);
		String date = Helper.getGMTDate(new Date());
		get.setHeader("Authorization", OSSHttpTool.generateAuthorization(accessId, accessKey, httpMethod.toString(), "", "", date, "", resource));
		get.setHeader("Date", date);
		return get;
	}

	public OSSObject getResult() throws OSSException {
		try {
			OSSObject object = new OSSObject(getBucketName(), getObjectKey());
			object.setObjectMetaData(OSSHttpTool.getObjectMetadataFromResponse(execute()));
			return object;
		} finally {
			releaseHttpClient();
		}
	}
}
