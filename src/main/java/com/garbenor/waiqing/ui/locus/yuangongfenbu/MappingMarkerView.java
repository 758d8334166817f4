/*
 * Draws clustered subordinate-location markers as child views of a frame laid over a map, pinning
 * each view to its cluster's screen point and dropping newly placed markers in from the top. Added
 * users are queued and folded into a bounding box, and the camera is animated to fit that box.
 * While the camera moves, the camera callbacks reposition the views; when it stops, they recluster
 * every user, rebind pooled views, place the queued users and restack the views. Three queues, the
 * ismapanimation flag and the per-cluster animation flags decide whether an add is applied now or
 * deferred until the camera or a drop animation settles.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdate;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMap;
import com.garbenor.map.XProjection;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.locus.LatLngBoundsBuildPlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MarkerClusterManager.MarkerCluster;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MappingMarkerView extends FrameLayout implements XMapActivity.OnMapCameraChangePlugin, XMapActivity.OnMapCameraChangeFinishPlugin{
     
	/**
	 * Set by stop and cleared by start; while set, adds are dropped and camera-finish handling is
	 * skipped.
	 */
	private boolean stopLoading = false;
	
	/**
	 * createView runs once per pooled view, and updateView runs each time a pooled view is bound
	 * to a cluster, with count being the cluster size; positioning reads the measured size, so
	 * updateView is expected to leave the view measured.
	 */
	public interface MappingMarkerViewCreater{
		View createView();
		void updateView(View view,LookSubordinatePlugin.SubordinateLocation user,int count);
	}
	
	private XMap map;
	private MarkerClusterManager<SubordinateLocation> markercluster;
	
	/**
	 * Rebuilt on every camera finish, because reclustering creates new cluster objects.
	 */
	private HashMap<MarkerCluster<SubordinateLocation>, View> markerToView;

	
	private MarkerViewRecycle markerviewRecyle;
	
	/**
	 * True from a camera move or an animateCamera request until the camera finishes; while true,
	 * adds stay queued and drop animations are held back.
	 */
	private boolean ismapanimation;
	
	/**
	 * waiteAddList holds users added while something animates, waiteAddAnimateList holds users
	 * already folded into bounds and waiting for the next camera finish, and waiteAnimateList
	 * holds new single-user clusters waiting for their drop.
	 */
	private List<MarkerCluster<SubordinateLocation>> waiteAnimateList;
	private List<SubordinateLocation> waiteAddList;
	private List<SubordinateLocation> waiteAddAnimateList;
	
	private XLatLngBounds bounds;
	private XLatLng center;
	private MappingMarkerViewCreater viewcreater;
	/**
	 * The first camera-change callback is ignored; only later ones move markers and mark the map
	 * as moving.
	 */
	private boolean isfirstMapCameraChange = true;
	
	public MappingMarkerView(Context context,XMap map) {
		super(context);
		init(map);
	}
	
	private void init(XMap map){
		this.map = map;
		waiteAnimateList = new LinkedList<MarkerCluster<SubordinateLocation>>();
		waiteAddList = new LinkedList<SubordinateLocation>();
		waiteAddAnimateList = new LinkedList<LookSubordinatePlugin.SubordinateLocation>();
		markercluster = new MarkerClusterManager<SubordinateLocation>(map);
		markerToView = new HashMap<MarkerClusterManager.MarkerCluster<SubordinateLocation>, View>();
		markerviewRecyle = new MarkerViewRecycle();
		viewcreater = new CommonMappingMarkerViewCreater();
	}
	
	public void setMappingMarkerViewCreater(MappingMarkerViewCreater creater){
		this.viewcreater = creater;
	}
	
	public void start(){
		stopLoading = false;
	}
	
	/**
	 * Also removes every child view, so the next add starts a fresh bounds box and inflates new
	 * views.
	 */
	public void stop(){
		stopLoading = true;
		waiteAnimateList.clear();
		waiteAddList.clear();
		waiteAddAnimateList.clear();
		markercluster.cleanAll();
		markerToView.clear();
		markerviewRecyle.removeAll();
		ismapanimation = false;
		bounds = null;
	}
	
	public void add(List<SubordinateLocation> users){
		for(SubordinateLocation user : users){
			add(user);
		}
	}
	
	public void add(SubordinateLocation user){
		checkAddMarkerWithAdd(user);
	}



	/**
	 * Only when neither the camera nor any marker is animating are all queued users folded into
	 * bounds and handed to the post-camera queue, and a camera animation started; returns true
	 * when one started. A null argument, passed after each drop ends, just flushes users that
	 * arrived meanwhile.
	 */
	protected boolean checkAddMarkerWithAdd(SubordinateLocation user){
		if(stopLoading) return false;
		if(user != null){
			waiteAddList.add(user);
		}
		if(!ismapanimation && !hasMarkerAnimate()){
			if(waiteAddList.size() > 0){
				boolean isneedupdatemapposition = false;
				for(SubordinateLocation u : waiteAddList){
					updateMapViewBounds(new XLatLng(u.lr.lat, u.lr.lng));
					isneedupdatemapposition = true;
				}
				waiteAddAnimateList.addAll(waiteAddList);
				waiteAddList.clear();
				if(isneedupdatemapposition) return updateMapPosition();
			}
		}
		return false;
	}

	protected void updateMarkers() {
		for (MarkerCluster<SubordinateLocation> markerCluster : markercluster.mMarkerClusters) {
			updateMarker(markerCluster);
		}
	}

	/**
	 * Anchors the view's bottom-center on the cluster point: a 60x80 view at screen point
	 * (300,500) goes to x=270, y=420. Clusters that are waiting or dropping are skipped so the
	 * animation owns their Y.
	 */
	protected void updateMarker(MarkerCluster<SubordinateLocation> markerCluster) {
		if(markerCluster.isAnimation || markerCluster.isWaiteAnimation) return;
		XProjection projection = map.getProjection();
		View view = markerToView.get(markerCluster);
		if(view != null){
			Point point = projection.toScreenLocation(markerCluster.showUserPointLatLng);
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			ViewHelper.setX(view, point.x - w / 2);
			ViewHelper.setY(view, point.y - h);
		}
	}
	

	@Override
	public void onMapCameraChange(XCameraPosition position) {
		if(!stopLoading && !isfirstMapCameraChange){
			updateMarkers();
			ismapanimation = true;
		}else{
			isfirstMapCameraChange = false;
		}
	}

	@Override
	public void onMapCameraChangeFinish(XCameraPosition position) {
		if(stopLoading) return;
		ismapanimation = false;
		
		markercluster.updateMarkerClustersUnsort();
		Collection<View> oldviews = markerToView.values();
		for(View oldview : oldviews){
			markerviewRecyle.recycleMarkerView(oldview);
		}
		markerToView.clear();
		for(MarkerCluster<SubordinateLocation> newmarker : markercluster.getMarkerClusters()){
			updateMarkerCluster(newmarker,markerviewRecyle.getMarkerView());
		}
		
		updateMarkers();
		
		// A queued user that starts a new cluster gets a pooled view and a drop animation; one
		// that joins an existing cluster only refreshes that cluster's view to show the new count.
		// Filtered users yield null and get no view.
		while(waiteAddAnimateList.size() > 0){
			SubordinateLocation user = waiteAddAnimateList.remove(0);
			MarkerCluster<SubordinateLocation> newmarker = markercluster.add(user);
			if(newmarker != null && newmarker.includeUsers.size() == 1){
				updateMarkerCluster(newmarker,markerviewRecyle.getMarkerView());
				checkNeedAnimateMarkerWithAddMarker(newmarker);
			}else{
				if(newmarker != null){
					updateMarkerCluster(newmarker,markerToView.get(newmarker));
				}
			}
		}
		
		// Clusters now run north to south, so bringing each view to front in turn leaves southern
		// markers drawn over northern ones.
		markercluster.sortMarkerClusters();
		
		for(MarkerCluster<SubordinateLocation> newmarker : markercluster.getMarkerClusters()){
			markerToView.get(newmarker).bringToFront();
		}
	}
	
	private boolean hasMarkerAnimate(){
		for (MarkerCluster<SubordinateLocation> markerCluster : markercluster.mMarkerClusters) {
			if(markerCluster.isAnimation || markerCluster.isWaiteAnimation){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Returns false without moving the camera when stopped or when no bounds exist yet.
	 */
	private boolean updateMapPosition(){
		if(stopLoading) return false;
		XCameraUpdate cameraupdate = getMapViewSize();
		if(cameraupdate != null){
			ismapanimation = true;
			map.animateCamera(cameraupdate);
			return true;
		}
		return false;
	}

	private void onMarkerAnimateFinish(){
		checkAddMarkerWithAdd(null);
	}
	
	/**
	 * The cluster is marked as waiting. If the camera is idle, every waiting cluster drops over
	 * 200 ms with acceleration, from Y = -h to its anchored Y, while X is set at once. Both end
	 * and cancel clear the flags, snap the view into place and flush deferred adds. Returns true
	 * when any drop started.
	 */
	protected boolean checkNeedAnimateMarkerWithAddMarker(MarkerCluster<SubordinateLocation> markerCluster){
		if(markerCluster != null){
			markerCluster.isAnimation = false;
			markerCluster.isWaiteAnimation = true;
			waiteAnimateList.add(markerCluster);
		}
		if(!ismapanimation){
			boolean isneedupdatemapposition = false;
			while(waiteAnimateList.size() > 0){
				final MarkerCluster<SubordinateLocation> marker = waiteAnimateList.remove(0);
				XProjection projection = map.getProjection();
				final View view = markerToView.get(marker);
				Point point = projection.toScreenLocation(marker.showUserPointLatLng);
				final int w = view.getMeasuredWidth();
				final int h = view.getMeasuredHeight();
				
				ValueAnimator valueanimator = ValueAnimator.ofFloat(0 - h, point.y - h);
				valueanimator.addUpdateListener(new AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						ViewHelper.setY(view, (Float) animation.getAnimatedValue());
					}
				});
				valueanimator.addListener(new AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						marker.isAnimation = true;
						marker.isWaiteAnimation = false;
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						marker.isAnimation = false;
						marker.isWaiteAnimation = false;
						updateMarker(marker);
						onMarkerAnimateFinish();
						
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						marker.isAnimation = false;
						marker.isWaiteAnimation = false;
						updateMarker(marker);
						onMarkerAnimateFinish();
					}
				});
				valueanimator.setInterpolator(new AccelerateInterpolator(1.4f));
				valueanimator.setDuration(200);
				valueanimator.start();
				
				
				ViewHelper.setX(view, point.x - w / 2);
				
				isneedupdatemapposition = true;
				
			}

			return isneedupdatemapposition;
		}
		return false;
	}
	
	
	/**
	 * The first point sets a square 0.004 degrees wide whose center lies 0.002 east of the point,
	 * so the point sits on the west edge: (30.0, 120.0) gives center (30.0, 120.002) and a box of
	 * 29.998..30.002 by 120.0..120.004.
	 */
	protected void updateMapViewBounds(XLatLng latlng){
		if(bounds == null){
			center = new XLatLng(latlng.latitude, latlng.longitude + 0.002);
			bounds = new XLatLngBounds(new XLatLng(center.latitude - 0.002, center.longitude - 0.002)
									  ,new XLatLng(center.latitude + 0.002, center.longitude + 0.002));
		}
		if(latlng != null && !bounds.contains(latlng)){
			// The corners are read before the new point is included, so the symmetric widening
			// uses the previous extent. Adding (30.01, 120.002) to the box above moves only the
			// north edge, since the old corners are all 0.002 away. A later point such as (29.99,
			// 120.002) then measures 0.01 from the old north edge and widens the box to
			// 29.99..30.01 by 119.992..120.012.
			XLatLng northeast = bounds.getNortheast();
			XLatLng southwest = bounds.getSouthwest();
			bounds = bounds.including(latlng);
			
			// widen the bounds symmetrically around the center by the largest offset
			double distanceNortheast = Math.abs(northeast.latitude - center.latitude);
			double distanceNortheast2 = Math.abs(northeast.longitude - center.longitude);
			double distanceSouthwest = Math.abs(southwest.latitude - center.latitude);
			double distanceSouthwest2 = Math.abs(southwest.longitude - center.longitude);
			double distance = distanceNortheast > distanceNortheast2 ? distanceNortheast : distanceNortheast2;
			distance = distance > distanceSouthwest ? distance:distanceSouthwest;
			distance = distance > distanceSouthwest2 ? distance:distanceSouthwest2;
			bounds = bounds.including(new XLatLng(center.latitude + distance, center.longitude + distance));
			bounds = bounds.including(new XLatLng(center.latitude - distance, center.longitude - distance));
		}
	}
	
	/**
	 * Each LatLngBoundsBuildPlugin of the hosting activity, which must be a BaseActivity, can add
	 * points. These are written into the bounds field and so persist into later fits. The camera
	 * is then fitted with 50 dp padding.
	 */
	protected XCameraUpdate getMapViewSize() {
		if(bounds != null){
			BaseActivity activity = (BaseActivity) getContext();
			Collection<LatLngBoundsBuildPlugin> plugins = 
					activity.getPlugins(LatLngBoundsBuildPlugin.class);
			for(LatLngBoundsBuildPlugin plugin : plugins){
				plugin.onBuildLatLngBounds(new XLatLngBounds.Builder(){

							@Override
							public void include(XLatLng latlng) {
								bounds = bounds.including(latlng);
							}
						}
				);
			}
			return XCameraUpdateFactory.newLatLngBounds(bounds, SystemUtils.dipToPixel(getContext(), 50));
		}
		return null;
	}
	
	protected void updateMarkerCluster(MarkerCluster<SubordinateLocation> markerCluster,View view){
		if(view == null) return;
		viewcreater.updateView(view, markerCluster.showUser,markerCluster.includeUsers.size());
		markerToView.put(markerCluster, view);
	}
	
	
	/**
	 * Recycled views stay children of this layout but are set GONE; reused ones are made visible
	 * again, and only an empty pool inflates and attaches a new view.
	 */
	private class MarkerViewRecycle{
		
		private List<View> recycleviews = new LinkedList<View>();
		
		public MarkerViewRecycle() {
		}
		
		public View getMarkerView(){
			if(recycleviews.size() > 0){
				View view = recycleviews.remove(0);
				view.setVisibility(View.VISIBLE);
				return view;
			}else{
				return createMarkerView();
			}
		}
		
		public void recycleMarkerView(View view){
			recycleviews.add(view);
			view.setVisibility(View.GONE);
		}
		
		public void removeAll(){
			recycleviews.clear();
			removeAllViews();
		}
		
		private View createMarkerView(){
			View view = viewcreater.createView();
			MappingMarkerView.this.addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			return view;
		}
		
	}

	
	private static class CommonMappingMarkerViewCreater implements MappingMarkerViewCreater{

		@Override
		public View createView() {
			LayoutInflater inflater = LayoutInflater.from(XApplication.getApplication());
			View view = inflater.inflate(R.layout.locus_realtimereview_ampview_avatarmarker,null);
			view.findViewById(R.id.marker).setBackgroundResource(R.drawable.track_map2_user);
			return view;
		}

		@Override
		public void updateView(View view, SubordinateLocation user,int count) {
			if(view == null) return;
			ImageView iv = (ImageView) view.findViewById(R.id.head);
			TextView tvNumber = (TextView) view.findViewById(R.id.number);
			TextView tvName = (TextView) view.findViewById(R.id.name);
			XApplication.setBitmap(iv, user.subordinate.getPicUrl(), R.drawable.avatar_user);
			tvName.setText(user.subordinate.getName());
			if(count > 1){
				view.findViewById(R.id.numberbg).setVisibility(View.VISIBLE);
				tvNumber.setText(String.valueOf(count));
			}else{
				view.findViewById(R.id.numberbg).setVisibility(View.GONE);
			}
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		
	}
}
