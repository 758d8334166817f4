/*
 * Hosts an XMap bound to R.id.map and passes its marker, click, load and camera callbacks to the
 * plugins returned by getPlugins for the interfaces declared here. When locating is switched on
 * with setIsLocate before onPostCreate, it requests location permission, shows a progress dialog
 * and asks for a fix with a 30-second timeout. A successful fix is stored in mMyLocation and
 * recentres the camera. Map listeners are wired on the first onResume only, which also jumps to
 * any last known location. Camera moves either centre on the user or fit bounds around the user
 * plus every point added with addMoveCameraToMyLocationContain.
 */
package com.garbenor.waiqing.map;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.map.MapUtils;
import com.garbenor.map.OnCameraChangeListener;
import com.garbenor.map.OnMapClickListener;
import com.garbenor.map.OnMapLoadedListener;
import com.garbenor.map.OnMarkerClickListener;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XCircle;
import com.garbenor.map.XCircleOptions;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMap;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XMapActivity extends BaseActivity 
							implements View.OnClickListener,
							XLocationManager.OnGetLocationListener,
							OnCameraChangeListener,
							OnMarkerClickListener,
							OnMapLoadedListener,
							OnMapClickListener{
	
	public interface MapVisibleChangePlugin extends ActivityBasePlugin{
		public void onMapVisibleChange(boolean bVisible);
	}
	
	public interface OnMarkerClickPlugin extends ActivityBasePlugin{
		public boolean onMarkerClicked(XMarker marker);
	}
	
	public interface OnMapClickPlugin extends ActivityBasePlugin{
		public void onMapClick(XLatLng latLng);
	}
	
	public interface OnMapCameraChangePlugin extends ActivityBasePlugin{
		public void onMapCameraChange(XCameraPosition position);
	}
	
	public interface OnMapCameraChangeFinishPlugin extends ActivityBasePlugin{
		public void onMapCameraChangeFinish(XCameraPosition position);
	}
	
	public interface OnMapLoadedPlugin extends ActivityBasePlugin{
		public void onMapLoaded();
	}
	
	public interface OnCheckMoveCameraToMyLocationPlugin extends ActivityBasePlugin{
		public boolean onCheckMoveCameraToMyLocation(XLatLng xLatLng);
	}
	
	/**
	 * Becomes true after the first camera move toward my location; from then on centred moves keep
	 * the current zoom instead of getDefaultZoom.
	 */
	private boolean mHasSetZoom;
	/**
	 * True only while locateMy runs synchronously from the locate button, so code reached from
	 * there can detect a button press through isLocateByClickBtn.
	 */
	private boolean mIsLocateByClickBtn;
	private boolean mIsLocate;
	private boolean mIsMapLoaded;
	private boolean mLocateNeedDesc = true;
	/**
	 * Guards setUpMapIfNeeded so that listener wiring and the last-known-location jump happen on
	 * the first onResume only, not on each return to the foreground.
	 */
	private boolean mHasResumeLocate;
	private XMap mMap;
	private View mMapView;
	private XLocation mMyLocation;
	private XMarker mMyLocationMarker;
	private XCircle mMyLocationCircle;
	private int mLocateMyViewId;
	private TabButtonAdapter mTabButtonAdapter;
	
	/**
	 * Extra points the camera must keep in view when moving to my location; null or empty means a
	 * plain centre-and-zoom move.
	 */
	private List<XLatLng> mMoveCameraContainLocations;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMap();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The location listener is registered in onPostCreate only when locating is on, so it is
		// cancelled under the same condition.
		if(isLocate()){
			XLocationManager.cancelLocationListener(this);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		baseAttribute.mActivityLayoutId = R.layout.activity_map;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		if(isLocate()){
			PermissionManager.getInstance().checkAndRequestLocation(this);
			showXProgressDialog(getString(R.string.locating));
			// The result arrives in onGetLocationFinished, which dismisses the progress dialog
			// shown above.
			XLocationManager.requestGetLocation(this, 
	    		new XLocationManager.LocateParamBuilder().setAutoClear(false).setTimeOut(30*1000).setNeedDesc(mLocateNeedDesc));
		}
	}
	
	protected void initMap(){
		// Both onCreate and setUpMapIfNeeded call this method; the null check keeps a single XMap
		// and map view per activity.
		if(mMap == null){
			mMap = new XMap(this, R.id.map);
			mMapView = mMap.getView();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(!mHasResumeLocate){
			mHasResumeLocate = true;
			setUpMapIfNeeded();
		}
	}
	
	public void setIsLocate(boolean bLocate){
		mIsLocate = bLocate;
	}
	
	public void setLocateNeedDesc(boolean bNeedDesc){
		mLocateNeedDesc = bNeedDesc;
	}
	
	public final boolean isLocate(){
		return mIsLocate;
	}
	
	public void addMyLocationMarker(){
		if(mMap != null && mMyLocation != null){
			addMyLocationMarker(mMyLocation);
		}
	}
	
	public void addMoveCameraToMyLocationContain(XLatLng xLatLng){
		if(mMoveCameraContainLocations == null){
			mMoveCameraContainLocations = new ArrayList<XLatLng>();
		}
		mMoveCameraContainLocations.add(xLatLng);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	protected void setUpMapIfNeeded(){
		initMap();
		if(isLocate()){
			// Uses a cached fix, if one exists, so the map can show a position while the request
			// made in onPostCreate is still pending.
			XLocation xLocation = XLocationManager.getLastKnownLocation();
			if(xLocation != null){
				XLatLng xLatLng = new XLatLng(xLocation.getLatitude(), xLocation.getLongitude());
				onSetMyLocation(xLocation);
				onMoveCameraToMyLocation(xLatLng);
			}
		}
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnCameraChangeListener(this);
		mMap.setOnMapLoadedListener(this);
		mMap.setOnMapClickListener(this);
	}
	
	@Override
	public boolean onMarkerClick(XMarker marker) {
		Collection<OnMarkerClickPlugin> plugins = getPlugins(OnMarkerClickPlugin.class);
		// The first plugin returning true consumes the click and later plugins are not asked;
		// returning false leaves the click unhandled.
		for(OnMarkerClickPlugin p : plugins){
			if(p.onMarkerClicked(marker)){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onMapClick(XLatLng latLng) {
		Collection<OnMapClickPlugin> plugins = getPlugins(OnMapClickPlugin.class);
		for(OnMapClickPlugin p : plugins){
			p.onMapClick(latLng);
		}
	}

	@Override
	public void onMapLoaded() {
		// Set before the plugins run, so isMapLoaded already reads true inside their callbacks.
		mIsMapLoaded = true;
		Collection<OnMapLoadedPlugin> plugins = getPlugins(OnMapLoadedPlugin.class);
		for(OnMapLoadedPlugin p : plugins){
			p.onMapLoaded();
		}
	}
	
	public void setLocateMyViewId(int id){
		mLocateMyViewId = id;
		// The view is looked up immediately, so the layout must already be set; if no view has
		// this id, the id is stored but no click listener is attached.
		View V = findViewById(id);
		if(V != null){
			V.setOnClickListener(this);
		}
	}
	
	public boolean isMapLoaded(){
		return mIsMapLoaded;
	}
	
	public TabButtonAdapter getTabButtonAdapter(){
		if(mTabButtonAdapter == null){
			mTabButtonAdapter = WUtils.initBottomTabUI(this);
		}
		return mTabButtonAdapter;
	}
	
	@Override
	public void onClick(View v) {
		if(mLocateMyViewId == v.getId()){
			mIsLocateByClickBtn = true;
			locateMy();
			mIsLocateByClickBtn = false;
		}
	}
	
	public boolean isLocateByClickBtn(){
		return mIsLocateByClickBtn;
	}
	
	public void locateMy(){
		// Does nothing until a location is known, and it re-applies the stored fix rather than
		// requesting a new one.
		if(mMyLocation != null){
			onSetMyLocation(mMyLocation);
			onMoveCameraToMyLocation(MapUtils.toLatLng(mMyLocation));
		}
	}
	
	public XMap getMap(){
		return mMap;
	}
	
	public void clear(){
		mMap.clear();
		
		// The old references are dropped after mMap.clear(), so the next addMyLocationMarker
		// creates a fresh marker and circle instead of updating the cleared ones.
		mMyLocationMarker = null;
		mMyLocationCircle = null;
	}
	
	public View getMapView(){
		return mMapView;
	}
	
	public XLocation getMyLocation(){
		return mMyLocation;
	}

	@Override
	public void onCameraChange(XCameraPosition position) {
		Collection<OnMapCameraChangePlugin> plugins = getPlugins(OnMapCameraChangePlugin.class);
		for(OnMapCameraChangePlugin p : plugins){
			p.onMapCameraChange(position);
		}
	}

	@Override
	public void onCameraChangeFinish(XCameraPosition position) {
		Collection<OnMapCameraChangeFinishPlugin> plugins = getPlugins(OnMapCameraChangeFinishPlugin.class);
		for(OnMapCameraChangeFinishPlugin p : plugins){
			p.onMapCameraChangeFinish(position);
		}
	}
	
	protected void onSetMyLocation(XLocation location){
		if(location != null){
			mMyLocation = location;
			if(isAddMyLocationMarker()){
				addMyLocationMarker(location);
			}
		}		
	}			
	
	public void addMyLocationMarker(XLocation location){
		if(mMyLocationMarker == null){
			// The dot and circle are created on the first call and only moved afterwards. The dot
			// is centred on the fix by anchor 0.5,0.5. The circle radius follows getAccuracy(),
			// and its fill alpha of 76 out of 255 is about 30% opacity.
			mMyLocationMarker = mMap.addMarker(new XMarkerOptions()
					.position(MapUtils.toLatLng(location))
					.anchor(0.5f, 0.5f)
					.icon(XBitmapDescriptorFactory.fromResource(R.drawable.track_map_dot)));
		}else{
			mMyLocationMarker.setPosition(MapUtils.toLatLng(location));
		}
		if(mMyLocationCircle == null){
			mMyLocationCircle = mMap.addCircle(new XCircleOptions()
					.center(MapUtils.toLatLng(location))
					.radius(location.getAccuracy())
					.fillColor(Color.argb(76, 115, 194, 255))
					.strokeColor(Color.rgb(32, 138, 220))
					.strokeWidth(2.0f));
		}else{
			mMyLocationCircle.setCenter(MapUtils.toLatLng(location));
			mMyLocationCircle.setRadius(location.getAccuracy());
		}
	}

	@Override 
	public void onGetLocationFinished(XLocation l, boolean bSucc) {
		dismissXProgressDialog();
		if(bSucc){
			onSetMyLocation(l);
			onMoveCameraToMyLocation(MapUtils.toLatLng(l));
			// A failure only shows a toast and leaves the listener registered; onDestroy cancels
			// it if locating is on.
			if(!isContinueLocate()){
				XLocationManager.cancelLocationListener(this);
			}
		}else{
			mToastManager.show(R.string.toast_locate_fail);
		}
	}
	
	public void moveCameraToContainMyLocation(){
		onMoveCameraToMyLocation(MapUtils.toLatLng(getMyLocation()));
	}
	
	public boolean hasMoveCameraToMyLocationContainPositions(){
		return !WUtils.isCollectionEmpty(mMoveCameraContainLocations);
	}
	
	protected void onMoveCameraToMyLocation(XLatLng xLatLng) {
		if(xLatLng != null){
			// Any plugin returning false vetoes the whole move. The check is skipped when xLatLng
			// is null, and a null position can still fit the extra points.
			Collection<OnCheckMoveCameraToMyLocationPlugin> plugins = getPlugins(OnCheckMoveCameraToMyLocationPlugin.class);
			for(OnCheckMoveCameraToMyLocationPlugin p : plugins){
				if(!p.onCheckMoveCameraToMyLocation(xLatLng)){
					return;
				}
			}
		}
		// Example: with no extra points, the first move animates to the fix at zoom 12 from
		// getDefaultZoom, and later moves reuse the map's current zoom. If getCameraPosition
		// returns null nothing moves, yet mHasSetZoom still becomes true below.
		if(WUtils.isCollectionEmpty(mMoveCameraContainLocations)){
			if(xLatLng != null){
				XCameraPosition xCameraPosition = mMap.getCameraPosition();
				if(xCameraPosition != null){
					mMap.animateCamera(XCameraUpdateFactory.newLatLngZoom(
							xLatLng, mHasSetZoom?xCameraPosition.getZoom():getDefaultZoom()));
				}
			}
		}else{
			// The bounds cover the fix, when present, and each stored point, animated with 10dp
			// padding; here the zoom comes from the bounds, not from mHasSetZoom.
			XLatLngBounds.Builder builder = new XLatLngBounds.Builder();
			if(xLatLng != null){
				builder.include(xLatLng);
			}
			for(XLatLng latLng : mMoveCameraContainLocations){
				builder.include(latLng);
			}
			mMap.animateCamera(XCameraUpdateFactory.newLatLngBounds(builder.build(), WUtils.dipToPixel(10)));
		}
		mHasSetZoom = true;
	}
	
	/**
	 * Subclass hook: with the default false, onSetMyLocation stores the fix without drawing the
	 * dot and accuracy circle.
	 */
	public boolean isAddMyLocationMarker(){
		return false;
	}
	
	/**
	 * Subclass hook: with the default false, onGetLocationFinished cancels location updates after
	 * the first successful fix.
	 */
	public boolean isContinueLocate(){
		return false;
	}
	
	/**
	 * Other code reports map visibility through this method; it only passes the flag to each
	 * MapVisibleChangePlugin.
	 */
	public void notifyMapVisibleChange(boolean bVisible){
		Collection<MapVisibleChangePlugin> plugins = getPlugins(MapVisibleChangePlugin.class);
		for(MapVisibleChangePlugin p : plugins){
			p.onMapVisibleChange(bVisible);
		}
	}
	
	/**
	 * Zoom for the first centred camera move; later centred moves keep whatever zoom the map has.
	 */
	public float getDefaultZoom(){
		return 12f;
	}
}
