// Stand-in for the old Aliyun OSS Android SDK (not on Maven Central): a stored object and its metadata.
package com.aliyun.android.oss.model;

public class OSSObject {
	private final String mBucketName;
	private final String mObjectKey;
	private ObjectMetaData mObjectMetaData;

	public OSSObject(String bucketName, String objectKey) {
		mBucketName = bucketName;
		mObjectKey = objectKey;
	}

	public void setObjectMetaData(ObjectMetaData objectMetaData) {
		mObjectMetaData = objectMetaData;
	}
}
