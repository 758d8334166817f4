/*
 * Keeps one map marker per item and switches each marker among three looks: normal, multi-selected
 * (when the SelectChecker accepts the item), and the single clicked item. mMapIdToMarkers owns the
 * markers keyed by item equality. mSelectItems holds the multi-selected items and mClickSelectItem
 * holds the clicked one. A marker click selects its item and a map click restores it. When a
 * cluster manager is set, markers are added through it using only the item's position.
 */
package com.garbenor.waiqing.map;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.MapUtils;
import com.garbenor.map.MarkerClusterManager;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MarkerSelectablePlugin<T> extends ActivityPlugin<XMapActivity>
	implements XMapActivity.OnMarkerClickPlugin,XMapActivity.OnMapClickPlugin{
	
	public interface SelectChecker<T>{
		public boolean isSelect(T t);
	}
	
	public interface MarkerCreator<T>{
		public XMarkerOptions onCreateMarkerOptions(T t);
		public XMarkerOptions onCreateSelectMarkerOptions(T t,boolean isClick);
	}
	
	public interface XLatLngProvider<T>{
		public XLatLng onBuildLatLng(T t);
	}
	
	/**
	 * Used with clustering; it ignores the selection state and returns options that carry only the
	 * position. createMarkerOptions reaches the wrapped creator through mWrapCreator to get the
	 * full styling.
	 */
	private static class MarkerCreatorClusterWrapper<T> implements MarkerCreator<T>{
		
		private XLatLngProvider<T> 		mLatLngProvider;
		private MarkerCreator<T>		mWrapCreator;
		
		public MarkerCreatorClusterWrapper(XLatLngProvider<T> latLngProvider,MarkerCreator<T> wrapCreator){
			mLatLngProvider = latLngProvider;
			mWrapCreator = wrapCreator;
		}

		@Override
		public XMarkerOptions onCreateMarkerOptions(T t) {
			return new XMarkerOptions().position(mLatLngProvider.onBuildLatLng(t));
		}

		@Override
		public XMarkerOptions onCreateSelectMarkerOptions(T t, boolean isClick) {
			return new XMarkerOptions().position(mLatLngProvider.onBuildLatLng(t));
		}
	}
	
	public interface OnClickMarkerSelectListener<T>{
		public void onClickMarkerSelected(T t);
	}
	
	private SelectChecker<T>					mSelectChecker;
	private Class<T>							mItemClass;
	private MarkerCreator<T>					mMarkerCreator;
	/**
	 * Items act as map keys, so their equals and hashCode decide which marker belongs to which
	 * item.
	 */
	private HashMap<T,XMarker>					mMapIdToMarkers = new HashMap<T, XMarker>();
	private HashMap<T,T>						mSelectItems = new HashMap<T, T>();
	
	private T									mClickSelectItem;
	private List<T>								mCurrentItems;
	
	private boolean								mIsMarkerClickable = true;
	private OnClickMarkerSelectListener<T>		mOnClickMarkerSelectListener;
	
	private MarkerClusterManager				mMarkerClusterManager;
	
	public MarkerSelectablePlugin(Class<T> itemCls,MarkerCreator<T> creator) {
		mItemClass = itemCls;
		mMarkerCreator = creator;
	}

	public MarkerSelectablePlugin<T> setSelectChecker(SelectChecker<T> checker){
		mSelectChecker = checker;
		return this;
	}
	
	public MarkerSelectablePlugin<T> setIsMarkerClickable(boolean markerClickable){
		mIsMarkerClickable = markerClickable;
		return this;
	}
	
	public MarkerSelectablePlugin<T> setOnClickMarkerSelectListener(OnClickMarkerSelectListener<T> listener){
		mOnClickMarkerSelectListener = listener;
		return this;
	}
	
	public MarkerSelectablePlugin<T> setMarkerClusterManager(MarkerClusterManager manager,XLatLngProvider<T> latLngProvider){
		mMarkerClusterManager = manager;
		// Wraps whatever creator is current, so every later marker built through mMarkerCreator
		// carries only a position.
		mMarkerCreator = new MarkerCreatorClusterWrapper<T>(latLngProvider,mMarkerCreator);
		return this;
	}
	
	/**
	 * Rebuilds options for a whole list. The clicked state survives only if an equal item is still
	 * present, and it is then pointed at the new instance. replaceMarkers only adds items that
	 * have no marker yet; for example, an old list A,B replaced by B,C removes A, adds C, and
	 * leaves B's existing marker as it was.
	 */
	public void foreachCreateMarker(List<T> listOriginal){
		mCurrentItems = listOriginal;
		HashMap<T,T> selectItems = new HashMap<T, T>();
		
		HashMap<T,XMarkerOptions> map = new HashMap<T, XMarkerOptions>();
		boolean hasClickItem = false;
		XMarkerOptions markerOption;
		for(T item : listOriginal){
			markerOption = null;
			if(item.equals(mClickSelectItem)){
				hasClickItem = true;
				markerOption = mMarkerCreator.onCreateSelectMarkerOptions(item,true);
				mClickSelectItem = item;
			}else if(mSelectChecker != null && mSelectChecker.isSelect(item)){
				selectItems.put(item, item);
				markerOption = mMarkerCreator.onCreateSelectMarkerOptions(item,false);
			}
			if(markerOption == null){
				markerOption = mMarkerCreator.onCreateMarkerOptions(item);
			}
			map.put(item, markerOption);
		}
		if(hasClickItem == false){
			mClickSelectItem = null;
		}
		
		replaceMarkers(map);
		
		// The multi-select set is swapped only after the markers have been replaced, so it matches
		// the new list.
		mSelectItems.clear();
		mSelectItems.putAll(selectItems);
	}
	
	/**
	 * Works out an item's options with the same clicked, multi-selected, normal order, but adds no
	 * marker and does not touch mSelectItems.
	 */
	public XMarkerOptions createMarkerOptions(T item){
		XMarkerOptions option;
		MarkerCreator<T> markerCreator;
		if(mMarkerClusterManager == null){
			markerCreator = mMarkerCreator;
		}else{
			markerCreator = ((MarkerCreatorClusterWrapper<T>)mMarkerCreator).mWrapCreator;
		}
		if(item.equals(mClickSelectItem)){
			option = markerCreator.onCreateSelectMarkerOptions(item,true);
			mClickSelectItem = item;
		}else if(mSelectChecker != null && mSelectChecker.isSelect(item)){
			option = markerCreator.onCreateSelectMarkerOptions(item,false);
		}else{
			option = null;
		}
		if(option == null){
			option = markerCreator.onCreateMarkerOptions(item);
		}
		return option;
	}
	
	public List<T> getCurrentItems(){
		return mCurrentItems == null ? Collections.<T>emptyList() : mCurrentItems;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onMarkerClicked(XMarker marker) {
		Object object = marker.getObject();
		// Only markers whose attached object is of the item class are handled, and the click is
		// reported as consumed by returning true.
		if(mIsMarkerClickable && object != null && mItemClass.isInstance(object)){
			selectClickMarker((T) object);
			return true;
		}
		return false;
	}
	
	@Override
	public void onMapClick(XLatLng latlng) {
		cancelClickSelectStatus();
	}
	
	/**
	 * The previous click is undone first. The clicked item's marker is then removed and re-added
	 * with the clicked look before the listener is told.
	 */
	public void selectClickMarker(T click){
		cancelClickSelectStatus();
		
		destoryMarker(click);
		addMarker(mMarkerCreator.onCreateSelectMarkerOptions(click,true), click);
		mClickSelectItem = click;
		if(mOnClickMarkerSelectListener != null){
			mOnClickMarkerSelectListener.onClickMarkerSelected(click);
		}
	}
	
	private void cancelClickSelectStatus(){
		if(mClickSelectItem != null){
			boolean isCancelClick = true;
			// A previously clicked item that the checker still accepts goes back to the
			// multi-select look and into mSelectItems; otherwise it gets a normal marker.
			if(mSelectChecker != null && mSelectChecker.isSelect(mClickSelectItem)){
				//change the clicked marker back to the multi-select marker
				destoryMarker(mClickSelectItem);
				addMarker(mMarkerCreator.onCreateSelectMarkerOptions(mClickSelectItem,false), mClickSelectItem);
				mSelectItems.put(mClickSelectItem, mClickSelectItem);
				isCancelClick = false;
			}
			if(isCancelClick){
				setNormalStatus(mClickSelectItem);
			}
			mClickSelectItem = null;
		}
	}
	
	/**
	 * Restyles each multi-selected marker in place to normal; updateMarker adds a marker when one
	 * is missing.
	 */
	public void clearMultiSelectMarker(){
		for(T oldItem : mSelectItems.keySet()){
			updateMarker(oldItem, mMarkerCreator.onCreateMarkerOptions(oldItem));
		}
		mSelectItems.clear();
	}
	
	public void clearMarkers(){
		for(XMarker marker : mMapIdToMarkers.values()){
			marker.remove();
		}
		mMapIdToMarkers.clear();
	}
	
	/**
	 * Iterates over a copy of the keys because destoryMarker removes entries from mMapIdToMarkers
	 * during the loop.
	 */
	public void replaceMarkers(HashMap<T, XMarkerOptions> map){
		//destory not Exist item
		for(T t : new ArrayList<T>(mMapIdToMarkers.keySet())){
			if(map.containsKey(t) == false){
				destoryMarker(t);
			}
		}
		for(Map.Entry<T, XMarkerOptions> e : map.entrySet()){
			T key = e.getKey();
			if(mMapIdToMarkers.containsKey(key) == false){
				addMarker(e.getValue(), key);
			}
		}
	}
	
	public boolean removeMarker(T marker){
		return destoryMarker(marker);
	}
	
	public void updateMarker(T oldItem,XMarkerOptions option){
		XMarker marker = getMarker(oldItem);
		if(marker == null){
			addMarker(option, oldItem);
		}else{
			// An existing marker is reused: its options are reapplied and it is raised above the
			// others.
			MapUtils.setMarkerOptions(marker, option);
			marker.setToTop();
		}
	}

	private void setNormalStatus(T oldItem){
		// destory the old marker
		destoryMarker(oldItem);
		// add normal marker
		addMarker(mMarkerCreator.onCreateMarkerOptions(oldItem), oldItem);
	}

	public void addMultiSelectMarker(T item){
		updateMarker(item, mMarkerCreator.onCreateSelectMarkerOptions(item,false));
		mSelectItems.put(item, item);
	}
	
	/**
	 * Returns true only when the item had a marker, which is removed from both the map and the
	 * index.
	 */
	private boolean destoryMarker(T item){
		XMarker oldMarker = mMapIdToMarkers.remove(item);
		if(oldMarker != null){
			oldMarker.remove();
			return true;
		}
		return false;
	}
	
	public XMarker getMarker(T item){
		return mMapIdToMarkers.get(item);
	}
	
	/**
	 * Attaches the item to the marker so onMarkerClicked can recover it. In cluster mode only
	 * option.getPos() is used.
	 */
	public XMarker addMarker(XMarkerOptions option,T item){
		XMarker marker;
		if(mMarkerClusterManager == null){
			XMapActivity activity = mActivity;
			marker = activity.getMap().addMarker(option);
		}else{
			marker = mMarkerClusterManager.addMarker(item, option.getPos());
		}
		marker.setObject(item);
		mMapIdToMarkers.put(item, marker);
		return marker;
	}
	
	public boolean containMarker(T item){
		return mMapIdToMarkers.containsKey(item);
	}
	
	/**
	 * Chooses the look the same way foreachCreateMarker does, but for one item, and records a
	 * multi-selected item in mSelectItems.
	 */
	public XMarker addMarker(T item){
		XMarkerOptions option = null;
		if(item.equals(mClickSelectItem)){
			option = mMarkerCreator.onCreateSelectMarkerOptions(item,true);
			mClickSelectItem = item;
		}else if(mSelectChecker != null && mSelectChecker.isSelect(item)){
			mSelectItems.put(item, item);
			option = mMarkerCreator.onCreateSelectMarkerOptions(item,false);
		}
		if(option == null){
			option = mMarkerCreator.onCreateMarkerOptions(item);
		}
		return addMarker(option,item);
	}
}
