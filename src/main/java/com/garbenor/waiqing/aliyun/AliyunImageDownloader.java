/*
 * Lets the image loader fetch images from the object store. Network URIs and other sources both go
 * through ImageDownloadObjectTask, which sends a signed GET through BaseDownloadObjectTask.execute
 * and exposes the response body as a stream for the loader.
 */
package com.garbenor.waiqing.aliyun;

import android.content.Context;

import com.aliyun.android.oss.OSSException;
import com.aliyun.android.oss.http.OSSHttpTool;
import com.aliyun.android.oss.model.OSSObject;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.garbenor.core.bmp.XImageDownloader;
import com.garbenor.waiqing.WQApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class AliyunImageDownloader extends XImageDownloader {

	public AliyunImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String key, Object extra)
			throws IOException {
		ImageDownloadObjectTask task = new ImageDownloadObjectTask(WQApplication.OSS_BUCKET_NAME, key);
		task.setAccessId(WQApplication.OSS_ACCESSID);
        task.setAccessKey(WQApplication.OSS_ACCESSKEY);
        task.getResult();
        // The stream is returned open and unread.
        return task.mInputStream;
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra)
			throws IOException {
		return getStreamFromOtherSource(imageUri, extra);
	}
	
	/**
	 * Keeps the response body as a stream instead of writing it to a file; unlike
	 * DownloadObjectTask, a metadata parse failure here fails the whole request.
	 */
	private static class ImageDownloadObjectTask extends BaseDownloadObjectTask{
		
		private InputStream mInputStream;
		
		public ImageDownloadObjectTask(String bucketName, String objectKey) {
			super(bucketName, objectKey);
		}
		
		@Override
		public OSSObject getResult() throws OSSException {
			HttpResponse httpResp = execute();
	        OSSObject ret = new OSSObject(getBucketName(), getObjectKey());
	        try {
	            ret.setObjectMetaData(OSSHttpTool.getObjectMetadataFromResponse(httpResp));
	            HttpEntity entity = httpResp.getEntity();
	            InputStream content = entity.getContent();
	            // The body is buffered with a 32 KiB buffer and wrapped with its declared length;
	            // that length is cast to int, so an unknown length stays -1.
	            mInputStream = new ContentLengthInputStream(new BufferedInputStream(content, 32 * 1024), (int) entity.getContentLength());
	        } catch (Exception e) {
	            throw new OSSException(e);
	        } 
	        return ret;
		}
	}
}
