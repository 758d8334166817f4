package com.garbenor.map;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.map.impl.gd.GDLocationManager;
import com.garbenor.map_gd.R;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The screens' way to a location: requestGetLocation hands fixes to a listener until it is
 * cancelled (or, with autoClear, after the first fix), and reverse geocoding. The map SDK's part is
 * in the subclass (GDLocationManager).
 */
public abstract class XLocationManager {

	public interface OnGetLocationListener{
		public void onGetLocationFinished(XLocation location,boolean success);
	}

	public interface OnGetAddressListener{
		public void onGetAddressFinished(XRegeocodeAddress address,boolean success);
	}

	/**
	 * Test switch: while it is set, every fix counts as a failed one.
	 */
	public static boolean TestNoLocation;

	/**
	 * Fixes from the satellites alone; false: also from Wi-Fi and cells.
	 */
	protected static boolean OnlyGPS;

	private static final long DEFAULT_INTERVAL = 2000;
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static XLocationManager sInstance;
	private static XLocation sLastLocation;

	private final HashMap<OnGetLocationListener, XLocationListener> mListeners = new HashMap<OnGetLocationListener, XLocationListener>();

	public static synchronized XLocationManager getInstance(){
		if(sInstance == null){
			sInstance = new GDLocationManager();
		}
		return sInstance;
	}

	/**
	 * How one request runs: autoClear ends it at the first fix (or failure); a timeout above 0 ends it
	 * as failed when no fix came in time (without one, the first failure of the SDK is told once);
	 * needDesc adds the address; autoClearFirstLocation drops a first fix from the SDK's cache.
	 */
	public static class LocateParamBuilder{
		boolean mAutoClear = true;
		long mTimeOut = 30 * 1000;
		boolean mNeedDesc = true;
		boolean mAutoClearFirstLocation = true;

		public LocateParamBuilder setAutoClear(boolean autoClear){
			mAutoClear = autoClear;
			return this;
		}

		public LocateParamBuilder setTimeOut(long timeOut){
			mTimeOut = timeOut;
			return this;
		}

		public LocateParamBuilder setNeedDesc(boolean needDesc){
			mNeedDesc = needDesc;
			return this;
		}

		public LocateParamBuilder setAutoClearFirstLocation(boolean clear){
			mAutoClearFirstLocation = clear;
			return this;
		}
	}

	/**
	 * The SDK side of one request: the subclass's listener calls handleLocation or
	 * handleLocationFail for each report of the SDK.
	 */
	public static abstract class XLocationListener{
		private final OnGetLocationListener mListener;
		private final LocateParamBuilder mParam;
		private boolean mHadLocation;
		private boolean mHasFix;
		private boolean mFailTold;
		private final Runnable mTimeOutRunnable = new Runnable() {
			@Override
			public void run() {
				if(!mHasFix){
					finish(null, false, true);
				}
			}
		};

		public XLocationListener(OnGetLocationListener listener,LocateParamBuilder paramBuilder){
			mListener = listener;
			mParam = paramBuilder;
		}

		public boolean needDesc(){
			return mParam.mNeedDesc;
		}

		private boolean isActive(){
			return getInstance().mListeners.get(mListener) == this;
		}

		protected void handleLocation(final XLocation location){
			if(!isActive()){
				return;
			}
			if(TestNoLocation){
				handleLocationFail(null);
				return;
			}
			boolean first = !mHadLocation;
			mHadLocation = true;
			if(first && mParam.mAutoClearFirstLocation && "cache".equals(location.getProvider())){
				return;
			}
			sLastLocation = location;
			if(needDesc() && TextUtils.isEmpty(location.getAddress())){
				getInstance().requestGetAddress(location.getLatitude(), location.getLongitude(), new OnGetAddressListener() {
					@Override
					public void onGetAddressFinished(XRegeocodeAddress address, boolean success) {
						if(success){
							location.setAddress(address);
						}
						if(isActive()){
							finish(location, true, mParam.mAutoClear);
						}
					}
				});
			}else{
				finish(location, true, mParam.mAutoClear);
			}
		}

		protected void handleLocationFail(MapException e){
			if(!isActive() || mHasFix || mFailTold || mParam.mTimeOut > 0){
				return;
			}
			mFailTold = true;
			finish(null, false, mParam.mAutoClear);
		}

		private void finish(XLocation location,boolean success,boolean end){
			if(success){
				mHasFix = true;
			}
			sHandler.removeCallbacks(mTimeOutRunnable);
			if(end){
				cancelLocationListener(mListener);
			}
			mListener.onGetLocationFinished(location, success);
		}
	}

	public static void requestGetLocation(OnGetLocationListener listener){
		requestGetLocation(listener, new LocateParamBuilder());
	}

	public static void requestGetLocation(OnGetLocationListener listener,boolean autoClear){
		requestGetLocation(listener, new LocateParamBuilder().setAutoClear(autoClear));
	}

	public static void requestGetLocation(OnGetLocationListener listener,long timeOut,boolean autoClear){
		requestGetLocation(listener, new LocateParamBuilder().setTimeOut(timeOut).setAutoClear(autoClear));
	}

	/**
	 * A listener that is already waiting starts over with the new parameters.
	 */
	public static void requestGetLocation(OnGetLocationListener listener,LocateParamBuilder paramBuilder){
		cancelLocationListener(listener);
		XLocationManager m = getInstance();
		XLocationListener l = m.createXLocationListener(listener, paramBuilder);
		m.mListeners.put(listener, l);
		if(paramBuilder.mTimeOut > 0){
			sHandler.postDelayed(l.mTimeOutRunnable, paramBuilder.mTimeOut);
		}
		m.requestLocationData(DEFAULT_INTERVAL, 0, l);
	}

	public static void cancelLocationListener(OnGetLocationListener listener){
		XLocationManager m = getInstance();
		XLocationListener l = m.mListeners.remove(listener);
		if(l != null){
			sHandler.removeCallbacks(l.mTimeOutRunnable);
			m.removeUpdates(l);
		}
	}

	/**
	 * The SDK's latest fix, else the last one handed to a listener; null when there was none.
	 */
	public static XLocation getLastKnownLocation(){
		XLocation l = getInstance().internalGetLastKnownLocation();
		return l != null ? l : sLastLocation;
	}

	/**
	 * Metres from the last known location to the point, or -1 when no location is known.
	 */
	public static float calculateToSelfDistance(double lat,double lng){
		XLocation l = getLastKnownLocation();
		return l == null ? -1 : MapUtils.calculateLocationDistance(l.getLatitude(), l.getLongitude(), lat, lng);
	}

	public static boolean isMockLocation(XLocation location){
		return MockLocationCheckManager.getInstance().isMock(location);
	}

	/**
	 * The fix's address, else its address parts joined; "" when it has none.
	 */
	public static String getLocationDesc(XLocation location){
		if(!TextUtils.isEmpty(location.getAddress())){
			return location.getAddress();
		}
		StringBuilder sb = new StringBuilder();
		for(String s : new String[]{location.getProvince(), location.getCity(), location.getDistrict(),
				location.getStreet(), location.getStreetNum()}){
			if(!TextUtils.isEmpty(s) && sb.indexOf(s) < 0){
				sb.append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * A located address is only near the fix: the word for "nearby" is added unless the text
	 * already ends with one of its forms.
	 */
	public static String modificationLocationDescNearby(String desc){
		if(TextUtils.isEmpty(desc)){
			return desc;
		}
		for(String s : XApplication.getApplication().getResources().getStringArray(R.array.location_nearbys)){
			if(desc.endsWith(s)){
				return desc;
			}
		}
		return desc + XApplication.getApplication().getString(R.string.nearby);
	}

	public void requestGetAddress(double latitude,double longitude,OnGetAddressListener listener){
		onGetAddress(latitude, longitude, listener);
	}

	/**
	 * Waits up to 30 s for the address; null when none was found. Not on the main thread, which
	 * delivers the answer.
	 */
	public XRegeocodeAddress requestGetAddressSync(double latitude,double longitude){
		final XRegeocodeAddress[] result = new XRegeocodeAddress[1];
		final CountDownLatch latch = new CountDownLatch(1);
		onGetAddress(latitude, longitude, new OnGetAddressListener() {
			@Override
			public void onGetAddressFinished(XRegeocodeAddress address, boolean success) {
				result[0] = success ? address : null;
				latch.countDown();
			}
		});
		try{
			latch.await(30, TimeUnit.SECONDS);
		}catch(InterruptedException e){
			Thread.currentThread().interrupt();
		}
		return result[0];
	}

	protected abstract void onGetAddress(double latitude,double longitude,OnGetAddressListener listener);

	public abstract void requestLocationData(long minTime,float minDistance,XLocationListener listener);

	public abstract void removeUpdates(XLocationListener listener);

	protected abstract XLocation internalGetLastKnownLocation();

	public abstract XLocationListener createXLocationListener(OnGetLocationListener listener,LocateParamBuilder paramBuilder);
}
