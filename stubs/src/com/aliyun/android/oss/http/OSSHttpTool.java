// Stand-in for the old Aliyun OSS Android SDK (not on Maven Central): request signing (OSS's
// "OSS <id>:<base64 HMAC-SHA1>" header), headers and object metadata.
package com.aliyun.android.oss.http;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.utils.DateUtils;

import android.util.Base64;

import com.aliyun.android.oss.model.ObjectMetaData;

public class OSSHttpTool {

	/** The resource part of the signature: the path, as given. */
	public String generateCanonicalizedResource(String resource) {
		return resource;
	}

	public static String generateAuthorization(String accessId, String accessKey, String httpMethod, String contentMD5,
			String contentType, String date, String canonicalizedOSSHeaders, String canonicalizedResource) {
		String toSign = httpMethod + "\n" + nullToEmpty(contentMD5) + "\n" + nullToEmpty(contentType) + "\n"
				+ nullToEmpty(date) + "\n" + nullToEmpty(canonicalizedOSSHeaders) + canonicalizedResource;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(nullToEmpty(accessKey).getBytes("UTF-8"), "HmacSHA1"));
			byte[] sign = mac.doFinal(toSign.getBytes("UTF-8"));
			return "OSS " + accessId + ":" + Base64.encodeToString(sign, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the header unless the value is null or empty. */
	public static void addHttpRequestHeader(HttpRequest request, String name, String value) {
		if (value != null && value.length() > 0) {
			request.setHeader(name, value);
		}
	}

	/** "name:value\n" for each x-oss- header, names in lower case and sorted. */
	public static String generateCanonicalizedHeader(Map<String, String> headers) {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : headers.entrySet()) {
			String name = e.getKey().toLowerCase(java.util.Locale.US);
			if (name.startsWith("x-oss-")) {
				sorted.put(name, e.getValue());
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			sb.append(e.getKey()).append(':').append(e.getValue()).append('\n');
		}
		return sb.toString();
	}

	public static ObjectMetaData getObjectMetadataFromResponse(HttpResponse response) {
		ObjectMetaData meta = new ObjectMetaData();
		for (Header h : response.getAllHeaders()) {
			String name = h.getName().toLowerCase(java.util.Locale.US);
			if (name.equals("content-type")) {
				meta.setContentType(h.getValue());
			} else if (name.equals("cache-control")) {
				meta.setCacheControl(h.getValue());
			} else if (name.equals("content-disposition")) {
				meta.setContentDisposition(h.getValue());
			} else if (name.equals("content-encoding")) {
				meta.setContentEncoding(h.getValue());
			} else if (name.equals("expires")) {
				meta.setExpirationTime(DateUtils.parseDate(h.getValue()));
			} else if (name.startsWith("x-oss-meta-")) {
				meta.getAttrs().put(name, h.getValue());
			}
		}
		return meta;
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
