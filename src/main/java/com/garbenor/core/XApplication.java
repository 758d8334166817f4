package com.garbenor.core;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.garbenor.core.bmp.XBitmapProvider;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.core.multidex.XMultiDex;
import com.garbenor.compat.NotificationCompat;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * The maker's Application: the registered managers (looked up by type), the main-thread handler,
 * a background executor, bitmaps through Universal Image Loader, screen size, and the system time
 * corrected by the server's time difference.
 */
public class XApplication extends Application {

	private static XApplication sApplication;

	private static Handler sMainThreadHandler;
	private static final ExecutorService sBackgroundExecutor = Executors.newCachedThreadPool(new XThreadFactory("XApplication"));
	private static final PluginHelper<Object> sManagers = new PluginHelper<Object>();
	private static final HashMap<String, Integer> sCounts = new HashMap<String, Integer>();
	private static final Logger sLogger = Logger.getLogger("XApplication");

	private static int sScreenWidth;
	private static int sScreenHeight;
	private static long sTimeDifference;
	private static String sHttpKey;
	private static volatile boolean sIsLogined;
	private static String sLoginUserId;

	public XApplication() {
		sApplication = this;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		XMultiDex.attachBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
		mainHandler();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		sScreenWidth = dm.widthPixels;
		sScreenHeight = dm.heightPixels;
		XBitmapProvider.init(this);
		registerActivityLifecycleCallbacks(new ForegroundTracker());
	}

	/**
	 * Runs AppBackground when the last started activity stops, and AppForceground (with the time
	 * spent in the background, in ms, as a Long) when one starts again.
	 */
	private static class ForegroundTracker implements ActivityLifecycleCallbacks {

		private int mStarted;
		private long mBackgroundTime;

		@Override
		public void onActivityStarted(android.app.Activity activity) {
			if (mStarted++ == 0) {
				long elapsed = mBackgroundTime == 0 ? 0 : SystemClock.elapsedRealtime() - mBackgroundTime;
				AndroidEventManager.getInstance().runEvent(EventCode.AppForceground, Long.valueOf(elapsed));
			}
		}

		@Override
		public void onActivityStopped(android.app.Activity activity) {
			if (mStarted > 0 && --mStarted == 0) {
				mBackgroundTime = SystemClock.elapsedRealtime();
				AndroidEventManager.getInstance().runEvent(EventCode.AppBackground);
			}
		}

		@Override
		public void onActivityCreated(android.app.Activity activity, android.os.Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(android.app.Activity activity) {
		}

		@Override
		public void onActivityPaused(android.app.Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(android.app.Activity activity) {
		}
	}

	public static XApplication getApplication() {
		return sApplication;
	}

	public static Logger getLogger() {
		return sLogger;
	}

	/**
	 * The main thread's handler for the framework's own posts (Context.getMainThreadHandler() is
	 * the app's way to it).
	 */
	static synchronized Handler mainHandler() {
		if (sMainThreadHandler == null) {
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}
		return sMainThreadHandler;
	}

	public static void runOnBackground(Runnable r) {
		sBackgroundExecutor.execute(r);
	}

	public static void runOnUIThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler().post(r);
		}
	}

	// ---- managers

	/**
	 * False when the manager was already registered.
	 */
	public static boolean addManager(Object manager) {
		return sManagers.addManager(manager);
	}

	public static void removeManager(Object manager) {
		sManagers.removeManager(manager);
	}

	public static <T> Collection<T> getManagers(Class<T> c) {
		return sManagers.getManagers(c);
	}

	// ---- counters by id

	public static synchronized void addCount(String id) {
		Integer c = sCounts.get(id);
		sCounts.put(id, c == null ? 1 : c + 1);
	}

	public static synchronized void reduceCount(String id) {
		Integer c = sCounts.get(id);
		if (c != null) {
			if (c <= 1) {
				sCounts.remove(id);
			} else {
				sCounts.put(id, c - 1);
			}
		}
	}

	public static synchronized int getCount(String id) {
		Integer c = sCounts.get(id);
		return c == null ? 0 : c;
	}

	// ---- time

	/**
	 * The device time corrected by the difference to the server's time.
	 */
	public static long getFixSystemTime() {
		return System.currentTimeMillis() + sTimeDifference;
	}

	public static long getTimeDifference() {
		return sTimeDifference;
	}

	public static void setTimeDifference(long difference) {
		sTimeDifference = difference;
	}

	// ---- screen

	public static int getScreenWidth() {
		if (sScreenWidth == 0 && sApplication != null) {
			sScreenWidth = sApplication.getResources().getDisplayMetrics().widthPixels;
		}
		return sScreenWidth;
	}

	public static int getScreenHeight() {
		if (sScreenHeight == 0 && sApplication != null) {
			sScreenHeight = sApplication.getResources().getDisplayMetrics().heightPixels;
		}
		return sScreenHeight;
	}

	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm == null || pm.isInteractive();
	}

	public static String getCurProcessName(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			return Application.getProcessName();
		}
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	// ---- bitmaps

	public static ImageLoader getImageLoader() {
		return XBitmapProvider.getImageLoader();
	}

	public static void setBitmap(ImageView iv, String url, int defaultResId) {
		XBitmapProvider.setBitmap(iv, url, defaultResId);
	}

	public static boolean setBitmapFromFile(ImageView iv, String path) {
		return XBitmapProvider.setBitmapFromFile(iv, path);
	}

	public static void pauseImageLoader() {
		XBitmapProvider.getImageLoader().pause();
	}

	public static void resumeImageLoader() {
		XBitmapProvider.getImageLoader().resume();
	}

	// ---- login

	public static boolean IsLogined() {
		return sIsLogined;
	}

	/**
	 * The id of the logged-in user, null while logged out.
	 */
	public static String getLoginUserId() {
		return sLoginUserId;
	}

	public static String getHttpKey() {
		return sHttpKey;
	}

	public static void setHttpKey(String key) {
		sHttpKey = key;
	}

	/**
	 * Marks the user logged in and tells every HttpLoginListener.
	 */
	public void notifyHttpLogin(Event event, JSONObject jo) {
		sIsLogined = true;
		sLoginUserId = jo == null ? null : jo.optString("uid", null);
		for (HttpLoginListener l : getManagers(HttpLoginListener.class)) {
			l.onHttpLogined(event, jo);
		}
	}

	/**
	 * Marks the user logged out, drops the http key and tells every UserReleaseListener.
	 */
	public static void logout() {
		String userId = sLoginUserId;
		sIsLogined = false;
		sLoginUserId = null;
		sHttpKey = null;
		for (UserReleaseListener l : getManagers(UserReleaseListener.class)) {
			l.onUserRelease(userId);
		}
	}

	// ---- foreground service

	public int buildFocegroundId() {
		return 1;
	}

	/**
	 * The notification a foreground service shows.
	 */
	public Notification buildFocegroundNotification() {
		return NotificationCompat.buildNotification(getString(com.garbenor.library.R.string.foceground_notification), null);
	}
}
