/*
 * Downloads one object-store object to a local file when its event runs, with parameter 0 as the
 * key or full URL and parameter 1 as the destination path.
 */
package com.garbenor.waiqing.aliyun;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.WQApplication;

public class AliyunDownloadRunner implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String key = (String) event.getParamAtIndex(0);
		String path = (String) event.getParamAtIndex(1);
		// The task reports progress, cancellation and success through this event; getResult
		// blocks, and its failures propagate out of onEventRun.
		DownloadObjectTask task = new DownloadObjectTask(WQApplication.OSS_BUCKET_NAME, key, path,event);
		task.setAccessId(WQApplication.OSS_ACCESSID);
        task.setAccessKey(WQApplication.OSS_ACCESSKEY);
        task.getResult();
	}

}
