/*
 * Runs AMap location updates with one AMapLocationClient per registered listener and does reverse
 * geocoding on a shared background pool. requestLocationData creates, configures and starts a
 * client for a listener made by createXLocationListener. The client stays in a listener-to-client
 * map until removeUpdates stops and destroys it, and the same map supplies the last known
 * location. AMap callbacks reach GDLocationListener, which wraps a fix in GDLocation or turns an
 * error code into a GDMapException for the superclass handlers. Address lookups run off the main
 * thread and post their result to the main thread; when the app uses BD-09, the coordinates are
 * first converted to GCJ-02.
 */
package com.garbenor.map.impl.gd;

import android.annotation.SuppressLint;
import android.os.Build;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.garbenor.core.XApplication;
import com.garbenor.core.XThreadFactory;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class GDLocationManager extends XLocationManager{
	
	/**
	 * Ten fixed threads with a 30-second keep-alive and an unbounded queue, so extra geocoding
	 * tasks wait in the queue rather than being rejected.
	 */
	private static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(10, 10, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new XThreadFactory("GDLocationThread"));
	static{
		// allowCoreThreadTimeOut only exists from API level 9, hence the version check. With it
		// set, idle core threads also exit after 30 seconds.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD)
			threadPoolExecutor.allowCoreThreadTimeOut(true);
	}
	
	/**
	 * Every entry holds a started client, and removeUpdates is the only place an entry leaves,
	 * after its client has been stopped.
	 */
	private HashMap<XLocationListener, AMapLocationClient> mMapListenerToClient=new HashMap<XLocationListener, AMapLocationClient>();

	@Override
	protected void onGetAddress(final double latitude,final double longitude,final OnGetAddressListener listener) {
		threadPoolExecutor.execute(new Runnable() {
					@Override
					public void run() {
						final GeocodeSearch geocodeSearch=new GeocodeSearch(XApplication.getApplication());
						LatLonPoint originPos;
						// AMap's geocoder takes GCJ-02 coordinates, so BD-09 input is converted
						// back first. The listener still receives the caller's original latitude
						// and longitude.
						if(XMap.locationCoorType == XMap.CoorType.BD){
							XLatLng tempLatLng = MapUtils.bd09_To_Gcj02(latitude, longitude);
							originPos = new LatLonPoint(tempLatLng.latitude, tempLatLng.longitude);
						}else{
							originPos = new LatLonPoint(latitude, longitude);
						}
						// Queries within a radius of 200, with the point given in AMap's own
						// coordinate system.
						final RegeocodeQuery query=new RegeocodeQuery(originPos, 200, GeocodeSearch.AMAP);
						try {
							final RegeocodeAddress address=geocodeSearch.getFromLocation(query);
							// A lookup counts as a success only when it returns a non-null
							// formatted address. The early return skips the failure post below, so
							// a non-null listener is called exactly once per request.
							if(address!=null&&address.getFormatAddress()!=null){
								XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
									@Override
									public void run() {
										if(listener!=null){
											listener.onGetAddressFinished(new GDRegeocodeAddress(latitude, longitude, address), true);
										}
									}
								});
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
							@Override
							public void run() {
								if(listener!=null){
									listener.onGetAddressFinished(null, false);
								}
							}
						});
					}
				});
	}

	@Override
	public void requestLocationData(long minTime,float minDistance,final XLocationListener listener) {
		// A listener that is already registered keeps its existing client and options. A new
		// minTime is ignored until that listener is removed and requested again.
		if(mMapListenerToClient.get(listener)==null){
			// Because of this cast, only listeners made by createXLocationListener are accepted;
			// any other XLocationListener throws ClassCastException here.
			GDLocationListener l=(GDLocationListener) listener;
			AMapLocationClient locationClient=new AMapLocationClient(XApplication.getApplication());
			locationClient.setLocationListener(l);
			
			AMapLocationClientOption option=new AMapLocationClientOption();
			option.setInterval(minTime);
			option.setMockEnable(false);
			option.setNeedAddress(listener.needDesc());
			option.setLocationCacheEnable(false);
			// OnlyGPS, inherited from XLocationManager, restricts the client to the device's own
			// sensors. Otherwise AMap's high-accuracy mode is used.
			if(OnlyGPS)
				option.setLocationMode(AMapLocationMode.Device_Sensors);
			else
				option.setLocationMode(AMapLocationMode.Hight_Accuracy);
			locationClient.setLocationOption(option);
			
			locationClient.startLocation();
			// The client is recorded only after it has started, so the map only ever holds started
			// clients.
			mMapListenerToClient.put(listener, locationClient);
		}
	}

	@Override
	public void removeUpdates(XLocationListener listener) {
		// Removing the entry first means a second call for the same listener finds nothing and
		// does nothing.
		AMapLocationClient client=mMapListenerToClient.remove(listener);
		if(client!=null){
			client.stopLocation();
			client.onDestroy();
		}
	}

	@Override
	protected XLocation internalGetLastKnownLocation() {
		// Only the first client in HashMap iteration order is consulted, and that order is
		// unspecified. Having no clients, or a null fix from that client, gives null.
		Iterator<AMapLocationClient> iterator=mMapListenerToClient.values().iterator();
		if(iterator.hasNext()){
			AMapLocation location=iterator.next().getLastKnownLocation();
			if(location!=null){
				return new GDLocation(location);
			}
		}else{
			return null;
		}
		return null;
	}
	
	@Override
	public XLocationListener createXLocationListener(OnGetLocationListener listener,LocateParamBuilder paramBuilder) {
		return new GDLocationListener(listener, paramBuilder);
	}

	private static class GDLocationListener extends XLocationListener implements AMapLocationListener{

		public GDLocationListener(OnGetLocationListener listener,
				LocateParamBuilder paramBuilder) {
			super(listener, paramBuilder);
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Null callbacks are dropped. A fix with a non-success error code goes to
			// handleLocationFail instead of handleLocation, never to both.
			if(location!=null){
				if(location.getErrorCode()==AMapLocation.LOCATION_SUCCESS){
					handleLocation(new GDLocation(location));
				}else{
					handleLocationFail(new GDMapException(location.getErrorCode()));
				}
			}
		}
	}
}
