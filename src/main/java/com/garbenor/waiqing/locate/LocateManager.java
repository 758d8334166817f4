package com.garbenor.waiqing.locate;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garbenor.compat.NotificationCompat;
import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMNoticePlugin;
import com.garbenor.library.R;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.im.WQIMSystem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts and stops the location service, keeps the alarm that wakes it, and builds its foreground
 * notification with the functions' shortcuts (RemoteUIPlugin). As a manager it answers the IM
 * notices "locate" (a colleague asks for this phone's location now) and "uploadlocation" (the
 * locating task changed; its content is the new LocateInfo).
 */
public class LocateManager implements IMNoticePlugin{

	private static final LocateManager sInstance = new LocateManager();

	static{
		// Registered when the class loads (the main screen and the service use it): the IM notices
		// reach this manager, and the service's point picker follows the service's rounds.
		XApplication.addManager(sInstance);
		XApplication.addManager(LocateService.LocationManagerListenerImpl.getInstance());
	}

	private LocateManager(){
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.UploadTimelyLocation, new UploadTimelyLocationRunner());
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.UploadLocation, new UploadLocationRunner());
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.AgreeLocus, new SimpleRunner(URLUtils.AgreeLocus));
	}

	public static LocateManager getInstance(){
		return sInstance;
	}

	@Override
	public void onHandleIMNotice(IMNotice notice) {
		if(WQIMSystem.Notice_Locate.equals(notice.mType)){
			uploadTimelyLocation(notice);
		}else if(WQIMSystem.Notice_UploadLocation.equals(notice.mType)){
			try{
				LocateInfo info = JsonParseUtils.buildObject(LocateInfo.class, new JSONObject(notice.mContent));
				// A task that needs consent asks for it first; declining tells the screens.
				if(info.islocation == 2){
					UploadLocationAgreeActivity.launch(XApplication.getApplication(), info);
				}else{
					AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_UploadLocation, info);
					startLocateService(info);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Locates once (30 s at most) and answers the request of the notice, whose content holds its
	 * "id": status "1" with the fix, or "0" without one.
	 */
	private void uploadTimelyLocation(IMNotice notice){
		String id = notice.mContent;
		try{
			id = new JSONObject(notice.mContent).optString("id", id);
		}catch(Exception e){
		}
		final String locId = id;
		XLocationManager.requestGetLocation(new XLocationManager.OnGetLocationListener() {
			@Override
			public void onGetLocationFinished(XLocation location, boolean success) {
				AndroidEventManager.getInstance().pushEvent(URLUtils.UploadTimelyLocation, locId, location,
						String.valueOf(XApplication.getFixSystemTime() / 1000), success ? "1" : "0");
			}
		}, new XLocationManager.LocateParamBuilder().setTimeOut(30 * 1000));
	}

	/**
	 * Starts a locating round; info is the task already fetched, or null to fetch it.
	 */
	public static void startLocateService(LocateInfo info){
		Intent intent = new Intent(XApplication.getApplication(), LocateService.class);
		intent.setAction(LocateService.ACTION_LOCATE_START);
		if(info != null){
			intent.putExtra("data", info);
		}
		ServiceCompat.startForegroundService(XApplication.getApplication(), intent);
	}

	/**
	 * Ends locating and the service.
	 */
	public static void stopLocateService(){
		Intent intent = new Intent(XApplication.getApplication(), LocateService.class);
		intent.setAction(LocateService.ACTION_LOCATE_FINISH);
		ServiceCompat.startForegroundService(XApplication.getApplication(), intent);
	}

	/**
	 * A repeating alarm, every locate interval, that starts the service again through
	 * AlarmUploadReceiver if the system ended it.
	 */
	public static void setUploadAlarmReceiver(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 1, new Intent(context, AlarmUploadReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		long interval = LocateService.getShareDelayLocateTime();
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pi);
	}

	/**
	 * Tapping it opens the app; each function shortcut becomes an action.
	 */
	public Notification buildFocegroundNotification(){
		Context context = XApplication.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent pi = launch == null ? null : PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = NotificationCompat.buildBuilder(R.drawable.ic_launcher,
				context.getString(R.string.foceground_notification), pi);
		List<RemoteUIBuilder> rbs = new ArrayList<RemoteUIBuilder>();
		for(RemoteUIPlugin p : XApplication.getManagers(RemoteUIPlugin.class)){
			p.onAddRemoteUIBuilder(rbs);
		}
		int code = 100;
		for(RemoteUIBuilder rb : rbs){
			if(rb.mIntent != null){
				builder.addAction(rb.mIcon, rb.mName, PendingIntent.getActivity(context, code++, rb.mIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
		}
		return builder.getNotification();
	}
}
