// Stand-in for the old Aliyun OSS Android SDK (not on Maven Central): the HTTP methods of its tasks.
package com.aliyun.android.oss.http;

public enum HttpMethod {
	GET, PUT
}
