/*
 * Groups located items into clusters by screen distance. Each cluster covers a square of GRID_SIZE
 * pixels on every side of its first item's screen point, converted to latitude and longitude with
 * the map's current projection. A new item joins the first cluster, in list order, whose square
 * contains it. Every added item is kept so all clusters can be rebuilt after the zoom changes, and
 * clusters can be sorted north to south.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Point;

import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMap;
import com.garbenor.map.XMarker;
import com.garbenor.map.XProjection;
import com.garbenor.waiqing.LocationInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkerClusterManager<T extends LocationInterface> {
	
	/**
	 * Half the side of a cluster square in screen pixels, so squares span 200 px at this value.
	 */
	public static int GRID_SIZE = 100;
	
	private XMap map;
	protected boolean useCluster = true;
	
	/**
	 * Holds every added item, including ones the filter rejects, so each rebuild applies the
	 * filter again.
	 */
	protected List<T> mIdToUser = new ArrayList<T>();
	protected List<MarkerCluster<T>> mMarkerClusters = new ArrayList<MarkerCluster<T>>();
	
	private BaseSubordinateLocationDataManager.SubordinateLocationFilter<T> filter;
	
	public static class MarkerCluster<T extends LocationInterface> implements Comparable<MarkerCluster<T>>{
		public XLatLngBounds bounds;
		public ArrayList<T> includeUsers = new ArrayList<T>();
		public XMarker marker;
		public T showUser;
		public XLatLng showUserPointLatLng;
		public T showUserInMarker;
		public boolean isSelected;
		public Object other;
		public boolean isAnimation;
		public boolean isWaiteAnimation;
		
		public MarkerCluster(T user,XProjection projection,int gridsize) {
			this.showUser = user;
			showUserPointLatLng = new XLatLng(user.getLat(), user.getLng());
			updateLatLngBounds(projection, gridsize);
			includeUsers.add(user);
		}
		
		/**
		 * Screen Y grows downward, so (x-size, y+size) is the southwest corner and (x+size,
		 * y-size) the northeast: with size 100, a point at (300,500) takes its corners from
		 * (200,600) and (400,400). The bounds keep the projection in force when they were built.
		 */
		public void updateLatLngBounds(XProjection projection,int size){
			Point pointlhs = projection.toScreenLocation(showUserPointLatLng);
			Point pointlhs2 = new Point(pointlhs.x - size, pointlhs.y + size);
			Point pointrtb = new Point(pointlhs.x + size, pointlhs.y - size);
			bounds = new XLatLngBounds(projection.fromScreenLocation(pointlhs2), projection.fromScreenLocation(pointrtb));
		}

		public void addGroundUser(T user){
			if(showUser == null){
				showUser = user;
			}
			includeUsers.add(user);
		}

		public XLatLngBounds getBounds() {
			return bounds;
		}

		@Override
		public int compareTo(MarkerCluster<T> another) {
			// Higher latitude sorts first. Equal latitudes yield 0.
			return Double.compare(another.showUser.getLat(), showUser.getLat());
		}
	}
	public MarkerClusterManager(XMap map) {
		super();
		this.map = map;
	}

	public void setUseCluster(boolean usecluster){
		useCluster = usecluster;
	}
	
	public void setFilter(BaseSubordinateLocationDataManager.SubordinateLocationFilter<T> filter) {
		this.filter = filter;
	}
	
	public void cleanAll(){
		mIdToUser.clear();
		mMarkerClusters.clear();
	}
	
	/**
	 * thread unsafe.
	 */
	public List<T> getAll(){
		return mIdToUser;
	}
	
	public void replaceAll(List<T> users){
		mIdToUser.clear();
		mIdToUser.addAll(users);
		updateMarkerClusters();
	}
	
	public void add(List<T> users){
		for(T user : users){
			add(user);
		}
	}
	
	public MarkerCluster<T> add(T user){
		mIdToUser.add(user);
		return addMarker(user);
	}
	
	public void updateMarkerClustersUnsort(){
		mMarkerClusters.clear();
		for (T user : mIdToUser) {
			addMarker(user);
		}
	}
	
	public void sortMarkerClusters(){
		Collections.sort(mMarkerClusters);
	}
	
	protected void updateMarkerClusters(){
		updateMarkerClustersUnsort();
		sortMarkerClusters();
	}
	
	/**
	 * Returns the cluster the item went into, or null when the item is filtered or any step
	 * throws; with clustering off, each item gets its own cluster.
	 */
	private MarkerCluster<T> addMarker(T user) {
		try {
			if(filter(user)) return null;
			XLatLng latlng = new XLatLng(user.getLat(), user.getLng());
			for (MarkerCluster<T> markerCluster : mMarkerClusters) {
				if (useCluster && markerCluster.getBounds().contains(latlng)) {
					markerCluster.addGroundUser(user);
					return markerCluster;
				}
			}
 
			MarkerCluster<T> markerCluster = new MarkerCluster<T>(user,map.getProjection(),GRID_SIZE);
			mMarkerClusters.add(markerCluster);
			return markerCluster;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns true to exclude the item. Besides the optional filter, an item passes only when both
	 * latitude and longitude exceed 1, so (0,0) and any negative coordinate are excluded, while
	 * (30.5, 120.2) passes if the filter accepts it.
	 */
	public boolean filter(T user) {
		if (filter != null && !filter.accept(user)) {
			return true;
		}
		return user.getLat() > 1 && user.getLng() > 1 ? false : true;
	}
	
	/**
	 * unthread safe method.
	 */
	public List<MarkerCluster<T>> getMarkerClusters(){
		return mMarkerClusters;
	}
}
