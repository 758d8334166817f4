/*
 * Builds the signed HTTP PUT that uploads one local file as an OSS object, and reports upload
 * progress and cancellation through an Event. generateHttpRequest sets timeouts and, on WAP
 * networks, the system proxy. It then signs the request from the canonical resource, a date and
 * the object metadata headers, and attaches the file as the body. The body is wrapped so that each
 * write to the connection updates the Event's percentage. The same Event gets a canceller bound to
 * this request.
 */
package com.garbenor.waiqing.aliyun;

import android.net.Proxy;
import android.text.TextUtils;

import com.aliyun.android.oss.OSSException;
import com.aliyun.android.oss.http.OSSHttpTool;
import com.aliyun.android.oss.task.PutObjectTask;
import com.aliyun.android.util.Helper;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpEventCanceller;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.FileEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UploadObjectTask extends PutObjectTask{
	
	/**
	 * The Event must be non-null, because generateHttpRequest calls it unconditionally to register
	 * the canceller.
	 */
	public UploadObjectTask(String bucketName, String objectKey,
			String contentType, String filePath, Event event)
			throws OSSException {
		super(bucketName, objectKey, contentType);
		mFilePath = filePath;
		mEvent = event;
	}
	
	private String mFilePath;
	private Event mEvent;

	@Override
	protected HttpUriRequest generateHttpRequest() {
		// The canonical resource "/bucket/key" is used both to build the URL and in the signature
		// below, so the two always agree.
		String canonicalizedResource = httpTool.generateCanonicalizedResource(
                "/" + getBucketName() + "/" + getObjectKey());
        String url = OSS_END_POINT + canonicalizedResource;

        HttpPut put = new HttpPut(url);
        HttpParams params = put.getParams();
        // The connect timeout is 8 seconds and the socket read timeout is 30 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 8 * 1000);
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);
        
        // On a WAP network, traffic goes through the system default proxy, but only when a proxy
        // host is actually configured.
        if (SystemUtils.isWapNet()) {  
            String host = android.net.Proxy.getDefaultHost();  
            int port = android.net.Proxy.getPort(XApplication.getApplication());  
            if(!TextUtils.isEmpty(host)){  
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY,  new HttpHost(host, port));  
            }  
        }  
				
		// One date string feeds both the signature and the Date header, which must match for the
		// signature to verify.
		String date = Helper.getGMTDate(new Date(XApplication.getFixSystemTime()));
		String contentMD5 = "";
		String contentType = getObjectMetaData().getContentType();
		String canonicalizedOSSHeaders = OSSHttpTool
                .generateCanonicalizedHeader(getObjectMetaData().getAttrs());
        // The signature covers the method, MD5, content type, date, canonical OSS headers and
        // resource, so the headers added below must carry those same values.
        String authorization = OSSHttpTool.generateAuthorization(accessId, accessKey, httpMethod.toString(),
                contentMD5, contentType, date, canonicalizedOSSHeaders, canonicalizedResource);
        
        put.setHeader("Authorization", authorization);
        put.setHeader("Date", date);
        put.setHeader("Host", OSS_HOST);

        // set standard headers, then user meta data.
        OSSHttpTool.addHttpRequestHeader(put, "Cache-control", getObjectMetaData().getCacheControl());
        OSSHttpTool.addHttpRequestHeader(put, "Content-Disposition", getObjectMetaData()
                .getContentDisposition());
        OSSHttpTool.addHttpRequestHeader(put, "Content-Encoding", getObjectMetaData().getContentEncoding());
        OSSHttpTool.addHttpRequestHeader(put, "Content-Type", getObjectMetaData().getContentType());
        OSSHttpTool.addHttpRequestHeader(put, "Expires",
                Helper.getGMTDate(getObjectMetaData().getExpirationTime()));

        // The user metadata attributes are sent as headers; the same map was canonicalized into
        // the signature above.
        for (Map.Entry<String, String> item : getObjectMetaData().getAttrs().entrySet()) {
            OSSHttpTool.addHttpRequestHeader(put, item.getKey(), item.getValue());
        }

        // The file is sent as the body through a wrapper that counts bytes as they are written.
        FileEntity entity = new InternalFileEntity(new File(mFilePath), "application/octet-stream",mEvent);
        put.setEntity(entity);
        
        mEvent.setCanceller(new HttpEventCanceller(put));
        
        return put;
	}
	
	/**
	 * A file body that counts bytes written to the connection and pushes the percentage sent to
	 * the Event. The total length is read once, when the entity is created.
	 */
	private static class InternalFileEntity extends FileEntity{
		
		public InternalFileEntity(File file, String contentType,Event event) {
			super(file, contentType);
			mEvent = event;
			mTotalLength = file.length();
		}
		
		private Event mEvent;
		private long mTransferredSize;
		private long mTotalLength;
		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			super.writeTo(new CustomOutputStream(outstream));
		}
		
		private class CustomOutputStream extends FilterOutputStream{

			public CustomOutputStream(OutputStream out) {
				super(out);
			}

			/**
			 * Forwards the whole block in one call instead of using FilterOutputStream's
			 * byte-by-byte default, then adds count to the running total.
			 */
			@Override
			public void write(byte[] buffer, int offset, int count)
					throws IOException {
				out.write(buffer, offset, count);
				mTransferredSize+=count;
				notifyProgress();
			}

			@Override
			public void write(int oneByte) throws IOException {
				super.write(oneByte);
				mTransferredSize++;
				notifyProgress();
			}
	        
	        protected void notifyProgress(){
	        	// Multiplies before dividing to keep integer precision, using long arithmetic; for
	        	// example 512 of 2048 bytes gives 51200/2048 = 25.
	        	int progress = (int) (mTransferredSize*100/mTotalLength);
				mEvent.setProgress(progress);
	        }
		} 
	}
}
