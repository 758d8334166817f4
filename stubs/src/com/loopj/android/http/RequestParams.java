// Shadow of android-async-http 1.4.6's RequestParams (replaces the jar's class), written for this app:
// getParamsList/getParamString are public and getUrlParams(key) reads a value back. add and put both
// set a key's single value (a later call replaces it). Files go through put(String, Object), so a
// put(key, <generic value>) picks the String form. With files the entity is multipart, else a
// URL-encoded form.
package com.loopj.android.http;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams implements Serializable {
	public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

	protected String contentEncoding = "UTF-8";
	protected final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	protected final Map<String, FileWrapper> fileParams = new LinkedHashMap<String, FileWrapper>();

	public RequestParams() {
	}

	/** Takes each entry whose key and value aren't null, as text. */
	public RequestParams(Map<?, ?> source) {
		if (source != null) {
			for (Map.Entry<?, ?> entry : source.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					put(entry.getKey().toString(), entry.getValue().toString());
				}
			}
		}
	}

	public synchronized void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	public void put(String key, long value) {
		put(key, String.valueOf(value));
	}

	/** A File is sent as a file part; any other value as its text. */
	public synchronized void put(String key, Object value) {
		if (key == null || value == null) {
			return;
		}
		if (value instanceof File) {
			fileParams.put(key, new FileWrapper((File) value, null));
		} else {
			urlParams.put(key, value.toString());
		}
	}

	public void add(String key, String value) {
		put(key, value);
	}

	public synchronized void remove(String key) {
		urlParams.remove(key);
		fileParams.remove(key);
	}

	public synchronized String getUrlParams(String key) {
		return urlParams.get(key);
	}

	public synchronized List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	public String getParamString() {
		return URLEncodedUtils.format(getParamsList(), contentEncoding);
	}

	/** Called by AsyncHttpClient for the body of a POST or PUT. */
	public synchronized HttpEntity getEntity(ResponseHandlerInterface progressHandler) throws IOException {
		if (fileParams.isEmpty()) {
			return new UrlEncodedFormEntity(getParamsList(), contentEncoding);
		}
		SimpleMultipartEntity entity = new SimpleMultipartEntity(progressHandler);
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			entity.addPartWithCharset(entry.getKey(), entry.getValue(), contentEncoding);
		}
		for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
			FileWrapper fw = entry.getValue();
			entity.addPart(entry.getKey(), fw.file, fw.contentType != null ? fw.contentType : APPLICATION_OCTET_STREAM);
		}
		return entity;
	}

	@Override
	public synchronized String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
		}
		for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
			sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append("=FILE");
		}
		return sb.toString();
	}

	public static class FileWrapper implements Serializable {
		public final File file;
		public final String contentType;

		public FileWrapper(File file, String contentType) {
			this.file = file;
			this.contentType = contentType;
		}
	}
}
