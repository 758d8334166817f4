/*
 * Downloads an object to a local file for an Event, reporting progress and honouring cancellation
 * through that event. The body is streamed into a ".temp" file beside the target and renamed into
 * place only after the whole read finishes, so the target path is written only by that final
 * rename.
 */
package com.garbenor.waiqing.aliyun;

import com.aliyun.android.oss.OSSException;
import com.aliyun.android.oss.http.OSSHttpTool;
import com.aliyun.android.oss.model.OSSObject;
import com.loopj.android.http.AsyncHttpClient;
import com.garbenor.core.Event;
import com.garbenor.core.EventCanceller;
import com.garbenor.core.http.HttpEventCanceller;
import com.garbenor.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadObjectTask extends BaseDownloadObjectTask{

	private String mFilePath;
	private Event mEvent;
	/**
	 * Set by the canceller installed in the constructor and checked after each read in getResult.
	 */
	private AtomicBoolean mCancel = new AtomicBoolean();
	
	public DownloadObjectTask(String bucketName, String objectKey,String filePath,Event event) {
		super(bucketName, objectKey);
		mFilePath = filePath;
		mEvent = event;
		// Until a request object is built, cancelling the event only raises mCancel.
		mEvent.setCanceller(new EventCanceller() {
			
			@Override
			public void cancelEvent(Event event) {
				mCancel.set(true);
			}
		});
	}
	
	
	@Override
	protected HttpUriRequest generateHttpRequest() {
		HttpUriRequest requst = super.generateHttpRequest();
		HttpParams params = requst.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 50000);
		// From here on, cancelling the event goes to HttpEventCanceller for this request instead
		// of setting mCancel; the timeouts are 30 s to connect and 50 s per read.
		mEvent.setCanceller(new HttpEventCanceller(requst));
        return requst;
    }
	
	@Override
	public OSSObject getResult() throws OSSException {
		HttpResponse httpResp = execute();
        OSSObject ret = new OSSObject(getBucketName(), getObjectKey());
        try {
            // Metadata errors are only printed, and the download goes on.
            ret.setObjectMetaData(OSSHttpTool.getObjectMetadataFromResponse(httpResp));
        } catch (Throwable e) {
			e.printStackTrace();
		}
        InputStream content = null;
        try {
            HttpEntity entity = httpResp.getEntity();
            content = entity.getContent();
            long total = entity.getContentLength();
            long current = 0;
            
            String tmpPath = mFilePath + ".temp";   
            FileOutputStream fos = FileHelper.createFileOutputStream(tmpPath);
            // With no content stream, the temp file stays empty and is still renamed to the
            // target.
            if (content != null) {
                try {
                    byte[] tmp = new byte[8192];
                    int l;
                    while ((l = content.read(tmp)) != -1) {

                        // Checked after each read of up to 8192 bytes, so cancellation or thread
                        // interruption stops the copy within one chunk and leaves the temp file
                        // unrenamed.
                        if (mCancel.get() || Thread.currentThread().isInterrupted()) {
                            throw new OSSException("download canceled");
                        }
                        current += l;
                        fos.write(tmp, 0, l);
                        updateProgress(current, total);
                    }

                } finally {
                    // Both streams are closed even when the copy throws.
                    AsyncHttpClient.silentCloseInputStream(content);
                    fos.flush();
                    AsyncHttpClient.silentCloseOutputStream(fos);
                }
            }
            File tempFile = new File(tmpPath);
            if (!tempFile.renameTo(new File(mFilePath))) {
                throw new OSSException("rename failed");
            }
        } catch (Exception e) {
        	// Every failure, including cancellation and a failed rename, leaves as an
        	// OSSException, and releaseHttpClient runs in all cases.
        	throw new OSSException(e);
        } finally {
            releaseHttpClient();
        }
        // Success is set only after the full read and a successful rename.
        mEvent.setSuccess(true);
        return ret;
	}
	
	protected void updateProgress(long current,long total){
		// Percentage of bytes written: 4096 of 16384 gives 25, and an unknown or zero total gives
		// -1; multiplying in long before dividing keeps whole-percent precision.
		mEvent.setProgress((int)(total > 0 ? current * 100 / total : -1));
	}
}
