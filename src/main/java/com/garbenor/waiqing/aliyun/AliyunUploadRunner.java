/*
 * Uploads a local file to the object store when its event runs, then returns two URLs for the
 * stored object.
 */
package com.garbenor.waiqing.aliyun;

import com.aliyun.android.oss.http.HttpContentType;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.FileHelper;
import com.garbenor.waiqing.WQApplication;

import java.util.UUID;

public class AliyunUploadRunner implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String pathTo = (String) event.getParamAtIndex(0);
		String pathFrom = (String) event.getParamAtIndex(1);
		
		// The key is company id, the path from parameter 0 and a random UUID with the source
		// file's extension. For example, com_id 12, path "avatar" and "a.png" give
		// "12/avatar/<uuid>.png", so repeated uploads of the same file get distinct keys.
		String ext = FileHelper.getFileExt(pathFrom, "");
		String cloud_key = WQApplication.requestGetServerInfo().com_id + "/" + pathTo + "/" 
				+ UUID.randomUUID().toString() + "." + ext;
		XApplication.getLogger().info(getClass().getName() + " execute");
		UploadObjectTask task = new UploadObjectTask(
				WQApplication.OSS_BUCKET_NAME, 
				cloud_key,
				HttpContentType.DIR.toString(), pathFrom,event);
        task.setAccessId(WQApplication.OSS_ACCESSID);
        task.setAccessKey(WQApplication.OSS_ACCESSKEY);
        task.getResult();
        XApplication.getLogger().info(getClass().getName() + " execute ret:"+cloud_key);
        
        // The first return value is the plain bucket URL, and the second goes through the image
        // service host with a fixed processing suffix. Both are added, and success is set, only if
        // getResult returned without throwing.
        event.addReturnParam("http://" + WQApplication.OSS_BUCKET_NAME + "." + WQApplication.OSS_HOST + "/" + cloud_key);
        
        event.addReturnParam("http://" + WQApplication.OSS_IMAGE_SERVICE + "/" + cloud_key + 
        		"@0e_240w_480h_0c_0i_0o_90Q_1x.jpg");
        event.setSuccess(true);
	}

}
