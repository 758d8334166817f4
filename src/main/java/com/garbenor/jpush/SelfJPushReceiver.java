/*
 * Handles JPush broadcasts by action. Registration and custom-message broadcasts are only logged,
 * and received notifications have their title, alert and extras logged. An opened notification
 * starts the app's launch activity with the push extras, then reports the click as a pushAck event
 * on the shared AndroidEventManager. ClickRunner POSTs jpush_log_id to the pushAck path, and
 * onEventRunEnd logs the reply. The runner and listener are registered by whichever receiver
 * instance gets the first broadcast, so later instances reuse that registration.
 */
package com.garbenor.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;

import java.util.HashMap;

import org.json.JSONObject;

public class SelfJPushReceiver extends BroadcastReceiver implements EventManager.OnEventListener{

	
	private static final String TAG = "jPushReceiver";
	private static String pushAck = "/loc/report/pushAck";
	/**
	 * Static so it outlives each receiver instance. The listener the event manager keeps is the
	 * instance that first set this flag.
	 */
	private static boolean sAckRegistered;
	private NotificationManager notificationManager;
	private AndroidEventManager mEventManager;

	
	public SelfJPushReceiver() {
		mEventManager = AndroidEventManager.getInstance();
	}

    @Override
	public void onReceive(Context context, Intent intent) {
    	// Runner and listener are registered once per process, before any pushEvent below. This
    	// lets the ack event run and its reply reach onEventRunEnd.
    	if (!sAckRegistered) {
    		sAckRegistered = true;
    		mEventManager.registerEventRunner(pushAck, new ClickRunner());
    		mEventManager.addEventListener(pushAck, this);
    	}
        if (null == notificationManager) {
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    	Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d(TAG, "JPush 用户注册成功");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "收到推送下来的自定义消息");
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "收到推送下来的通知");
            receivingNotification(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");
            // The launch intent targets the app's main launcher activity. NEW_TASK is needed
            // because a receiver's context is not an activity. RESET_TASK_IF_NEEDED brings an
            // existing task forward in its reset state.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(XApplication.getApplication().getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Copies every push extra onto the launch intent so the opened activity can read the
            // notification payload.
            launchIntent.putExtras(bundle);
            context.startActivity(launchIntent);
            // The ack follows the activity start and is sent only for a logged-in user with a
            // non-empty log id.
            String logId = getJPushLogId(context,bundle);
            if (!TextUtils.isEmpty(IMKernel.getLocalUser()) && !TextUtils.isEmpty(logId)) {
				mEventManager.pushEvent(pushAck, new Object[] { logId });
			}
        } else {
        	Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    
    private void receivingNotification(Context context, Bundle bundle){
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        Log.d(TAG, " title : " + title);
        String message = bundle.getString("cn.jpush.android.ALERT");
        Log.d(TAG, "message : " + message);
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        Log.d(TAG, "extras : " + extras);
    }

    /**
     * Returns jpush_log_id from the EXTRA JSON, or an empty string when the key is absent or the
     * extras are null or not valid JSON. For example, {"jpush_log_id":"42"} gives "42", and {}
     * gives "".
     */
    private String getJPushLogId(Context context, Bundle bundle){
        String logId = "";
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        try {
        	JSONObject jsonObject = new JSONObject(extras);
        	logId = jsonObject.optString("jpush_log_id");
        } catch (Exception ex) {
            Log.w(TAG, "Unexpected: extras is not a valid json", ex);
            return logId;
        }

        return logId;
    }


	@Override
	public void onEventRunEnd(Event evt) {
		// Logs the POST reply if there is one, without checking whether the event succeeded.
		Object ret = evt.getReturnParamAtIndex(0);
		if (ret != null) {
			Log.d("jpush", ret.toString());
		}
	}
	
	
	static class ClickRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String logId = (String)event.getParamAtIndex(0);
			// Starts from any HashMap among the event params, then adds the log id as
			// jpush_log_id. The POST reply is stored as return param 0 for onEventRunEnd.
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			params.add("jpush_log_id", logId);
			event.addReturnParam(doPost(event, pushAck, params));
			event.setSuccess(true);
		}
		
	}
}
