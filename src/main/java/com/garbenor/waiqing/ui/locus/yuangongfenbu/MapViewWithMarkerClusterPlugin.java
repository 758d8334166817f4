/*
 * Draws clustered avatar markers for subordinate locations on a map activity. A
 * MarkerClusterManager holds the locations and their grouping into clusters, and this plugin
 * removes and re-adds one map marker per cluster when data is replaced or added, or when the
 * camera stops moving. Each marker view comes from an optional listener, or else from an inflated
 * layout with an avatar, a name and a count badge. When the loading animation stops, data is
 * pulled from the first BaseLocusTabDataListener plugin and the camera may be fitted to the
 * clusters; onMapLoaded fits the camera itself only if that has not happened yet.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XApplication;
import com.garbenor.core.bmp.XBitmapProvider;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdate;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.map.XMapActivity.OnMapCameraChangeFinishPlugin;
import com.garbenor.waiqing.map.XMapActivity.OnMapLoadedPlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseSubordinateLocationDataManager.SubordinateLocationFilter;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LookSubordinateViewAnimateListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewMarkerDetailPluginWithListView.MapViewMarkerCreater;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MarkerClusterManager.MarkerCluster;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.File;
import java.util.List;

public class MapViewWithMarkerClusterPlugin extends ActivityPlugin<XMapActivity> 
	implements MapViewMarkerCreater,OnMapCameraChangeFinishPlugin,LookSubordinateViewAnimateListener,OnMapLoadedPlugin{
	
	private MapMarkerViewCreateListener markerViewCreateListener;
	
	private MarkerClusterManager<SubordinateLocation> markercluster;
	/**
	 * Scale per pixel recorded at the last replace or camera change; 0 means none is recorded yet,
	 * which forces a recluster on the next camera change.
	 */
	private float mLastScale = 0f;	
	private boolean moveMapWhenDataReplace = true;
	/**
	 * When true, every camera change redraws the markers, and only clusters whose bounds intersect
	 * the visible region get a marker.
	 */
	private boolean needRefreshWhenMoveMap = true;
	/**
	 * Cleared once stopLoadingProgressAnimate has moved the camera, so a later onMapLoaded does
	 * not override that fit.
	 */
	private boolean mapLoadUpdateCamera = true;
	
	/**
	 * 0 keeps the background defined in the marker layout.
	 */
	private int markerbg;
	
	public interface MapMarkerViewCreateListener{
		/**
		 * A non-null return replaces the default marker view; a null return falls back to the
		 * inflated layout.
		 */
		public View interrupteMapMarkerViewCreate(String name,String picUrl,int includeUsersCount,
				SubordinateLocation location,MarkerCluster<SubordinateLocation> markerCluster);
	}
	
	public MapViewWithMarkerClusterPlugin setMapMarkerViewCreateListener(MapMarkerViewCreateListener listener){
		markerViewCreateListener = listener;
		return this;
	}
	/**
	 * 在set新数据之后是否移动地图
	 * @param value
	 */
	public MapViewWithMarkerClusterPlugin setMoveMapWhenDataReplace(boolean value){
		moveMapWhenDataReplace = value;
		return this;
	}
	public MapViewWithMarkerClusterPlugin setBackgroundResource(int bgresid){
		markerbg = bgresid;
		return this;
	}

	
	public MapViewWithMarkerClusterPlugin setNeedRefreshWhenMoveMap(boolean value){
		needRefreshWhenMoveMap = value;
		return this;
	}


	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		// The manager exists only from here on, so setFilter, the data methods and onDestroy rely
		// on attach having run first.
		markercluster = new MarkerClusterManager<SubordinateLocation>(mActivity.getMap());
	}
	
	public void setFilter(SubordinateLocationFilter<SubordinateLocation> filter){
		// Locations for which the filter returns true are left out of the camera fit in
		// onMapLoaded.
		markercluster.setFilter(filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		markercluster.cleanAll();
	}
	
	@Override
	public void onMapLoaded() {
		// Runs the fit later on the activity's message loop rather than inside the callback.
		mActivity.post(new Runnable() {
			
			@Override
			public void run() {
				if(mapLoadUpdateCamera){
					XLatLngBounds.Builder builder = new XLatLngBounds.Builder();
					for(SubordinateLocation si:markercluster.getAll()){
						if(markercluster.filter(si)==false){
							builder.include(new XLatLng(si.getLat(), si.getLng()));
						}
					}
					// If no location passes the filter, the camera stays where it is; otherwise it
					// fits the bounds with 10dp padding.
					if(builder.empty() == false){
						mActivity.getMap().moveCamera(XCameraUpdateFactory.
								newLatLngBounds(builder.build(), WUtils.dipToPixel(10)));
					}					
				}				
			}
		});		
	}

	public void replaceAll(List<SubordinateLocation> list){
		SystemUtils.printCallStack();
		// Removes the markers first, while the manager still lists the clusters that own them.
		cleanAllMarkerUI();
		markercluster.replaceAll(list);
		mLastScale = mActivity.getMap().getScalePerPixel();
		// Passes false, so updateMarkerClusters is not called here, and the new scale becomes the
		// baseline for the next camera change.
		updateAllMarkerUI(false);
	}
	
	public List<SubordinateLocation> getAll(){
		return markercluster.getAll();
	}
	
	public void add(List<SubordinateLocation> list){
		for(SubordinateLocation si:list){			
			add(si);
		}
	}
	
	public void add(SubordinateLocation si){		
		// The cluster returned by the manager is redrawn; a null result is ignored by
		// updateMarkerUI.
		updateMarkerUI(markercluster.add(si));		
	}
	
	public void cleanMap(){
		cleanAllMarkerUI();
		markercluster.cleanAll();
	}
	
	@Override
	public void onMapCameraChangeFinish(XCameraPosition position) {
		float scale = mActivity.getMap().getScalePerPixel();
		boolean needUpdate = true;
		// Reclusters when the scale changed by at least 8% of the new scale. For example, going
		// from 10 to 9.5 gives 0.5/9.5 ≈ 0.053, so only the markers are redrawn; going from 10 to
		// 9 gives 1/9 ≈ 0.11, which reclusters.
		if(mLastScale == 0 || Math.abs(mLastScale - scale)/scale >= 0.08){
			needUpdate = true;		 
		}else{
			needUpdate = false;
		}
		mLastScale = scale;
		
		// With refresh on, markers are redrawn after every move to follow the visible region but
		// reclustered only after a real zoom; with refresh off, nothing happens unless the zoom
		// changed.
		if(needRefreshWhenMoveMap){
			cleanAllMarkerUI();
			updateAllMarkerUI(needUpdate);
		}else{
			if(needUpdate){
				cleanAllMarkerUI();
				updateAllMarkerUI(true);
			}
		}	
	}
	protected void cleanAllMarkerUI(){
		for(MarkerCluster<SubordinateLocation> mi:markercluster.getMarkerClusters()){
			if(mi.marker != null){
				mi.marker.remove();
			}
		}
	}
	
	protected void updateAllMarkerUI(boolean updateCluster){
		if(updateCluster){			
			markercluster.updateMarkerClusters();
		}
		for(MarkerCluster<SubordinateLocation> mi:markercluster.getMarkerClusters()){
			updateMarkerUI(mi);
		}
	}
	
	protected View createMarkerView(MarkerCluster<SubordinateLocation> markerCluster){
		return LayoutInflater.from(mActivity).inflate(
				R.layout.locus_realtimereview_ampview_avatarmarker, null);
	}

	protected void updateMarkerUI(MarkerCluster<SubordinateLocation> markerCluster){
		if(markerCluster == null){
			return;
		}		
		// The old marker is removed first so redrawing a cluster never leaves two markers for it.
		if(markerCluster.marker != null){
			markerCluster.marker.remove();
			markerCluster.marker = null;
		}
		boolean needCreate = true;
		// Clusters outside the view are skipped only in refresh mode, because only that mode
		// redraws them when the map moves.
		if(needRefreshWhenMoveMap){
			XLatLngBounds bounds = mActivity.getMap().getProjection().getVisibleRegion().getBounds();
			if(bounds.intersects(markerCluster.bounds)){
				needCreate = true;
			}else{
				needCreate = false;
			}
		}
		if(needCreate){
			// showUserInMarker, when set, supplies the name and avatar instead of showUser; the
			// badge count is the size of includeUsers.
			if(markerCluster.showUserInMarker != null){
				updateMarkerCluster(markerCluster, createMarkerView(markerCluster.showUserInMarker.subordinate.getName(),
							markerCluster.showUserInMarker.subordinate.getPicUrl(),
							markerCluster.includeUsers.size(), markerCluster,markerCluster.showUserInMarker));
			}else{
				updateMarkerCluster(markerCluster, createMarkerView(markerCluster.showUser.subordinate.getName(),
							markerCluster.showUser.subordinate.getPicUrl(),
							markerCluster.includeUsers.size(), markerCluster,markerCluster.showUser));
			}	
		}
	}
	 
	
	@Override
	public View createMarkerView(final String name, String picUrl, int clusterCount,
			MarkerCluster<SubordinateLocation> markerCluster,final SubordinateLocation user) {
		View view = null;
		if(markerViewCreateListener != null){
			view = markerViewCreateListener.interrupteMapMarkerViewCreate(name, picUrl,clusterCount, user, markerCluster);
		}
		if(view != null){
			return view;
		}
		view = createMarkerView(markerCluster);
		ImageView head = (ImageView) view.findViewById(R.id.head);
		TextView number = (TextView) view.findViewById(R.id.number);
		TextView v_name = (TextView) view.findViewById(R.id.name);
		boolean loadSync = false;
		// A disk-cached avatar is decoded synchronously at 100x100, so the image is already set
		// when updateMarkerCluster turns the view into the marker icon; otherwise the view gets
		// the normal load through XApplication.setBitmap.
		File filediscache = XBitmapProvider.getImageLoader().getDiskCache().get(picUrl);
		if(filediscache != null && filediscache.exists()){
			Bitmap bitmap = XBitmapProvider.getImageLoader().loadImageSync(picUrl, new ImageSize(100, 100),
					XBitmapProvider.getDisplayImageOptions(head, picUrl, R.drawable.avatar_user));
			if(bitmap != null){
				head.setImageBitmap(bitmap);
				loadSync = true;
			}			
		}	
		if(loadSync == false){
			XApplication.setBitmap(head, picUrl, R.drawable.avatar_user);		 
		}
		v_name.setText(name);
		// A cluster of one person hides the whole badge rather than showing 1.
		if(clusterCount > 1){
			number.setText(String.valueOf(clusterCount));
		}else{
			view.findViewById(R.id.numberbg).setVisibility(View.GONE);
		}
		if(markerbg != 0){
			view.findViewById(R.id.marker).setBackgroundResource(markerbg);
		}		 
        return view;
	}

	protected void updateMarkerCluster(MarkerCluster<SubordinateLocation> markerCluster,View view){	
		try {
			// The marker is only added once the map has loaded; otherwise the cluster keeps a null
			// marker until it is redrawn.
			if(mActivity.isMapLoaded()){
				XMarker marker = mActivity.getMap().addMarker(new XMarkerOptions()
				   	.position(new XLatLng(markerCluster.showUser.lr.lat, markerCluster.showUser.lr.lng))
				   	.icon(XBitmapDescriptorFactory.fromView(view)));
				// Anchoring at the bottom centre puts the icon's tip on the location.
				marker.setAnchor(0.5f, 1f);
				// Links the marker back to its cluster so the cluster can be found from the
				// marker.
				marker.setObject(markerCluster);
				markerCluster.marker = marker;
			}
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns null when there are no clusters. One cluster only recentres the camera, keeping the
	 * zoom; two or more give bounds grown from the first cluster's point through every cluster's
	 * point, with 100 pixels of padding.
	 */
	protected XCameraUpdate changeMapViewSize(){
		XCameraUpdate cameraupdate = null;
		if(markercluster.getMarkerClusters().size() == 1){
			cameraupdate = XCameraUpdateFactory.changeLatLng(markercluster.getMarkerClusters().get(0).showUserPointLatLng);
		}else if(markercluster.getMarkerClusters().size() > 1){
			XLatLngBounds bounds = new XLatLngBounds(markercluster.getMarkerClusters().get(0).showUserPointLatLng, 
											markercluster.getMarkerClusters().get(0).showUserPointLatLng);
			for(MarkerCluster<SubordinateLocation> mi:markercluster.getMarkerClusters()){
				bounds = bounds.including(mi.showUserPointLatLng);
			}
			cameraupdate = XCameraUpdateFactory.newLatLngBounds(bounds, 100);
		}
		return cameraupdate;
	}

	@Override
	public void startLoadingProgressAnimate() {
		// Starting a load clears both the markers and the manager's data.
		cleanMap();
	}

	@Override
	public void stopLoadingProgressAnimate() {		
		if(mActivity.isFinishing()){  
			return ;
		}
		// only the first data listener is used
		for(BaseLocusTabDataListener listener:mActivity.getPlugins(BaseLocusTabDataListener.class)){
			replaceAll(listener.getSubordinateLocation(mActivity.getClass().getName()));
			
			// After this move, mapLoadUpdateCamera stays false, so onMapLoaded no longer fits the
			// camera.
			if(moveMapWhenDataReplace && mActivity.isMapLoaded()){
				XCameraUpdate xcameraupdate = changeMapViewSize();
				if(xcameraupdate!=null){	
					mapLoadUpdateCamera = false;
					mActivity.getMap().moveCamera(xcameraupdate);
				}
			}			
			
			break;
		}		
	}
	
}
