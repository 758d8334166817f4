/*
 * Shows a map of selectable elements inside the activity's map container, centres it on the device
 * location, and draws a marker for each element that falls in the visible region. Attaching runs
 * setUpMapIfNeeded once, which creates the map and registers the click, camera and load callbacks;
 * making the map visible then asks for a location fix. Elements arrive through one of two event
 * codes: a plain fetch that fits the camera to the results, or a map fetch sent with the visible
 * bounds after every camera move. Each result replaces mPlanCompanys, rebuilds mMarkerClusters and
 * redraws. Selection state belongs to the listener, which this plugin queries and updates on
 * marker clicks.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.map.MapUtils;
import com.garbenor.map.OnCameraChangeListener;
import com.garbenor.map.OnMapLoadedListener;
import com.garbenor.map.OnMarkerClickListener;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdate;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMap;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BaseMapViewPlugin extends ActivityPlugin<SelectClientActivity>
		implements XLocationManager.OnGetLocationListener,OnMarkerClickListener,
		OnCameraChangeListener,OnMapLoadedListener,EventManager.OnEventListener{

	/**
	 * Coordinates of an element; they are used both for its marker and for fitting the camera.
	 */
	public interface SimpleMapElement{
		double getLat();
		double getlng();
	}
	
	/**
	 * Keeps the selection state for the map: isSelected picks each marker's icon, and
	 * onAddMapRequestParams lets the caller add fields to the bounds request.
	 */
	public interface BaseMapViewPluginListener{
		void onElementClick(SimpleMapElement simpleMapElement);
		boolean isSelected(SimpleMapElement simpleMapElement);
		void onAddSelect(SimpleMapElement simpleMapElement);
		void onRemoveSelect(SimpleMapElement simpleMapElement);
		void onAddMapRequestParams(HashMap<String,String> params);
	}
	
	protected View mMapView;
	protected XMap mMap;
	protected FrameLayout mapcontent;
	
	/**
	 * Latest location passed to onSetMyLocation; null until a last known location or a successful
	 * fix arrives.
	 */
	protected XLocation mMyLocation;
	
	/**
	 * Stays false until the first camera animation while visible. Until then moves use
	 * mDefaultZoom; after that they keep the current zoom level.
	 */
	private boolean mHasSetZoom;
	/**
	 * Makes onAttachActivity run setUpMapIfNeeded only once, even if the plugin is attached again.
	 */
	protected boolean mHasResumeLocate;
	/**
	 * When true, onSetMyLocation draws a dot marker at the device location and moves it on later
	 * fixes.
	 */
	protected boolean mAddMyLocationMarker;
	protected XMarker mMyLocationMarker;
	
	public XMap getMap(){
		return mMap;
	}
	
	public View getMapView(){
		return mMapView;
	}
	
	public XLocation getMyLocation(){
		return mMyLocation;
	}
	
	private boolean mIsMapLoaded;
	
	public boolean isMapLoaded(){
		return mIsMapLoaded;
	}
	
	/**
	 * One-shot flag: the first setVisible(VISIBLE) requests a fix and clears it. While it is true,
	 * setUpMapIfNeeded also seeds the camera from the last known location.
	 */
	protected boolean mIsLocate = true;
	/**
	 * When false, the location listener is cancelled after the first successful fix.
	 */
	protected boolean mIsContinueLocate = false;
	
	/**
	 * Re-centres on the stored location; does nothing before any location is known.
	 */
	public void locateMy(){
		if(mMyLocation!=null){
			onSetMyLocation(mMyLocation);
			onMoveCameraToLocation(MapUtils.toLatLng(mMyLocation));
		}
	}
	
	protected float mDefaultZoom = 13;
	
	private BaseMapViewPluginListener listener;
	
	/**
	 * A value of 0 means no event code. The two setters keep at most one of these two codes
	 * registered at a time.
	 */
	protected int mGetCompanyEventCode;
	protected int mGetCompanyEventCodeWithMap;
	
	@Override
	protected void onAttachActivity(SelectClientActivity activity) {
		super.onAttachActivity(activity);
		// Location permission is requested at attach, before any location request is made.
		PermissionManager.getInstance().checkAndRequestLocation(activity);
		mapcontent = activity.findViewById(R.id.mapcontent);
		
		if(!mHasResumeLocate){
			mHasResumeLocate = true;
			setUpMapIfNeeded();
		}
		// The container is shown only after the map setup, so a camera move to the last known
		// location in setUpMapIfNeeded happens only if the container was already visible.
		mapcontent.setVisibility(View.VISIBLE);
	}
	
	public void setListener(BaseMapViewPluginListener listener) {
		this.listener = listener;
	}

	/**
	 * Switches to plain-fetch mode: both codes are unregistered, the map code is reset to 0, and
	 * the new code is registered if it is non-zero. For example, with map code 7 set, calling this
	 * with 5 unregisters 7, so camera moves only redraw markers and send no bounds request.
	 */
	public void setGetCompanyEventCode(int getCompanyEventCode) {
		if(mGetCompanyEventCodeWithMap!=0){
			AndroidEventManager.getInstance().removeEventListener(mGetCompanyEventCodeWithMap, this);
		}
		
		mGetCompanyEventCodeWithMap = 0;
		
		if(mGetCompanyEventCode!=0){
			AndroidEventManager.getInstance().removeEventListener(mGetCompanyEventCode, this);	
		}
		mGetCompanyEventCode = getCompanyEventCode;
		if(mGetCompanyEventCode!=0){
			AndroidEventManager.getInstance().addEventListener(mGetCompanyEventCode, this);
		}
	}
	
	/**
	 * Switches to bounds-fetch mode in the same way, clearing the plain code so that
	 * onCameraChangeFinish sends requestGetNearbyClient.
	 */
	public void setGetCompanyEventCodeWithMap(int getCompanyEventCodeWithMap) {
		if(mGetCompanyEventCode!=0){
			AndroidEventManager.getInstance().removeEventListener(mGetCompanyEventCode, this);
		}
		
		mGetCompanyEventCode = 0;
		
		if(mGetCompanyEventCodeWithMap!=0){
			AndroidEventManager.getInstance().removeEventListener(mGetCompanyEventCodeWithMap, this);	
		}
		mGetCompanyEventCodeWithMap = getCompanyEventCodeWithMap;
		if(mGetCompanyEventCodeWithMap!=0){
			AndroidEventManager.getInstance().addEventListener(mGetCompanyEventCodeWithMap, this);
		}
	}

	/**
	 * Creates the map bound to R.id.map on the first call only; later calls keep the same map and
	 * view.
	 */
	protected void initMap(){
		if ( mMap == null ) {
			mMap = new XMap(mActivity, R.id.map);
			mMapView = mMap.getView();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops location callbacks, which would otherwise touch the activity's dialog and map
		// after destroy.
		XLocationManager.cancelLocationListener(this);
		
		if(mGetCompanyEventCode!=0){
			AndroidEventManager.getInstance().removeEventListener(mGetCompanyEventCode, this);
		}
		if(mGetCompanyEventCodeWithMap!=0){
			AndroidEventManager.getInstance().removeEventListener(mGetCompanyEventCodeWithMap, this);
		}
	}
	
	/**
	 * Derived from mPlanCompanys by updateMarkerClusters, less the filtered elements. Each
	 * cluster's marker is set only when it is drawn.
	 */
	protected List<MarkerCluster> mMarkerClusters = new LinkedList<>();
	
	/**
	 * Replaced whole by each successful fetch result.
	 */
	protected List<SimpleMapElement> mPlanCompanys = new LinkedList<>();
	
	/**
	 * Empties the elements, then the clusters, then clears every marker from the map.
	 */
	public void cleanMapElemet(){
		mPlanCompanys.clear();
		updateMarkerClusters();
		updateAllMarkerUI();
	}
	
	/**
	 * The progress dialog shown here is dismissed in onGetLocationFinished. If the camera has
	 * moved before, showing the map again re-fits it to the current elements or location.
	 */
	public void setVisible(int visible){
		mapcontent.setVisibility(visible);
		
		if(visible == View.VISIBLE){
			if(mIsLocate){
				mActivity.showXProgressDialog(mActivity.getString(R.string.locating));
				XLocationManager.requestGetLocation(this, false);
				mIsLocate = false;
			}
			
			if(mHasSetZoom){
				XCameraUpdate cameraUpdate = getMoveCameraUpdate();
				if(cameraUpdate != null){
					onCameraToLocation(cameraUpdate);
				}
			}
		}
	}
	
	/**
	 * Redraws markers with the current selection state, but only while the map is shown.
	 */
	public void updateMap(){
		if(getVisibility() == View.VISIBLE){
			updateAllMarkerUI();
		}
	}
	
	public int getVisibility(){
		return mapcontent.getVisibility();
	}
	
	protected void setUpMapIfNeeded() {
		initMap();

		if(mIsLocate){
			// The last known location stores mMyLocation at once; onMoveCameraToLocation moves the
			// camera only if the map is visible.
			XLocation loc = XLocationManager.getLastKnownLocation();
			if(loc != null){
				XLatLng latlng = new XLatLng(loc.getLatitude(), loc.getLongitude());
				onSetMyLocation(loc);
				onMoveCameraToLocation(latlng);
			}
		}
		
		mMap.getUiSettings().setZoomControlsEnabled(false);
		
		mMap.setOnMarkerClickListener(this);
		mMap.setOnCameraChangeListener(this);
		mMap.setOnMapLoadedListener(this);
	}

	@Override
	public boolean onMarkerClick(XMarker marker) {
		if(listener == null){
			return false;
		}
		Object object = marker.getObject();
		MarkerCluster markerCluster = (MarkerCluster)object;
		listener.onElementClick(markerCluster.mPlanCompany);
		// toggle selection and redraw the marker with the matching icon
		if(listener.isSelected(markerCluster.mPlanCompany)){
			listener.onRemoveSelect(markerCluster.mPlanCompany);
			markerCluster.marker.remove();
			updateMarkerCluster(markerCluster, false);
		}else{
			listener.onAddSelect(markerCluster.mPlanCompany);
			markerCluster.marker.remove();
			updateMarkerCluster(markerCluster, true);
		}
		return true;
	}
	
	@Override
	public void onCameraChange(XCameraPosition cameraPosition) {
	}

	@Override
	public void onMapLoaded() {
		mIsMapLoaded = true;
	}
	
	/**
	 * A null location is ignored. The dot marker is created once and moved on later calls.
	 */
	protected void onSetMyLocation(XLocation xLocation) {
		if(xLocation != null){
			mMyLocation = xLocation;
			
			if(mAddMyLocationMarker){
				if(mMyLocationMarker==null){
					mMyLocationMarker = mMap.addMarker(new XMarkerOptions().position(MapUtils.toLatLng(xLocation))
							.icon(XBitmapDescriptorFactory.fromResource(R.drawable.track_map_dot)));
				}else{
					mMyLocationMarker.setPosition(MapUtils.toLatLng(xLocation));
				}
			}
		}
	}
	
	@Override
	public void onGetLocationFinished(XLocation xLocation, boolean success) {
		// The dialog is dismissed whether or not the fix succeeded.
		mActivity.dismissXProgressDialog();
		if(success){
			onSetMyLocation(xLocation);	
			onMoveCameraToLocation(MapUtils.toLatLng(xLocation));
			
			if(!mIsContinueLocate){
				XLocationManager.cancelLocationListener(this);
			}
		}else{
			ToastManager.getInstance(mActivity).show(R.string.toast_locate_fail);
		}
	}
	
	/**
	 * Keeps the user's zoom after the first move. For example, the first call zooms to 13; if the
	 * user then zooms to 16, the next call centres at 16. While hidden it does nothing, and
	 * mHasSetZoom stays false.
	 */
	public void onMoveCameraToLocation(XLatLng latlng){
		if(getVisibility() == View.VISIBLE){
			mMap.animateCamera(XCameraUpdateFactory.newLatLngZoom(latlng, mHasSetZoom ? mMap.getCameraPosition().getZoom() : mDefaultZoom));
			mHasSetZoom = true;
		}
	}
	
	protected void onCameraToLocation(XCameraUpdate cameraUpdate){
		if(getVisibility() == View.VISIBLE){
			mMap.animateCamera(cameraUpdate);
			mHasSetZoom = true;
		}
	}
	
	@Override
	public void onCameraChangeFinish(XCameraPosition cameraPosition) {
		if(mGetCompanyEventCode!=0){
			updateAllMarkerUI();
		}else{
			requestGetNearbyClient();
		}
	}

	/**
	 * Each corner is sent as "lat,lng", for example a south-west corner at 30.1, 120.2 becomes
	 * leftdown=30.1,120.2. The event is pushed on the map code even when that code is 0.
	 */
	public void requestGetNearbyClient(){
		XLatLngBounds bounds = mMap.getProjection().getVisibleRegion().getBounds();
		
		HashMap<String,String> params = mActivity.buildHttpParams();
		params.put("leftdown", bounds.getSouthwest().latitude+","+bounds.getSouthwest().longitude);
		params.put("righttop", bounds.getNortheast().latitude+","+bounds.getNortheast().longitude);
		
		if(listener!=null){
			listener.onAddMapRequestParams(params);
		}
		
		AndroidEventManager.getInstance().pushEvent(mGetCompanyEventCodeWithMap, params);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == mGetCompanyEventCode && event.isSuccess()){
			mPlanCompanys = event.findReturnParam(List.class);
			updateMarkerClusters();
			if(getVisibility()==View.VISIBLE){
				XCameraUpdate cameraUpdate = getMoveCameraUpdate();
				if(cameraUpdate != null){
					onCameraToLocation(cameraUpdate);
				}
			}
		}else if(event.getEventCode() == mGetCompanyEventCodeWithMap && event.isSuccess()){
			mActivity.updateTotle(event.findReturnParam(SelectClientActivity.Info.class));
			mPlanCompanys = event.findReturnParam(List.class);
			updateMarkerClusters();
			updateAllMarkerUI();
			
			updatePlanCompanyTipPlugin(event.findReturnParam(Integer.class));
		}
	}
	
	/**
	 * Passes the count to every tip plugin; a negative count hides their count line.
	 */
	protected void updatePlanCompanyTipPlugin(int count){
		Collection<ClickPlanCompanyTipPlugin> ls = mActivity.getPlugins(ClickPlanCompanyTipPlugin.class);
		for (ClickPlanCompanyTipPlugin clickPlanCompanyTipPlugin : ls) {
			clickPlanCompanyTipPlugin.setClientNumber(count);
		}
	}
	
	// fits all elements when there are more than two, otherwise centers on the first element or on my location
	private XCameraUpdate getMoveCameraUpdate(){
		if(mPlanCompanys.size()==0&&mMyLocation==null){
			return null;
		}else if(mPlanCompanys.size()==0){
			return XCameraUpdateFactory.newLatLngZoom(new XLatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()), mHasSetZoom ? mMap.getCameraPosition().getZoom() : mDefaultZoom);
		}else{
			if(mPlanCompanys.size()>2){
				XLatLngBounds bounds = new XLatLngBounds(new XLatLng(mPlanCompanys.get(0).getLat(), mPlanCompanys.get(0).getlng()), new XLatLng(mPlanCompanys.get(0).getLat(), mPlanCompanys.get(0).getlng()));
				for (SimpleMapElement cp : mPlanCompanys) {
					bounds = bounds.including(new XLatLng(cp.getLat(), cp.getlng()));
				}
				return XCameraUpdateFactory.newLatLngBounds(bounds, 0);
			}else{
				return XCameraUpdateFactory.newLatLngZoom(new XLatLng(mPlanCompanys.get(0).getLat(), mPlanCompanys.get(0).getlng()), mHasSetZoom ? mMap.getCameraPosition().getZoom() : mDefaultZoom);
			}
		}
	}
	
	/**
	 * Rebuilds the clusters only; nothing is drawn until updateAllMarkerUI.
	 */
	private void updateMarkerClusters(){
		mMarkerClusters.clear();
		for (SimpleMapElement pc : mPlanCompanys) {
			addMarker(pc);
		}
	}
	
	private void updateAllMarkerUI(){
		// clear removes every marker on the map, including the location dot, before the visible
		// clusters are drawn again.
		mMap.clear();
		for (MarkerCluster markerCluster : mMarkerClusters) {
			updateMarkerUI(markerCluster);
		}
	}
	
	// only markers inside the visible region are drawn
	private void updateMarkerUI(MarkerCluster markerCluster){
		// The listener must be set here, because it decides each marker's icon.
		if(mMap.getProjection().getVisibleRegion().getBounds().contains(markerCluster.laglng)){
			updateMarkerCluster(markerCluster, listener.isSelected(markerCluster.mPlanCompany));
		}
	}
	
	/**
	 * The marker keeps a reference back to its cluster so that onMarkerClick can find the element.
	 * If the icon runs out of memory, that element is left without a new marker.
	 */
	private void updateMarkerCluster(MarkerCluster markerCluster,boolean isselect){
		ImageView imageView = new ImageView(mActivity);
		if(isselect){
			imageView.setImageResource(R.drawable.track_map_client_s);
		}else{
			imageView.setImageResource(R.drawable.track_map_client_p);
		}
		try {
			XMarker marker = mMap.addMarker(new XMarkerOptions()
			.position(markerCluster.laglng)
			.icon(XBitmapDescriptorFactory.fromView(imageView)));
			
			marker.setObject(markerCluster);
			markerCluster.marker = marker;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any exception from reading the element is printed, and the element is left out of the
	 * clusters.
	 */
	private void addMarker(SimpleMapElement pc){
		try {
			if(filter(pc)){
				return;
			}
			MarkerCluster markerCluster = new MarkerCluster(pc);
			mMarkerClusters.add(markerCluster);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// skips elements without usable coordinates
	private boolean filter(SimpleMapElement pc){
		// Both values must be above 0; for example, (0.0, 120.1) is skipped.
		if(pc.getLat()<=0||pc.getlng()<=0){
			return true;
		}else{		
			return false;
		}
	}
	
	/**
	 * Links an element to its position and to the marker currently drawn for it.
	 */
	private static class MarkerCluster implements Comparable<MarkerCluster>{
		public XMarker marker;
		public XLatLng laglng;
		public SimpleMapElement mPlanCompany;
		public MarkerCluster(SimpleMapElement planCompany) {
			mPlanCompany = planCompany;
			laglng = new XLatLng(planCompany.getLat(), planCompany.getlng());
		}
		@Override
		public int compareTo(MarkerCluster another) {
			if(mPlanCompany.getLat()-another.mPlanCompany.getLat()>0.0){
				return -1;
			}else{
				return 1;
			}
		}
	}
}
