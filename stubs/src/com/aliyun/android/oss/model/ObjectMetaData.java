// Stand-in for the old Aliyun OSS Android SDK (not on Maven Central): the standard headers and the
// x-oss-meta-* attributes of a stored object.
package com.aliyun.android.oss.model;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectMetaData {
	private String mContentType;
	private String mCacheControl;
	private String mContentDisposition;
	private String mContentEncoding;
	private Date mExpirationTime;
	private final Map<String, String> mAttrs = new LinkedHashMap<String, String>();

	public String getContentType() { return mContentType; }
	public void setContentType(String contentType) { mContentType = contentType; }
	public String getCacheControl() { return mCacheControl; }
	public void setCacheControl(String cacheControl) { mCacheControl = cacheControl; }
	public String getContentDisposition() { return mContentDisposition; }
	public void setContentDisposition(String contentDisposition) { mContentDisposition = contentDisposition; }
	public String getContentEncoding() { return mContentEncoding; }
	public void setContentEncoding(String contentEncoding) { mContentEncoding = contentEncoding; }
	public Date getExpirationTime() { return mExpirationTime; }
	public void setExpirationTime(Date expirationTime) { mExpirationTime = expirationTime; }

	/** x-oss-meta-* headers, by full header name. */
	public Map<String, String> getAttrs() { return mAttrs; }
}
