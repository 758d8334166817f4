/*
 * Draws geofence overlays on the map, either one shared fence set (when GlobalSetting.UnifedFence
 * is on) or the fences of a single subordinate picked by tapping a one-user marker cluster or
 * supplied by a FenceInterface. A request is pushed as an event; GetFenceRunner posts it and
 * returns a list of FenceItem, and onActivityEventEnd filters that list and passes it to
 * handlFence. handlFence caches per-user lists and draws only the reply for the user in waiteUid.
 * Drawing turns each item into a filled polygon plus a dotted outline, and records the outline
 * points in mPoints so onBuildLatLngBounds can fit the camera to them.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Color;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.CountDownLatchActivityPlugin;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMarker;
import com.garbenor.map.XPolygon;
import com.garbenor.map.XPolygonOptions;
import com.garbenor.map.XPolyline;
import com.garbenor.map.XPolylineOptions;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.GlobalSetting;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.locus.LatLngBoundsBuildPlugin;
import com.garbenor.waiqing.ui.locus.LocusManager;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewWithMarkerFencePlugin extends ActivityPlugin<XMapActivity> 
    implements LookSubordinatePlugin.LookSubordinateViewAnimateListener,BaseActivity.OnActivityEventEndPlugin,
    XMapActivity.OnMarkerClickPlugin,CountDownLatchActivityPlugin,LatLngBoundsBuildPlugin
{
	/**
	 * Filled overlays currently on the map; clearFences removes them from the map and empties the
	 * list.
	 */
	private List<XPolygon> currentPolygon = new ArrayList<XPolygon>();
	/**
	 * Dotted outline overlays, paired with currentPolygon and removed together with it.
	 */
	private List<XPolyline> edge = new ArrayList<XPolyline>();
	/**
	 * Per-user fence cache filled by handlFence; startLoadingProgressAnimate empties it so a new
	 * load fetches again.
	 */
	private HashMap<String, List<FenceItem>> uidToFence;
	/**
	 * User whose fences should be drawn when the reply arrives; null means no reply is waited for,
	 * so a reply is only cached.
	 */
	private String waiteUid;
	private String getUserFenceEventCode;
	
	/**
	 * Held only while a request started by onRequestCountDownLatch is in flight; counted down once
	 * when that event ends, whether it succeeded or not.
	 */
	private CountDownLatch mCountDownLatch;
	
	private FenceInterface mFenceInterface;
	
	/**
	 * When true, filterFence drops items whose isFilter() returns true.
	 */
	private boolean mIsFilterFence = false;
	
	public MapViewWithMarkerFencePlugin setIsFilterFence(boolean isFilterFence) {
		this.mIsFilterFence = isFilterFence;
		return this;
	}
	
	public MapViewWithMarkerFencePlugin setFenceInterface(FenceInterface fenceInterface){
		this.mFenceInterface = fenceInterface;
		return this;
	}

	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		
		getUserFenceEventCode = URLUtils.LocusGetFence;
		AndroidEventManager.getInstance().registerEventRunner(
				URLUtils.LocusGetFence, new GetFenceRunner());
		
		// Shared fences do not depend on a tapped user, so they are requested as soon as the
		// plugin attaches.
		if(GlobalSetting.UnifedFence){
			refresh();
		}
	}
	
	public void hideMarkerFencePlugin(){
		clearFences();
		mActivity.dismissXProgressDialog();
	}
	
	private void clearFences(){
		for(XPolygon polygon : currentPolygon){
			polygon.remove();
		}
		for(XPolyline polyline : edge){
			polyline.remove();
		}
		currentPolygon.clear();
		edge.clear();
		// Clearing this stops a reply that is still in flight from being drawn.
		waiteUid = null;
	}
	
	public interface FenceItem{
		
		public List<XLatLng> getPoints();
		
		public double getLat();
		
		public double getLng();
		
		public int getRadius();
		
		public String getType();
		
		public int getFillColor();
		
		public int getLineColor();
		
		public boolean isFilter();
		
	}
	
	public interface FenceInterface{
		
		public String getUserId_2();
		
		public long getDayTime();
		
	}
	
	/**
	 * Default FenceItem built from a JSON object; type "2" is a polygon whose vertices come from
	 * the "list" array of lat/lng objects. If that array fails to parse partway, the vertices read
	 * before the error are kept.
	 */
	static class Fence implements FenceItem{
		
		public String type;
		
		public double lng;
		
		public double lat;
		
		/**
		 * Empty by default, so a fence without vertices is skipped by addPolygonOption.
		 */
		public List<XLatLng> points = Collections.emptyList();
		
		public int radius;
		
		public Fence(JSONObject jo){
			JsonParseUtils.parse(jo, this);
			if("2".equals(type) && jo.has("list")){
				points = new ArrayList<XLatLng>();
				try {
					JSONArray ja = jo.getJSONArray("list");
					for(int i = 0 ; i < ja.length();i++){
						JSONObject jo2 = ja.getJSONObject(i);
						points.add(new XLatLng(jo2.getDouble("lat"), jo2.getDouble("lng")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public List<XLatLng> getPoints() {
			return points;
		}
		@Override
		public double getLat() {
			return lat;
		}
		@Override
		public double getLng() {
			return lng;
		}
		@Override
		public int getRadius() {
			return radius;
		}
		@Override
		public String getType() {
			return type;
		}
		@Override
		public int getFillColor() {
			// Same hue as the line colour, with alpha 25 of 255 so the map stays visible beneath
			// the fill.
			return Color.argb(25, 240, 74, 41);
		}
		
		@Override
		public int getLineColor() {
			return Color.argb(255, 240, 74, 41);
		}
		
		@Override
		public boolean isFilter() {
			return false;
		}
		
	}
	
	protected int getFillColor(FenceItem item){
		return item.getFillColor();
	}
	
	protected int getDottedLineColor(FenceItem item){
		return item.getLineColor();
	}
	
	protected void addPolygonOption(FenceItem item){
		// A polygon without vertices draws nothing and adds nothing to the bounds.
		if(item.getPoints().size() <= 0){
			return ;
		}
		XPolygonOptions latLngPolygonOptions = new XPolygonOptions();
		latLngPolygonOptions.strokeWidth(0);
		latLngPolygonOptions.fillColor(getFillColor(item));
		
		List<XLatLng> points = new ArrayList<XLatLng>(item.getPoints());
		latLngPolygonOptions.addAll(points);
		currentPolygon.add(mActivity.getMap().addPolygon(latLngPolygonOptions));
		
		//画虚线
		points = new ArrayList<XLatLng>(points);
		if(points.size() > 1){
			// Prepends the last vertex so the dotted line closes the shape: A,B,C becomes C,A,B,C.
			points.add(0, points.get(points.size() - 1));
		}
		addDottedLine(points,item);
	}
	
	/**
	 * Approximates a circle as a 430-point polygon around the centre.
	 */
	protected void addCircleOption(FenceItem item){
		//画圆
		int radius = item.getRadius();
		XLatLng citylatLng2 = new XLatLng(item.getLat(), item.getLng());
		// Degrees per metre, found by measuring a 1e-6 degree step; if that step measures 0.1 m,
		// this is 1e-5, and a 200 m radius becomes a 0.002 degree offset.
		double latDis1Met = 1e-6D / MapUtils.calculateLocationDistance(citylatLng2, new XLatLng(item
				.getLat()
				+ 1e-6, item.getLng()));
		double lngDis1Met = 1e-6D / MapUtils.calculateLocationDistance(citylatLng2, new XLatLng(item
				.getLat(), item.getLng() + 1e-6));
		List<XLatLng> list = new LinkedList<XLatLng>();
		// 圆上的经纬度坐标
		int pointNum = 430;
		double lat = 0,lng = 0; 
		for (int i = 0; i < pointNum; i++) {
			double angle = i * 2 * Math.PI / pointNum;
			lat = Math.sin(angle) * radius * latDis1Met;
			lng = Math.cos(angle) * radius * lngDis1Met;
			list.add(new XLatLng(item.getLat() + lat,
			        item.getLng() + lng));
		}
		// Repeats the first point so the ring, and its dotted outline, close.
		list.add(list.get(0));

		XPolygonOptions gpo = new XPolygonOptions();
		gpo.strokeWidth(0);
		gpo.fillColor(getFillColor(item));
		gpo.addAll(list);
		currentPolygon.add(mActivity.getMap().addPolygon(gpo));
		
		//画虚线
		addDottedLine(list,item);
	}
	
	protected void addDottedLine(List<XLatLng> points,FenceItem item){
		// Every outline drawn adds its points to the camera bounds. Only addFences clears them;
		// clearFences does not.
		mPoints.addAll(points);
		XPolylineOptions latLngPolylineOptions = new XPolylineOptions();
		latLngPolylineOptions.setDottedLine(true);
		latLngPolylineOptions.color(getDottedLineColor(item));
		latLngPolylineOptions.width(SystemUtils.dipToPixel(mActivity, 2));
		latLngPolylineOptions.addAll(points);
		edge.add(mActivity.getMap().addPolyline(latLngPolylineOptions));
	}
	
	private List<XLatLng> mPoints = new ArrayList<XLatLng>();

	@Override
	public boolean onBuildLatLngBounds(XLatLngBounds.Builder builder) {
		if(mPoints != null && mPoints.size() > 0){
			for(XLatLng point : mPoints){
				builder.include(point);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onMarkerClicked(XMarker marker) {
		if(!GlobalSetting.UnifedFence){
			Object obj = marker.getObject();
			if(obj != null && obj instanceof MarkerClusterManager.MarkerCluster){
				MarkerClusterManager.MarkerCluster cluster = (MarkerClusterManager.MarkerCluster) obj;
				if(cluster.includeUsers.size() == 1){
					hideMarkerFencePlugin();
					showUserFence((LookSubordinatePlugin.SubordinateLocation) cluster.showUser);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A cached list is drawn at once. Otherwise a request is sent with only the user id, so
	 * GetFenceRunner sends no day_time.
	 */
	public void showUserFence(LookSubordinatePlugin.SubordinateLocation loc){
		if(!GlobalSetting.UnifedFence){
			if(uidToFence == null){
				uidToFence = new HashMap<String, List<MapViewWithMarkerFencePlugin.FenceItem>>();
			}
			waiteUid = loc.subordinate.getId();
			if(uidToFence.containsKey(waiteUid)){
				handlFence(waiteUid,uidToFence.get(waiteUid));
			}else{
				mActivity.pushEvent(getUserFenceEventCode,
						new Object[] { waiteUid});
			}
		}
	}

	@Override
	public boolean onRequestCountDownLatch(CountDownLatch latch) {
		if(refresh()){
			mCountDownLatch = latch;
			return true;
		}
		return false;
	}
	
	/**
	 * With an interface, asks for that user's fences for the day of getDayTime, converted by
	 * WUtils.getDayZeroClockSecond; returns true only in this case.
	 */
	public boolean refresh(){
		if(mFenceInterface != null){
			waiteUid = mFenceInterface.getUserId_2();
			mActivity.pushEvent(getUserFenceEventCode,
					new Object[] { waiteUid ,WUtils.getDayZeroClockSecond(mFenceInterface.getDayTime())});
			return true;
		}else if(GlobalSetting.UnifedFence){
			mActivity.pushEvent(getUserFenceEventCode,new Object[] {});
		}
		return false;
	}
	
	protected void handlFence(String uid,List<MapViewWithMarkerFencePlugin.FenceItem> listFence){
		if(uidToFence == null){
			uidToFence = new HashMap<String, List<MapViewWithMarkerFencePlugin.FenceItem>>();
		}
		// A null or empty uid marks the shared fence set, which is drawn at once and not cached.
		if(TextUtils.isEmpty(uid)){
			addFences(listFence);	
		}else{
			// Only draw when the response is for the user still awaited. A late reply for another
			// user is cached but not drawn, and the awaited user stays awaited.
			if(uid.equals(waiteUid)){
				addFences(listFence);
				waiteUid = null;
			}
			uidToFence.put(uid, listFence);
		}
	}
	
	private void addFences(List<FenceItem> listFence){
		// Removes the previous overlays and bounds points so only the new list is shown and
		// framed.
		clearFences();
		mPoints.clear();
		for(FenceItem item : listFence){
			if("2".equals(item.getType())){
				addPolygonOption(item);
			}else if("1".equals(item.getType())){
				// Type "1" is a circle; items of any other type are skipped.
				addCircleOption(item);
			}
		}
	}
	
	private List<FenceItem> filterFence(List<FenceItem> fenceItems){
		// Always returns a new list, so the caller's list is never modified.
		List<FenceItem> realShowItems = new ArrayList<MapViewWithMarkerFencePlugin.FenceItem>();
		if(mIsFilterFence){
			for(FenceItem item : fenceItems){
				if(!item.isFilter()){
					realShowItems.add(item);
				}
			}
		}else{
			realShowItems.addAll(fenceItems);
		}
		return realShowItems;
	}

	@Override
	public void onActivityEventEnd(Event event) {
		if (event.isEventCode(getUserFenceEventCode)) {
			// Released before the success check so a failed request does not leave the waiter
			// blocked.
			if(mCountDownLatch != null){
				mCountDownLatch.countDown();
				mCountDownLatch = null;
			}
			if(event.isSuccess()){
				List<FenceItem> listFence = filterFence(event.findReturnParam(List.class));
				if(GlobalSetting.UnifedFence){
					handlFence(null, listFence);
				}else{
					// Parameter 0 is the user id the request was pushed with, so the reply is
					// matched against waiteUid.
					handlFence((String) event.getParamAtIndex(0), listFence);
				}
			}
		}
	}

	@Override
	public void startLoadingProgressAnimate() {
		if(uidToFence != null){
			uidToFence.clear();
		}
	}

	@Override
	public void stopLoadingProgressAnimate() {
	}
	
	/**
	 * Builds the POST from the event parameters: the id goes under a key taken from LocusManager,
	 * and day_time is added only when a second parameter was given. The item class also comes from
	 * LocusManager and falls back to Fence. If the response has no list key, the whole response is
	 * parsed as a single fence.
	 */
	private static class GetFenceRunner extends XHttpRunner {
		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams();
			String uid = LocusManager.getInstance().getFenceHttpIdKey();
			params.put(uid, event.getParamAtIndex(0));
			Object dayTime = event.getParamAtIndex(1);
			if(dayTime != null){
				params.put("day_time", dayTime.toString());
			}
			JSONObject jo = doPost(event, URLUtils.LocusGetFence, params);
			List<FenceItem> fences;
			Class objClz = LocusManager.getInstance().getFenceItemClass();
			if(objClz == null){
				objClz = Fence.class;
			}
			String key = LocusManager.getInstance().getFenceHttpListKey();
			if(jo.has(key)){
				fences = JsonParseUtils.parseArrays(jo.getJSONArray(key), objClz);
			}else{
				fences = new ArrayList<MapViewWithMarkerFencePlugin.FenceItem>();
				fences.add((FenceItem) JsonParseUtils.buildObject(objClz, jo));
			}
			event.addReturnParam(fences);
			event.setSuccess(true);
		}
	}
}
