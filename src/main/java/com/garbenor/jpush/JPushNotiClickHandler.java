/*
 * Reports a click on a push notification back to the server. pushAckWithData takes the message
 * JSON from the intent's data URI, or from the JMessageExtra extra when that is empty. It reads
 * jpush_log_id from the nested n_extras object and pushes a pushAck event on the shared
 * AndroidEventManager. The ClickRunner registered for that event POSTs the log id, and
 * onEventRunEnd logs whether the finished event succeeded.
 */
package com.garbenor.jpush;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushNotiClickHandler implements EventManager.OnEventListener{

	private static String pushAck = "/loc/report/pushAck";
	private static final String KEY_LOG_ID = "jpush_log_id";
	private static final String KEY_EXTRAS = "n_extras";
	

	public static void pushAckWithData(Intent intent) {
		String msgData = null;
		if (intent.getData() != null) {
			msgData = intent.getData().toString();
		}
		// The intent data wins; the JMessageExtra extra is read only when data is null or gives an
		// empty string.
		if (TextUtils.isEmpty(msgData)) {
			if (intent.getExtras() != null) {
				msgData = intent.getExtras().getString("JMessageExtra");
			}
		}

		Log.w("JPushNotiClickHandler", "msg content is " + msgData);
		FileLogger.getInstance("info").log("Clicked JPush Noti, Data:" + msgData);
		if (msgData != null) {
			AndroidEventManager eventManager = AndroidEventManager.getInstance();
			eventManager.registerEventRunner(pushAck, new ClickRunner());
			try {
				JSONObject extrasJson = new JSONObject(msgData);
				// n_extras holds JSON as a string, so it is parsed a second time. A missing key
				// yields an empty string, which makes the second parse throw into the catch below.
				String extras = extrasJson.optString(KEY_EXTRAS);
				JSONObject jsonExtras = new JSONObject(extras);
				String logId = jsonExtras.optString(KEY_LOG_ID);
				// The ack is pushed only for a logged-in local user and a non-empty log id.
				if (!TextUtils.isEmpty(IMKernel.getLocalUser()) && !TextUtils.isEmpty(logId)) {
					eventManager.pushEvent(pushAck, new Object[] { logId });
				}
			} catch (JSONException e) {
				Log.w("JPushNotiClickHandler", "parse notification error");
			}
		} 
	}



	@Override
	public void onEventRunEnd(Event evt) {
		if(evt.isSuccess()){
			Log.d("JPushNotiClickHandler",((JSONObject)evt.getReturnParamAtIndex(0)).toString());
			FileLogger.getInstance("info").log("JPush: pushAck Success");
		}else{
			FileLogger.getInstance("info").log("JPush: pushAck Fail");
		}
	}
	
	static class ClickRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String logId = (String)event.getParamAtIndex(0);
			// Starts from any HashMap among the event params, then adds the log id. The POST reply
			// becomes return param 0, which onEventRunEnd reads on success.
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			params.add(KEY_LOG_ID, logId);
			event.addReturnParam(doPost(event, pushAck, params));
			event.setSuccess(true);
		}
		
	}
	
}
