package com.garbenor.waiqing.locate;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.garbenor.common.NetworkManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.IDObject;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.XThreadFactory;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpException;
import com.garbenor.im.IMKernel;
import com.garbenor.map.LocationListener;
import com.garbenor.map.LocationManagerProxy;
import com.garbenor.map.MockLocationCheckManager;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XRegeocodeAddress;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Constant;
import com.garbenor.waiqing.TimeItem;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.locate.sm.XBStateMachine;
import com.garbenor.waiqing.locate.util.WifiUtil;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.watchdog.Watchdog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocateService extends Service implements EventManager.OnEventListener,NetworkManager.OnNetworkChangeListener{

	/**
	 * These are the values of mDesiredAccuracy. -1 means no updates are active, and only
	 * ACCURACY_HIGH makes the end of a round pick a best fix.
	 */
	public static final int ACCURACY_HIGH = 10;
	public static final int ACCURCY_NO_LOCATION_UPDATE = -1;
	public static final int ACCURACY_BALANCED_POWER = 100;
	public static final int ACCURACY_PASSIVE = 0;
	
	public static final int PRIORITY_HIGH_ACCURACY 			= 1;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY	= 2;
	public static final int PRIORITY_PASSIVE					= 3;
	public static final int PRIORITY_GPS_ONLY					= 4;
	
	public static final String LocationProvider_GpsOnly = "gps_only";
	
	public static final String ACTION_LOCATE_START = WQApplication.getApplication().getPackageName() + ".intent.action.LOCATE_START";
	public static final String ACTION_LOCATE_STOP = WQApplication.getApplication().getPackageName() + ".intent.action.LOCATE_STOP";
	public static final String ACTION_LOCATE_FINISH = WQApplication.getApplication().getPackageName() + ".intent.action.LOCATE_FINISH";
	/**
	 * This is 3 minutes, used as the job period and as the interval before locate info arrives.
	 */
	private static final long DEFAULT_INTERVAL = 180000;
	public static final String ShareKey_DelayLocateTime = "share_delay_time_interval";

	public static boolean UseLocate = true;

	
	public static class LocationManagerListenerImpl implements LocationManagerListener,LocateServiceListener{

		public List<LocationInfo> mLocationInfos = new ArrayList<LocationInfo>();
		public Integer mLocateEndCount = 0;
		public boolean mIsLocating = false;
		/**
		 * This is a single shared instance. setLocationService rebinds it to the newest service in
		 * every onCreate.
		 */
		private static LocationManagerListenerImpl instance = new LocationManagerListenerImpl();
		public LocationInfo mLastBestLocation;
		private FileLogger mLogger = FileLogger.getInstance("locate");

		public static LocationManagerListenerImpl getInstance() {
			return instance;
		}

		LocateService mLocationService;
		public void setLocationService(LocateService locationService){
			mLocationService=locationService;
		}
		@Override
		public void onEndSelectBestLocation(LocationInfo locationInfo) {
		    FileLogger.getInstance("locate").log("onEndSelectBestLocation"+" thread:"+Thread.currentThread().getName());
			mLocateEndCount++;
		    if (locationInfo!=null){
		        FileLogger.getInstance("locate").log("GetLocations add locationInfo:"+"#sdk_type:"+locationInfo.sdk_type+
		                " #up_time:"+ locationInfo.getTime() +" #latitude:"+locationInfo.lat
		                +" #longitude:"+locationInfo.lng +" #locateTime:"+locationInfo.loc_time/1000
		                +" #acc:"+locationInfo.accuracy+" #locationDesc:"+locationInfo.location);
		        mLocationInfos.add(locationInfo);
		        LocateDB.addCurrentLocation(locationInfo);
		    }
			// Every call counts toward the round, including one with a null result, which adds no
			// point. Selection runs only on the third call, so a round that gets fewer than three
			// calls never picks a point.
			if(mLocateEndCount < 3){
				return;
			}
			// This flag has to be cleared before the selection call, because
			// checkAndChooseBestLocationInfo returns at once while it is true.
			mIsLocating = false;
			FileLogger.getInstance("locate").log("All sdk finish locate");
			checkAndChooseBestLocationInfo(mLocationInfos);
			resetGetLocation();
		}

		@Override
		public void checkAndChooseBestLocationInfo() {
			checkAndChooseBestLocationInfo(null);
			resetGetLocation();
		}
		
		public void checkAndChooseBestLocationInfo(List<LocationInfo> gpsGeoUpdatesList){
			//只要当前还是在定位期间，就不会去抽取点
			if (mIsLocating){
				return;
			}
			//到这里说明有的点,开始抽点
			if (gpsGeoUpdatesList == null||gpsGeoUpdatesList.isEmpty()){
				// With no points in memory, fall back to the persisted current-location table.
				// This lets a round that started before the service restarted still be judged.
				gpsGeoUpdatesList = readListFromGetLocations();
			}
			FileLogger.getInstance("locate").log("GetLocations:"+gpsGeoUpdatesList.toString());
			if (gpsGeoUpdatesList==null||gpsGeoUpdatesList.size()==0) {
				return;
			}
			// A single point is not enough to judge, so it is dropped rather than saved.
			if (gpsGeoUpdatesList.size() == 1) {
				FileLogger.getInstance("locate").log("something is worry, 3SDK only got 1 point");
				clearGetLocationInfos();
				return;
			}
			mLastBestLocation = LocateDB.findLastBestLocation();
			if (mLastBestLocation == null){
                LocationInfo bestLocation = ChooseBestLocationUtil.chooseBestFromFirst(gpsGeoUpdatesList);
                FileLogger.getInstance("locate").log("LastBestLocation is null,Choose the best location from 3 sdks when first:" + bestLocation.getMainInfo());
				clearGetLocationInfos();
				clearCacheLocations();
				mLocationService.saveLocationInfo(bestLocation);
			}else {
				FileLogger.getInstance("locate").log("LastBestLocation is :" + mLastBestLocation.getMainInfo());
				// The number of points inside the fence around the last best point decides the
				// path. With none, the cached out-of-fence logic runs. With one, that point is
				// saved. With more, the best of them is chosen.
				List<LocationInfo> locationInsList = ChooseBestLocationUtil.checkLocationIsInFence(gpsGeoUpdatesList, mLastBestLocation);
				if (locationInsList.size() == 0){
					mLogger.log("3 SDKs' points are all out of Fence");
					storeLocations(gpsGeoUpdatesList);
				} else if (locationInsList.size() == 1) {
					LocationInfo locationInfo = locationInsList.get(0);
					mLogger.log("Just 1 point in Fence:" + locationInfo.getMainInfo());
					clearGetLocationInfos();
					clearCacheLocations();
					mLocationService.saveLocationInfo(locationInfo);
				} else {
					requestBestInLocation(locationInsList);
				}
			}
            // Every path that gets this far empties the current-location table, so the same points
            // are never judged twice.
            clearGetLocationInfos();
		}

		private void resetGetLocation(){
			mLocationInfos.clear();
			mLocateEndCount = 0;
			clearGetLocationInfos();
		}

		public void requestBestInLocation(List<LocationInfo>locationInfosList){
			LocationInfo bestLocation = ChooseBestLocationUtil.chooseBestFromIn(locationInfosList
					,mLastBestLocation);
			FileLogger.getInstance("locate").log("Choose the best location from locations in fence:" + bestLocation.getMainInfo());
			clearGetLocationInfos();
			clearCacheLocations();
			mLocationService.saveLocationInfo(bestLocation);
		}

		public void clearLastBestLocation(){
			LocateDB.clearLastBestLocation();
		}

		public void clearCacheLocations(){
			LocateDB.clearCacheLocation();
		}

		private static final long MAX_TIME_X = 1200;
		public void storeLocations(List<LocationInfo> locationInsList) {
			// The caller only reaches this with mLastBestLocation non-null, since the null case
			// takes the first-point branch.
			mLogger.log("storeLocations lastBestLocation:%s",mLastBestLocation.toString());
			long lastBestLocationTime = mLastBestLocation.time;
			// batch compute one best point from 3sdk, also maybe not the nearest point
			LocationInfo outFencePoint = ChooseBestLocationUtil.chooseBestFromOut(locationInsList, mLastBestLocation);
			// With time in seconds, as LocationProcessorImpl sets it, 1200 is 20 minutes. For
			// example, a last best at 1000 and an out point at 2300 give 1300, so the out point is
			// saved at once.
			long timex = outFencePoint.time - lastBestLocationTime;
			if (timex >= MAX_TIME_X){
				mLogger.log("timex:%s > MAX_TIME_X update location:%s",timex,outFencePoint.toString());
				clearLastBestLocation();
				clearCacheLocations();
				clearGetLocationInfos();
				mLocationService.saveLocationInfo(outFencePoint);
				return;
			}

			FileLogger.getInstance("locate").log("Choose the best location from locations out fence:" + outFencePoint.getMainInfo());
			clearGetLocationInfos();
			LocateDB.addCacheLocation(outFencePoint);
			List<LocationInfo> allCacheList = LocateDB.getAllCacheLocations();
			// A third cached out-of-fence point is taken as real movement, so the whole cache is
			// saved. Each save sets the last best point again, so after the loop the last cached
			// point becomes the new reference.
			if (allCacheList.size() >= 3){
				clearLastBestLocation();
				int count = 0;
				for (LocationInfo locationInfo:allCacheList
					 ) {
					count++;
					locationInfo.isCache = count < allCacheList.size();
					mLocationService.saveLocationInfo(locationInfo);
					LocateDB.removeCacheLocation(locationInfo);
				}
				clearCacheLocations();
				FileLogger.getInstance("locate").log("Fix Location");
				mLocationService.requestUploadLocation();
			}else {
                // With fewer than three cached, the previous best point is sent again carrying the
                // new point's times and isLast. The track then shows a stay at the old position.
                // This changes the in-memory mLastBestLocation.
                long outFencePointTime = outFencePoint.getTime();
                mLastBestLocation.setTime(outFencePointTime);
                long outFencePointPhoneTime = outFencePoint.phone_time;
                mLastBestLocation.setPhone_time(outFencePointPhoneTime);
				mLastBestLocation.isLast = true;
				FileLogger.getInstance("locate").log("upload LastBestLocation:" + mLastBestLocation.getMainInfo());
				if (LocateDB.addUploadLocation(mLastBestLocation)){
					mLocationService.requestUploadLocation();
				}else {
					mLogger.log("upload LastBestLocation addUploadLocation false");
					mLocationService.requestUploadLocation(mLastBestLocation);
				}
			}
		}

		public List<LocationInfo> readListFromGetLocations(){
			return  LocateDB.getAllCurrentLocations();
		}
		
		public void clearGetLocationInfos(){
			LocateDB.clearCurrentLocationInfos();
		}

		@Override
		public void onLocateStarted(Service service) {
			mIsLocating = true;
		}

		@Override
		public void onLocateServiceCreated(Service service) {

		}

		@Override
		public void onLocateServiceDestroyed(Service service) {
			mIsLocating = false;
		}
	}
	
	
	public static class LocationInfo extends IDObject{
		private static final long serialVersionUID = 1L;
		long time;//up_time=当前记录的时间
		double lng;//lng=经度
		double lat;//lat=纬度
		String city;//city=地址中.城市
		String locationType;//location_type=Gps、network....
		String location;//location=详细地址
		long phone_time;//phone_time=手机当前时间
		float accuracy;//accuracy=精度
		long loc_time;//loc_time=定位记录时间
		float bear;//bear=方向
		float speed;//speed=速度
		double altitude;//altitude=高度
		boolean wifi_open;//wifi_open=ture:开 false:关
		boolean wifi_connect;//wifi_connect=ture:连接 false:
		boolean gps_open;//gps_open=ture:开 false:关
		boolean data_open;//data_open=ture:开 false:关
		int power;//power=电量
		int sdk_type;//定位sdk回调的类型 1是高德
		String wifi_fingerprint;
		boolean isLast;//一轮抽点 是否最后一个点,1:最后 0：不是最后
		boolean isCache;//一轮抽点 是否超过3次，这个点放到缓存表， 1:是 0：否

		/**
		 * Adding a random UUID keeps ids created in the same instant distinct.
		 */
		public static String generateId() {
			return String.format("%s_%s",
					XApplication.getFixSystemTime(),
					UUID.randomUUID().toString());
		}

        public void setTime(long time) {
            this.time = time;
        }
        /**
         * time is stored as given, while phone_time is always the device wall clock.
         */
        public LocationInfo(XLocation amapLocation,long time,boolean bHasMockSoftware) {
        	super(generateId());
            this.time = time;
        	phone_time = System.currentTimeMillis();
        	lng = amapLocation.getLongitude();
        	lat = amapLocation.getLatitude();
        	
        	StringBuffer sb = new StringBuffer();
			if (!TextUtils.isEmpty(amapLocation.getProvince())) {
				sb.append(amapLocation.getProvince());
			}
			if (!TextUtils.isEmpty(amapLocation.getCity())) {
				sb.append(amapLocation.getCity());
			}
			city = sb.toString();

			// A mock source overrides the type the SDK reports.
			if (bHasMockSoftware || MockLocationCheckManager.getInstance().isMock(amapLocation))
			{
				FileLogger.getInstance("locate").log("bHasMockSoftware:"+bHasMockSoftware+"isMock:true");
				FileLogger.getInstance("locate").log("packages:"+MockLocationCheckManager.getInstance().getAllMockPackageName());
				locationType = String.valueOf(Constant.LocationType_Mock);
			}else{
				locationType = WUtils.getLocationTypeHttpParam(amapLocation);
			}

        	setLocation(XLocationManager.getLocationDesc(amapLocation));

        	accuracy = amapLocation.getAccuracy();
        	loc_time = amapLocation.getTime();
        	bear = amapLocation.getBearing();
        	speed = amapLocation.getSpeed();
        	altitude = amapLocation.getAltitude();
        	wifi_fingerprint = WifiUtil.getInstance().getMainRssi();
        	wifi_open = WUtils.isWifiEnabled();
        	wifi_connect = SystemUtils.isWifi(XApplication.getApplication());
        	gps_open = SystemUtils.isGPSEnable(XApplication.getApplication());
        	data_open = SystemUtils.isDataOpen(XApplication.getApplication());
        	power = BatteryManager.getCurrentBatteryLevel();
        	isLast = false;
			isCache = false;
        }
        public void setLocation(String desc){
        	location = XLocationManager.modificationLocationDescNearby(desc);
        }
        public long getTime() {
			return time;
		}
        public void setPhone_time(long phone_time) {
            this.phone_time = phone_time;
        }
        public String getMainInfo() {
			return "LocationInfo #SDK:"+sdk_type+
					" #Time:"+getTime()+
					" #Acc:"+accuracy+
					" #Lat:"+lat +
					" #Lng:"+lng +
					" #locationDesc:"+location+
					" #loc_time:"+loc_time;
		}

		@Override
		public String toString() {
			return "LocationInfo{" +
					"time=" + time +
					", lng=" + lng +
					", lat=" + lat +
					", city='" + city + '\'' +
					", locationType='" + locationType + '\'' +
					", location='" + location + '\'' +
					", phone_time=" + phone_time +
					", accuracy=" + accuracy +
					", loc_time=" + loc_time +
					", bear=" + bear +
					", speed=" + speed +
					", altitude=" + altitude +
					", wifi_open=" + wifi_open +
					", wifi_connect=" + wifi_connect +
					", gps_open=" + gps_open +
					", data_open=" + data_open +
					", power=" + power +
					", sdk_type=" + sdk_type +
					", wifi_fingerprint='" + wifi_fingerprint + '\'' +
					", isLast=" + isLast +
					", isCache=" + isCache +
					'}';
		}
	}
	
	private class DelayGetLocateRunnable implements Runnable{

		@Override
		public void run() {
			pushGetLocateInfoEvent();
		}
	}
	
	private class XBLocationListener implements LocationListener{

		@Override
		public void onLocationChanged(XLocation location) {
			if (location != null && location.getException() != null){
				mLocationProcessor.onLocationChanged(location);
			}else {
				FileLogger.getInstance("locate").log("ignore onLocationChanged location:"+location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	}

	private enum LocateStatus{
		OK,NO_LOCATE_TASK,LOCATE_TASK_NOT_BEGIN,LOCATE_TASK_ENDED
	}
	
	/**
	 * The pool is static, so it is shared by every instance of the service.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(10, new XThreadFactory("LocateService"));
	
	private FileLogger mLogger = FileLogger.getInstance("locate");
	private String mTimeItemId = "GetLocateInfo";
	
	private XBStateMachine mNewStateMachine;
	private LocateInfo mLocateInfo;
	private AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	private boolean mIsLocating;
	private long mLastLocateTime;
	private long mLastGpsOnlyLocationTime;
	private long mLastHighAccuracyTime;
	private DelayGetLocateRunnable mDelayGetLocateInfoRunnable;
	private long mDelayLocateTime = DEFAULT_INTERVAL;
	
	private AtomicBoolean mIsUploading = new AtomicBoolean();
	
	private AlarmManager mAm;
	
    private LocationManagerProxy mAmapLocationManager;
    private XBLocationListener mAmapLocationListener;
    private XBLocationProcessor mLocationProcessor;
    private volatile boolean mStopAfterUpload;
    private volatile boolean mIsDestroyed = false;
    private int mDesiredAccuracy = ACCURCY_NO_LOCATION_UPDATE;
    private boolean mIsSmON = false;
    private volatile boolean mNeedDestroy;
    
    public LocationManagerListener mLocationManagerListener = LocationManagerListenerImpl.getInstance();
    
    
	@SuppressLint("NewApi")
	public int buildFocegroundId(){
		return XApplication.getApplication().buildFocegroundId();
	}
	
    @SuppressLint({"NewApi","InvalidWakeLockTag"})
	@Override
	public void onCreate() {
    	// Called in both onCreate and onStartCommand so that every start enters the foreground.
    	startForeground(buildFocegroundId(), LocateManager.getInstance().buildFocegroundNotification());
    	super.onCreate();
    	
    	XApplication.addManager(BDLocationManager.getInstance());
		XApplication.addManager(TXLocationManager.getInstance());
    	
    	// Without login the service marks itself destroyed, so onStartCommand ignores starts.
    	// callStop is posted so that stopSelf runs after onCreate returns.
    	if(IMKernel.canLogin(new String[2])){
    		mLogger.log("IMKernel canLogin");
			IMKernel.getInstance().requestStartIM();
			LocateManager.setUploadAlarmReceiver(this);
			mEventManager.addEventListener(WQEventCode.HTTP_GetLocateInfo, this);
			mEventManager.addEventListener(URLUtils.UploadLocation, this);
			mEventManager.addEventListener(WQEventCode.IM_SendPing, this);
			mAm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mAmapLocationManager = LocationManagerProxy.getInstance(LocateService.this);
			
			mAmapLocationListener = new XBLocationListener();
			mLocationProcessor = new LocationProcessorImpl();
			
			mNewStateMachine = XBStateMachine.make(this);
			
			Watchdog.addAccount(this);
			if (Build.VERSION.SDK_INT >= 21){
				JobScheduler jobScheduler =
						(JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
				ComponentName serviceName = new ComponentName(getPackageName(),
						LocateJobService.class.getName());
				// Job id 1 must match the id cancelled in onDestroy. The job repeats every
				// DEFAULT_INTERVAL and is kept across reboots.
				JobInfo task = new JobInfo.Builder(1, serviceName)
						.setPeriodic(DEFAULT_INTERVAL)
						.setPersisted(true)
						.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
						.build();
				jobScheduler.schedule(task);
			}
			
		}else{
			mLogger.log("not login callStop");
			mIsDestroyed = true;
			Watchdog.removeAccount(this);
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					callStop();
				}
			});
		}
    	
    	FileLogger.getInstance("locate").log("LocateService onCreate");
    	
    	for(LocateServiceListener l : XApplication.getManagers(LocateServiceListener.class)){
    		l.onLocateServiceCreated(this);
    	}

    	if(mUseWakeLock){
    		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "locate");
    		mWakeLock.acquire();
    	}

    	if (mUseKalmanFilter){
    		mKalmanFilter = new GeoKalmanFilter(2);
    	}

    	LocationManagerListenerImpl.getInstance().setLocationService(this);
    }
    
    @SuppressLint("NewApi")
	@Override
	public void onDestroy() {
    	stopForeground(true);
    	super.onDestroy();
    	
    	Watchdog.coolDownAccountSyncPeriodic(this);
    	
    	mEventManager.removeEventListener(WQEventCode.HTTP_GetLocateInfo, this);
		mEventManager.removeEventListener(URLUtils.UploadLocation, this);
		mEventManager.removeEventListener(WQEventCode.IM_SendPing, this);
		
		// Listeners hear of the destroy only when the service stopped itself through callStop.
		if(mNeedDestroy){
			for(LocateServiceListener l : XApplication.getManagers(LocateServiceListener.class)){
    			l.onLocateServiceDestroyed(this);
    		}
		}
		
		// The state machine and the location manager are both created only in the logged-in
		// branch, so this one check covers both.
		if (mNewStateMachine != null){
			mNewStateMachine.cleanup();
			mAmapLocationManager.removeUpdates(mAmapLocationListener);
			mIsSmON = false;
		}

		if (Build.VERSION.SDK_INT >= 21){
			JobScheduler jobScheduler =
					(JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
			jobScheduler.cancel(1);
		}

		if(mWakeLock != null){
    		mWakeLock.release();
    		mWakeLock = null;
    	}
		
		if(mDelayGetLocateInfoRunnable != null){
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(mDelayGetLocateInfoRunnable);
		}
		XApplication.getApplication().getMainThreadHandler().removeCallbacks(mStopRunnable);
		
		stopNetworkMonitor();
		
		mLocateInfo = null;
		mIsDestroyed = true;
		
		XApplication.getApplication().getMainThreadHandler().removeCallbacks(mRunnableUploadRetryDelay);
		
		FileLogger.getInstance("locate").log("LocateService onDestroy");
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	startForeground(buildFocegroundId(), LocateManager.getInstance().buildFocegroundNotification());
    	LocateLogger.logPhone();
    	
		FileLogger.getInstance("locate").log("[az] - onStartCommand "+intent);
		if(XApplication.IsLogined() && UseLocate && mIsDestroyed == false){
			// A null intent starts the rate-limited fetch instead of a start action.
			if (intent == null) {
				FileLogger.getInstance("locate").log("[az] - onStartCommand - intent null");
				requestGetLocateInfo(false);
			}else {
				String action = intent.getAction();
				FileLogger.getInstance("locate").log("[az] - onStartCommand action"+action);
				if(ACTION_LOCATE_START.equals(action)){
					doStart(intent);
				}else if(ACTION_LOCATE_STOP.equals(action)){
					doStop(intent);
				}else if(ACTION_LOCATE_FINISH.equals(action)){
					doStop(intent);
					callStop();
				}else{
					doStart(intent);
				}
			}
		}else{
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					callStop();
				}
			});
		}
		// Wake locks held by the receivers that started the service are released on every path.
		AlarmUploadReceiver.wakelockRelease();
		AlarmDelayUploadReceiver.wakelockRelease();
		return super.onStartCommand(intent, flags, startId);
	}

	private void doStart(Intent intent){
		LocateInfo info = (LocateInfo) intent.getSerializableExtra("data");
		boolean forceGetLocateInfo = intent.getBooleanExtra("force_get_locate_info", false);
		long t = XApplication.getFixSystemTime();
		// A new fetch happens when it is forced, when nothing is cached, or when the cached info's
		// server day differs from today. servertime is in seconds.
		if(forceGetLocateInfo || mLocateInfo == null || (DateUtils.isDateDayEqual(mLocateInfo.servertime * 1000L, t) == false)){
			FileLogger.getInstance("locate").log("[az] - doStart requestGetLocateInfo");
			requestGetLocateInfo(forceGetLocateInfo);
		}else{
			FileLogger.getInstance("locate").log("[az] - doStart processLocateInfo");
			if (info != null){
				// Of the cached info and the info carried by the intent, the one with the newer
				// servertime is kept.
				if (info.servertime > mLocateInfo.servertime){
					mLocateInfo = info;
				}
			}
			processLocateInfo(mLocateInfo);
		}
	}

	public void setLocationProcessor(XBLocationProcessor l) {
		if (l == null) {
			mLocationProcessor = new LocationProcessorImpl();
		} else {
			mLocationProcessor = l;
		}
	}

	public void addToUpload(XLocation loc,long time,boolean isCheat){
		LocationInfo info = new LocationInfo(loc,time,isCheat);
		saveLocationInfo(info);
	}

	public long getLastUploadTimeDiff(){
		return SystemClock.elapsedRealtime() - mLastUploadLocationTime;
	}

	public long getLastGpsOnlyLocationTime(){
		return mLastGpsOnlyLocationTime;
	}
	
	private void doStop(Intent intent){
		FileLogger.getInstance("locate").log("[az] - doStop");
		mNewStateMachine.stop();
	}
	
	private void requestGetLocateInfo(boolean force){
		if (force){
			pushGetLocateInfoEvent();
		}else{
			WQApplication.runOnBackground(new Runnable() {
				
				@Override
				public void run() {
					final long lastTime = TimeItem.readTime(mTimeItemId);
					final long nowTime = XApplication.getFixSystemTime();
					WQApplication.runOnUIThread(new Runnable() {
						
						@Override
						public void run() {
							// GetLocateInfo is requested at most once a minute. If the last
							// request was 30 s ago, the retry is posted 60 s from now, not 30, and
							// it replaces any pending one.
							if(nowTime - lastTime > 1 * 60 * 1000){//大于一分钟
								pushGetLocateInfoEvent();
							}else{
								FileLogger.getInstance("locate").log("DelayGetLocateInfo");
								if(mDelayGetLocateInfoRunnable == null){
									mDelayGetLocateInfoRunnable = new DelayGetLocateRunnable();
								}else{
									XApplication.getApplication().getMainThreadHandler().removeCallbacks(mDelayGetLocateInfoRunnable);
								}
								XApplication.getApplication().getMainThreadHandler().postDelayed(mDelayGetLocateInfoRunnable, 1 * 60 * 1000);
							}
						}
					});
				}
			});
		}
	}
	private void pushGetLocateInfoEvent(){
		FileLogger.getInstance("locate").log("pushGetLocateInfoEvent");
		//网络好的时候，监听不到变化，所以需要判断是否有网络监听
		if(!NetworkManager.getInstance().hasNetworkListener(this)){
			mEventManager.pushEvent(WQEventCode.HTTP_GetLocateInfo);
		}
	}
	
	public boolean needHighAccuracyNow(){
		long t = SystemClock.elapsedRealtime() - mLastHighAccuracyTime;
		// The interval is in ms, so this answers true up to 5 ms early.
		return t >= (getHighAccuracyRepeatInterval() - 5);
	}
	
	public long getHighAccuracyRepeatInterval(){
		if(mLocateInfo == null){
			return DEFAULT_INTERVAL;
		}
		// timeparam is in minutes, with a floor of one minute. For example, 5 gives 300000 ms and
		// 0 gives 60000 ms. The value is also stored so getShareDelayLocateTime can read it
		// without a service instance.
		mDelayLocateTime = Math.max(mLocateInfo.timeparam * 60 * 1000, 60 * 1000);
		SharedPreferenceDefine.setLongValue(ShareKey_DelayLocateTime,mDelayLocateTime);
		return mDelayLocateTime;
	}

	public static long getShareDelayLocateTime(){
		return SharedPreferenceDefine.getLongValue(ShareKey_DelayLocateTime,DEFAULT_INTERVAL);
	}
	
	private void processLocateInfo(LocateInfo info){
		processLocateInfo(info,0);
	}
	
	private void processLocateInfo(LocateInfo info,long delay){
		if(info == null){
			FileLogger.getInstance("locate").log("locate_info null");
			return;
		}
		FileLogger.getInstance("locate").log(new FileLogger.Record(Thread.currentThread().getStackTrace()));
		LocateStatus status = isAllowLocate(info);
		switch (status) {
		case NO_LOCATE_TASK:
			cancelStateMachineAlarm();
			callStop();
			break;
		case LOCATE_TASK_NOT_BEGIN:
			scheduleStartAlarm(info);
			callStop();
			break;
		case LOCATE_TASK_ENDED:
			//先上传完本地的定位，成功，停止自己
			LocationInfo li = XDB.getInstance().readFirst(LocationInfo.class, true);
			if(li != null){
				FileLogger.getInstance("locate").log("has upload");
				mStopAfterUpload = true;
				requestUploadLocation(li);
			}else{
				cancelStateMachineAlarm();
				callStop();
			}
			break;
		case OK:
			long elapsedRealtime = SystemClock.elapsedRealtime();
			// The first OK starts the state machine at once. Later OKs restart it only after a
			// high-accuracy request has been made and at least mDelayLocateTime has passed since
			// then.
			if(!mIsSmON){//第一次开启需要立刻开启一次
				FileLogger.getInstance("locate").log("mIsSmON:%s",mIsSmON);
				mIsSmON = true;
				mLocationManagerListener.checkAndChooseBestLocationInfo();
				mNewStateMachine.start();
				for(LocateServiceListener l : XApplication.getManagers(LocateServiceListener.class)){
	    			l.onLocateStarted(this);
	    		}
			}else if (mLastHighAccuracyTime != 0 && elapsedRealtime - mLastHighAccuracyTime >=mDelayLocateTime){
				// 距上次高精度定位已超过定位间隔，重新抽点并开启定位
				mLocationManagerListener.checkAndChooseBestLocationInfo();
				mNewStateMachine.start();
				for(LocateServiceListener l : XApplication.getManagers(LocateServiceListener.class)){
					// A restart only notifies these two managers; the other listeners were already
					// told on the first start.
					if (l instanceof TXLocationManager || l instanceof BDLocationManager){
						l.onLocateStarted(this);
					}
				}
			}
			break;
		}
	}
	
		

	
	protected LocateStatus isAllowLocate(LocateInfo info){
		if(info.islocation == 1 && info.istoday){
			long t = XApplication.getFixSystemTime();
			if(!DateUtils.isDateDayEqual(info.servertime * 1000L, t)){
				mLocateInfo = null;
				FileLogger.getInstance("locate").log("not in same day stop");
				return LocateStatus.NO_LOCATE_TASK;
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(t);
			// This is seconds since local midnight, compared with start_time and end_time in the
			// same unit. For example, 08:30:15 gives 30615. Both bounds count as inside the
			// window.
			long second = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
			if(second < info.start_time){
				FileLogger.getInstance("locate").log("小于start_time:" + info.start_time);
				return LocateStatus.LOCATE_TASK_NOT_BEGIN;
			}else if(second > info.end_time){
				FileLogger.getInstance("locate").log("大于end_time:" + info.end_time);
				return LocateStatus.LOCATE_TASK_ENDED;
			}else{
			    FileLogger.getInstance("locate").log("LocateStatus OK");
				return LocateStatus.OK;
			}
		}else{
		    FileLogger.getInstance("locate").log("不需要定位");
			return LocateStatus.NO_LOCATE_TASK;
		}
	}
	
	private void scheduleStartAlarm(LocateInfo info){
		cancelStateMachineAlarm();
		long t = XApplication.getFixSystemTime();
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this,AlarmUploadReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Both terms are in seconds. For example, a start_time of 30600 fires at 08:30 today by
		// fixed time.
		long triggerAtMillis = (WUtils.getDayZeroClockSecond(t) + info.start_time) * 1000L;
		WUtils.setAlarmClock(am, triggerAtMillis, pi);
		mLogger.log("scheduleStartAlarm triggerAtMillis:%s",triggerAtMillis);
		LocateLogger.logPhone();
	}

	private PendingIntent getActionStartPendingIntent(){
		Intent intent = new Intent(this, AlarmDelayUploadReceiver.class);
		intent.setAction(ACTION_LOCATE_START);
		if(mLocateInfo != null){
			intent.putExtra("data", mLocateInfo);
		}
		// Start and stop share request code 0 and differ only by action. Extras don't take part in
		// matching, so cancel finds the alarm whatever info it carries.
		return PendingIntent.getBroadcast(this, 0, intent, 0);
	}

	private PendingIntent getActionStopPendingIntent(){
		Intent intent = new Intent(this, AlarmDelayUploadReceiver.class);
		intent.setAction(ACTION_LOCATE_STOP);
		if(mLocateInfo != null){
			intent.putExtra("data", mLocateInfo);
		}
		return PendingIntent.getBroadcast(this, 0, intent, 0);
	}

	public void scheduleStateMachineActionStart(long delay){
		// The finally block sets the new alarm even if the cancel throws.
		try{
			cancelStateMachineAlarm();
		}finally {
			PendingIntent pi = getActionStartPendingIntent();
			WUtils.setAlarmClock(mAm, System.currentTimeMillis() + delay, pi);
			FileLogger.getInstance("locate").log("scheduleStateMachineActionStart time:%s",(System.currentTimeMillis()+delay));
			AlarmDelayUploadReceiver2.setDelayUploadAlarmReceiver2(this);
		}

	}

	public void cancelStateMachineActionStart(){
		PendingIntent pi = getActionStartPendingIntent();
		mAm.cancel(pi);
	}

	/**
	 * The stop is posted on the main handler, not an alarm. The cancel also drops any alarm-based
	 * stop.
	 */
	public void scheduleStateMachineActionStop(long delay){
		try{
			cancelStateMachineActionStop();
		}finally {
			Handler h = XApplication.getApplication().getMainThreadHandler();
			h.removeCallbacks(mStopRunnable);
			h.postDelayed(mStopRunnable, delay);
		}
	}
	
	public void cancelStateMachineActionStop(){
		XApplication.getApplication().getMainThreadHandler().removeCallbacks(mStopRunnable);
		PendingIntent pi = getActionStopPendingIntent();
		mAm.cancel(pi);
	}
	
	private void cancelStateMachineAlarm(){
		FileLogger.getInstance("locate").log("cancelStateMachineAlarm");
		cancelStateMachineActionStart();
		cancelStateMachineActionStop();
    }
	
	Runnable mStopRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(mNewStateMachine != null){
				mNewStateMachine.stop();
			}
			BDLocationManager.getInstance().stop();
			TXLocationManager.getInstance().stop();
		}
	};

	private Runnable mRunnableUploadRetryDelay = new Runnable() {
		
		@Override
		public void run() {
			requestUploadLocation();
		}
	};
	
	protected void callStop(){
		FileLogger.getInstance("locate").log(new FileLogger.Record(Thread.currentThread().getStackTrace()));
		// This must be set before stopSelf, because onDestroy reads it.
		mNeedDestroy = true;
		stopSelf();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		int eventCode = event.getEventCode();
		if(eventCode == WQEventCode.HTTP_GetLocateInfo){
			String returnStr = (String) event.getMapReturnParam("http_return_string");
			FileLogger.getInstance("locate").setMaxFileNum(30).log(returnStr);
			if(event.isSuccess()){
				final LocateInfo info = event.findReturnParam(LocateInfo.class);
				final long time = XApplication.getFixSystemTime();
				WQApplication.runOnBackground(new Runnable() {
					
					@Override
					public void run() {
						TimeItem.saveTime(mTimeItemId, time);
					}
				});
				//更新LocateInfo
				if(mLocateInfo == null){
					mLocateInfo = info;
				}else if(info.servertime > mLocateInfo.servertime){//比较返回的时间
					mLocateInfo = info;
				}
				processLocateInfo(mLocateInfo);
			}else{
				if(mLocateInfo == null){
					if(SystemUtils.isNetworkAvailable(this)){
						Exception e = event.getFailException();
						if(e != null && e instanceof XHttpException){//原因在于服务器端错误,此次上传数据交给statistics统计
							FileLogger.getInstance("locate").log("server exception:"+((XHttpException) e).getMessage());
							UnusualManager.addUnusual(66);
						}else{
							UnusualManager.addUnusual(66);
						}
						// Retry after 30 s while a network is available; without one, wait for
						// onNetworkAvailable.
						mEventManager.pushEventDelayed(WQEventCode.HTTP_GetLocateInfo, 3 * 10 * 1000 );
					}else{
						UnusualManager.addUnusual(65);
						startNetworkMonitor();
					}
				}
			}
		}else if(event.isEventCode(URLUtils.UploadLocation)){
			LocationInfo info = event.findParam(LocationInfo.class);

			// The flag and event are cleared before the next request. On success the sent point is
			// removed and the next queued one follows, so the queue drains one point at a time.
			mIsUploading.set(false);
			mUploadEvent = null;
			if(event.isSuccess()){
				FileLogger.getInstance("locate").log("upload location success");
				LocateDB.removeUploadLocation(info);
				requestUploadLocation();
			}else{
				FileLogger.getInstance("locate").log("upload location fail");
				if(SystemUtils.isNetworkAvailable(this)){
					Exception e = event.getFailException();
					FileLogger.getInstance("locate").log("upload location fail exception:"+(e != null ? e.getMessage() : null));
					if(e != null && e instanceof XHttpException){
						FileLogger.getInstance("locate").log("XHttpException");
					}
					// A pending retry is replaced, so failures never stack retries. Retries come
					// every 30 s while a network is available.
					XApplication.getApplication().getMainThreadHandler().removeCallbacks(mRunnableUploadRetryDelay);
					XApplication.getApplication().getMainThreadHandler().postDelayed(mRunnableUploadRetryDelay, 30000);
				}else{
					startNetworkMonitor();
				}
			}
		}else if(eventCode == WQEventCode.IM_SendPing && mLastLocateTime == 0){
			return;
		}
	}
	
	protected void startNetworkMonitor(){
		FileLogger.getInstance("locate").log("startNetworkMonitor");
		NetworkManager.getInstance().addNetworkListener(this);
	}
	
	@Override
	public void onNetworkChanged() {
		
	}

	@Override
	public void onNetworkAvailable() {
		// Without locate info, fetch it first; otherwise resume uploading queued points.
		if(mLocateInfo == null){
			mEventManager.pushEvent(WQEventCode.HTTP_GetLocateInfo);
		}else{
			requestUploadLocation();
		}
		stopNetworkMonitor();
	}

	protected void stopNetworkMonitor(){
		FileLogger.getInstance("locate").log("stopNetworkMonitor");
		NetworkManager.getInstance().removeNetworkListener(this);
	}
	
	public void requestLocaitonUpdatesOnlyGps(long minTime,float minDistance){
		requestLocaitonUpdates(PRIORITY_GPS_ONLY, minTime, minDistance);
		mLastGpsOnlyLocationTime = SystemClock.elapsedRealtime();
	}

	public void requestLocaitonUpdates(int priority,long minTime,float minDistance){
		// A new request is a no-op while one is active, so a priority change needs
		// removeLocationUpdates first.
		if(mIsLocating){
			return;
		}
		FileLogger.getInstance("locate").log("=== requestLocationUpdates ["+priority+","+minTime+","+minDistance+"] ===");
		// Any pending stop is dropped so the new request can run its full course.
		cancelStateMachineActionStop();
		mIsLocating = true;
		mLocationProcessor.onRequestLocationUpdates();
		WifiUtil.getInstance().startScan();
		mLastLocateTime = SystemClock.elapsedRealtime();
		if(priority == PRIORITY_GPS_ONLY){
			mDesiredAccuracy = ACCURACY_HIGH;
			mLastHighAccuracyTime = mLastLocateTime;
			requestLocationUpdates(LocateService.LocationProvider_GpsOnly, minTime, minDistance);
		}else if(priority == PRIORITY_HIGH_ACCURACY){
			mDesiredAccuracy = ACCURACY_HIGH;
			mLastHighAccuracyTime = mLastLocateTime;
			requestLocationUpdates("gps", minTime, minDistance);
		}else if(priority == PRIORITY_BALANCED_POWER_ACCURACY){
			mDesiredAccuracy = ACCURACY_BALANCED_POWER;
			requestLocationUpdates("network",minTime,minDistance);
		}else if(priority == PRIORITY_PASSIVE){
			mDesiredAccuracy = ACCURACY_PASSIVE;
			requestLocationUpdates("passive", minTime, minDistance);
		}else{
			mDesiredAccuracy = ACCURACY_BALANCED_POWER;
			requestLocationUpdates("network", minTime, minDistance);
		}
	}
	
	private void requestLocationUpdates(String provider,long minTime,float minDistance){
		// gps_only asks for "gps" data, while "gps" asks for "network" data with GPS enabled.
		// Every other provider, passive included, asks for "network" with GPS disabled.
		if(LocationProvider_GpsOnly.equals(provider)){
			mAmapLocationManager.setGpsEnable(true);
			mAmapLocationManager.requestLocationData("gps", minTime, minDistance, mAmapLocationListener);
		}else{
			if(TextUtils.equals(provider, "gps")){
				mAmapLocationManager.setGpsEnable(true);
			}else{
				mAmapLocationManager.setGpsEnable(false);
			}
			mAmapLocationManager.requestLocationData("network", minTime, minDistance, mAmapLocationListener);
		}
	}
	
	
	public void removeLocationUpdates(){
		if(!mIsLocating){
			return;
		}
		FileLogger.getInstance("locate").log("=== removeLocationUpdates ===");
		mIsLocating = false;
		mLocationProcessor.onRemoveLocationUpdates();
		mAmapLocationManager.removeUpdates(mAmapLocationListener);
		mDesiredAccuracy = ACCURCY_NO_LOCATION_UPDATE;
	}

	public void setLastBestLocation(LocationInfo locationInfo){
		LocateDB.setLastBestLocation(locationInfo);
	}

	private GeoKalmanFilter mKalmanFilter;

	private boolean mUseKalmanFilter = false;
	private PowerManager.WakeLock mWakeLock;
	private boolean mUseWakeLock = false;
	
	protected void saveLocationInfo(LocationInfo info){
		if (mUseKalmanFilter){
			Location location = new Location("gps");
			location.setAccuracy(info.accuracy);
			location.setLatitude(info.lat);
			location.setLongitude(info.lng);
			location.setTime(info.loc_time);
			Location fixLocation = mKalmanFilter.getProcessedLocation(location);
			info.lat = fixLocation.getLatitude();
			info.lng = fixLocation.getLongitude();
			info.loc_time = fixLocation.getTime();
			info.accuracy = fixLocation.getAccuracy();
		}
		// This time is set when a point is saved, not when it is uploaded. It is elapsedRealtime,
		// to match getLastUploadTimeDiff.
		mLastUploadLocationTime = SystemClock.elapsedRealtime();
		// Every saved point becomes the reference for the next fence check.
		setLastBestLocation(info);
		FileLogger.getInstance("locate").log("Location_sdk_type:"+info.sdk_type);
		boolean bFlag = LocateDB.addUploadLocation(info);
		FileLogger.getInstance("locate").log("save location:"+bFlag);
		if(SystemUtils.isNetworkAvailable(this)){
			requestUploadLocation();
		}else{
			startNetworkMonitor();
		}
	}
	
	private void requestUploadLocation(){
		// This check is only a fast path. The real gate is getAndSet in
		// requestUploadLocation(info), because the executor may run several of these at once.
		if(!mIsUploading.get()){
			final LocationInfo li = LocateDB.findFirstUploadLocationInfo();
			executor.execute(new Runnable() {
				
				@Override
				public void run() {
					FileLogger.getInstance("locate").log("read locationInfo:"+li);
					if(li != null){

						// The address lookup is synchronous, which is why this runs on the
						// executor and not on the caller's thread.
						if (LocationManagerProxy.DefaultNeedDesc && TextUtils.isEmpty(li.location)) {
							XRegeocodeAddress address = XLocationManager.getInstance().requestGetAddressSync(li.lat, li.lng);
							// 解析地址期间服务已销毁则不再上传
							if (mIsDestroyed) {
								return;
							}
							if (address!=null) {
								li.setLocation(address.getFormatAddress());
								requestUploadLocation(li);
							} else {
								requestUploadLocation(li);
							}
						}else {
							requestUploadLocation(li);
						}
					}else{
						// The empty-queue case ends the service only when the task-ended path
						// asked for it.
						if(mStopAfterUpload){
							FileLogger.getInstance("locate").log("upload over need stop");
							callStop();
						}
					}
				}
			});
		}
	}
	
	private volatile Event mUploadEvent;
	private Runnable mUploadTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// The timeout only acts when the event carries the thread running it. Interrupting
			// that thread and clearing the flag lets the next upload start.
			if(mUploadEvent != null){
				Thread t = (Thread) mUploadEvent.getTag("thread");
				if(t != null){
					FileLogger.getInstance("locate").log("upload timeout");
					FileLogger.getInstance("locate").log(new FileLogger.Record(t.getStackTrace()));
					t.interrupt();
					mIsUploading.set(false);
				}
			}
		}
	};
	
	private void requestUploadLocation(LocationInfo info){
		// getAndSet keeps at most one upload in flight. The flag is cleared by the upload's end
		// event or by the 60 s timeout.
		if(!mIsUploading.getAndSet(true)){
			FileLogger.getInstance("locate").log("start upload" + " time:"+info.getTime() + "  " + info.location + " ### sdk_type:"+info.sdk_type);
			mUploadEvent = mEventManager.pushEventRepeatable(URLUtils.UploadLocation, null, info);
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(mUploadTimeoutRunnable);
			XApplication.getApplication().getMainThreadHandler().postDelayed(mUploadTimeoutRunnable, 1 * 60 * 1000);
		}
	}

	private long mLastUploadLocationTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onGaodeLocation(XLocation location, long time, boolean hasCheck){
		onGaodeLocationInfo(new LocationInfo(location, time, hasCheck));
	}

	public void onGaodeLocationInfo(final LocationInfo locationInfo){
		mLocationManagerListener.onEndSelectBestLocation(locationInfo);
	}

	public boolean gpsTime(){
		return false;
	}
	
	private class LocationProcessorImpl extends BaseLocationProcessor{

		private ArrayList<LocationInfo> mLocations = new ArrayList<LocationInfo>();
		private long mStartTime;
		
		@Override
		protected void onLocationSuccess(XLocation location) {
			Log.d("getThread","Gaode :"+Thread.currentThread().getName());
			FileLogger.getInstance("locate").log("=== onLocationChanged acc:" + location.getAccuracy()+"["+mDesiredAccuracy+"]" + "["+location+"] ===");
			//这里直接获取的时间戳是不正确
			long time = XApplication.getFixSystemTime()/1000;
			LocationInfo info = new LocationInfo(location,time,mHasMockSoftware);
			info.sdk_type = 1;
			FileLogger.getInstance("GDLocationRefresh").log(
					"#up_time:"+info.getTime()
							+" #latitude:"+info.lat
							+" #longitude:"+info.lng
							+" #locateTime:"+info.loc_time
							+" #acc:"+info.accuracy
							+" #locationDesc:"+info.location
							+" #Uid:"+ IMKernel.getInstance().getUserId());
			mLocations.add(info);
			float accuracy = location.getAccuracy();
			// A fix within 100 m ends the round at once. Otherwise the round ends on the first fix
			// after 50 s from the request.
			if(accuracy <= 100) {
				mNewStateMachine.stop();
			}else{
				if (SystemClock.elapsedRealtime() - mStartTime > 50 * 1000){
					FileLogger.getInstance("locate").log("locate alarm timeout stop");
					mNewStateMachine.stop();
				}
			}
			
		}
		public void onRequestLocationUpdates(){
			clear();
			mStartTime = SystemClock.elapsedRealtime();
		}
		public void onRemoveLocationUpdates(){
			// Passive rounds never report an empty result. Other rounds pick a code from the
			// permission, airplane, GPS and network state.
			if(mDesiredAccuracy != ACCURACY_PASSIVE){
				if(mLocations.size() == 0){//如果为空,则判断对应的情况
					FileLogger.getInstance("locate").log("=== onRemoveLocationUpdates [!!! NO LOCATIONS UPDATES !!!] ===");
					if(mIsPermissionDeny){
						if(SystemUtils.isAirplaneOn(getApplication())){
							UnusualManager.addUnusual(4);
						}else{
							UnusualManager.addUnusual(60);
						}
					}else{
						if(SystemUtils.isAirplaneOn(getApplication())){
							UnusualManager.addUnusual(4);
						}else if(SystemUtils.isGPSEnable(getApplication())){
							if(SystemUtils.isNetworkAvailable(getApplication())){
								UnusualManager.addUnusual(64);
							}else{
								UnusualManager.addUnusual(63);
							}
						}else{
							//gps没开，
							if(SystemUtils.isNetworkAvailable(getApplication())){
								UnusualManager.addUnusual(62);
							}else{
								UnusualManager.addUnusual(61);
							}
						}
					}					
				}
			}
			// Only high-accuracy rounds pick a fix. The result may be null, and it is still passed
			// on so that it counts toward the three end calls.
			if(mDesiredAccuracy == ACCURACY_HIGH){
				selectBestLocationFix();
			}
			clear();
		}
		private void clear(){
			mLocations.clear();
			mLocations = new ArrayList<LocationInfo>();
			mIsPermissionDeny = false;
			// The mock-software check is refreshed for every round.
			mHasMockSoftware = MockLocationCheckManager.getInstance().hasMockSoftware();
		}
		private void selectBestLocationFix(){
			LocationInfo result = null;
			float bestAcc = Float.MAX_VALUE;
			for (LocationInfo info : mLocations) {
				float acc = info.accuracy;
				// Zero accuracy is skipped. On a tie the earlier fix wins.
				if(acc != 0 && acc < bestAcc){
					result = info;
					bestAcc = acc;
				}
			}
			if(result != null){
				FileLogger.getInstance("locate").log("=== selectBest ["+result+"] ===");
			}
			onGaodeLocationInfo(result);
		}
	}
	
	public static interface XBLocationProcessor{
		public void onRequestLocationUpdates();
		public void onLocationChanged(XLocation location);
		public void onRemoveLocationUpdates();
	}

}
