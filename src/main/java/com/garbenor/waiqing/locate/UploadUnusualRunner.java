package com.garbenor.waiqing.locate;

import android.os.SystemClock;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadUnusualRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		Unusual unususal = event.findParam(Unusual.class);
		// With no Unusual parameter, all stored records are sent as one batch. With one, only that
		// record is sent, and it is not deleted here.
		if(unususal == null){
			List<Unusual> list = XDB.getInstance().readAll(Unusual.class, true);
			if(list.size() > 0){
				JSONArray status = new JSONArray();
				for(Unusual snusual : list){
					status.put(toJsonObject(snusual));
				}
				
				RequestParams params = new RequestParams();
				params.add("status", status.toString());
				try{
					doPost(event, URLUtils.UploadUnusual, params);
				}catch(Throwable e){
					// On failure the batch is still deleted if it has more than 500 records or the
					// network is up. It is kept only when the network seems down. The error is
					// rethrown so the service schedules a retry.
					if(list.size() > 500 || SystemUtils.isNetworkAvailable(XApplication.getApplication())){
						for(Unusual snusual : list){
							XDB.getInstance().delete(snusual.getId(), Unusual.class, true);
						}
					}
					throw e;
				}
				// Records are deleted only after the post succeeded.
				for(Unusual snusual : list){
					XDB.getInstance().delete(snusual.getId(), Unusual.class, true);
				}
				event.setSuccess(true);
			}else{
				event.addReturnParam(true);	// true表示不用再上传了
				event.setSuccess(true);
			}
		}else{
			JSONArray status = new JSONArray();
			status.put(toJsonObject(unususal));
			RequestParams params = new RequestParams();
			params.add("status", status.toString());
			doPost(event, URLUtils.UploadUnusual, params);
			event.setSuccess(true);
		}
	}

	private JSONObject toJsonObject(Unusual u) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("error_code",""+u.mErrorCode);
		String id = u.getId();
		int index = id.indexOf("-");
		// An id with no '-' after its first character cannot give a time, so the record is deleted
		// and null is returned.
		if(index <= 0){
			XDB.getInstance().delete(id, Unusual.class, true);
			return null;
		}
		long time = SystemUtils.safeParseLong(id.substring(0,index));
		// For OpenPhone the stored time is ignored, and boot time is worked out from the corrected
		// clock minus the uptime, in seconds. Other codes add getTimeDifference to the stored
		// time, e.g. 1,000,000 ms plus 5,000 gives 1005. sys_time keeps the raw device time in
		// seconds.
		if(u.mErrorCode == UnusualManager.ErrorCode_OpenPhone){
			json.put("time", XApplication.getFixSystemTime()/1000-SystemClock.elapsedRealtime()/1000);
		}else{
			json.put("time", String.valueOf((XApplication.getTimeDifference()+time)/1000));
		}
		json.put("sys_time", String.valueOf(time/1000));
		return json;
	}
	
}
