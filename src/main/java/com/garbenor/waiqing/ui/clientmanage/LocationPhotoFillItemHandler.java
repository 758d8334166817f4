/*
 * Extends the photo fill handler so that each chosen picture also records the location known when
 * it was added. It keeps a LocationPhoto list in step with the base handler's photos: every add,
 * set and remove override updates this list before delegating, and onPhotoChanged drops entries
 * whose id is no longer among getPhotos(). The list is stored in and read back from a DataContext
 * through LocationPhotoValuesDataContextCreator. buildPhotoJsonArray merges it with the photo
 * URLs.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.SimpleWaterMarkLocationProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationPhotoFillItemHandler extends PhotoFillItemHandler{
	
	SimpleWaterMarkLocationProvider mLocationProvider;
	
	ArrayList<LocationPhoto> mLocationPhotos = new ArrayList<LocationPhoto>();
	
	@Override
	public void pluginRegistered(String key) {
		// generateLocationPhoto dereferences mLocationProvider, so it relies on this registration
		// having run first.
		mActivity.registerPlugin(mLocationProvider = new SimpleWaterMarkLocationProvider());
		super.pluginRegistered(key);
	}

	@Override
	public void onPictureChoosed(final String path, String url) {
		mLocationPhotos.add(generateLocationPhoto(path));
		super.onPictureChoosed(path, url);
	}
	
	public LocationPhoto generateLocationPhoto(String path){
		// The path serves as both the id and pic, and removePics and getLocationPhoto match on
		// that id. If the provider has no location yet, lat and lng stay 0 and location stays
		// null.
		LocationPhoto lp = new LocationPhoto(path);
		lp.pic = path;
		if(mLocationProvider.getLocation() != null){
			lp.lat = mLocationProvider.getLat();
			lp.lng = mLocationProvider.getLng();
			lp.location = mLocationProvider.getLocation();
		}
		return lp;
	}
	
	@Override
	public void setChoosePics(List<String> paths) {
		// Cleared first so that the list mirrors exactly the new selection.
		mLocationPhotos.clear();
		for(String path : paths){
			mLocationPhotos.add(generateLocationPhoto(path));
		}
		super.setChoosePics(paths);
	}
	
	@Override
	public void removePics(List<String> paths) {
		// Matches are collected first and removed afterwards, because removing from
		// mLocationPhotos while iterating it would throw ConcurrentModificationException.
		ArrayList<LocationPhoto> remove = new ArrayList<LocationPhoto>();
		for(LocationPhoto lp : mLocationPhotos){
			if(paths.contains(lp.getId())){
				remove.add(lp);
			}
		}
		mLocationPhotos.removeAll(remove);
		super.removePics(paths);
	}
	
	@Override
	public void addChoosePics(List<String> paths) {
		for(final String path : paths){
			mLocationPhotos.add(generateLocationPhoto(path));
		}
		super.addChoosePics(paths);
	}
	
	@Override
	protected void onPhotoChanged() {
		ArrayList<LocationPhoto> remove = new ArrayList<LocationPhoto>();
		for(LocationPhoto lp : mLocationPhotos){
			if(getPhotos().contains(lp.getId()) == false){
				remove.add(lp);
			}
		}
		mLocationPhotos.removeAll(remove);
		
		super.onPhotoChanged();
	}
	
	@Override
	protected void onSetDataContext() {
		// Falls back to a new context with an empty key when none is stored for this item's id.
		DataContext dataContext = mActivity.getDataContext(getId());
		if(dataContext == null){
			dataContext = new DataContext("");
		}
		
		PhotoFieldsItem.buildFindResult(dataContext, getPhotos());
		LocationPhotoValuesDataContextCreator.buildFindResult(dataContext, mLocationPhotos);
		
		mActivity.setDataContextUpdateUI(getId(), dataContext);
	}
	
	@Override
	public void onHandleFindResult(String action, DataContext dataContext) {
		super.onHandleFindResult(action, dataContext);
		List<LocationPhoto> photos = LocationPhotoValuesDataContextCreator.getPhotos(dataContext);
		// When the result carries no list, the current entries are kept.
		if(photos != null){
			this.mLocationPhotos.clear();
			this.mLocationPhotos.addAll(photos);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationPhotos.clear();
	}

	@Override
	public JSONArray buildPhotoJsonArray() {
		JSONArray array = new JSONArray();
		if (getPhotos().size() > 0) {
			for (String id :getPhotos()) {
				try {
					JSONObject json = new JSONObject();
					// Ids that already start with "http" are used as-is. Otherwise the mapped URL
					// is looked up, falling back to the id itself. For example, "/sdcard/a.jpg"
					// with no URL yields pic "/sdcard/a.jpg".
					if(id.startsWith("http")){
						json.put("pic", id);
					}else{
						String url = getPhotoUrl(id);
						if(TextUtils.isEmpty(url)){
							url = id;
						}
						json.put("pic", url);
					}	
					LocationPhoto lp = getLocationPhoto(id);
					// Location fields are added only when a matching LocationPhoto exists. Any
					// exception skips just that photo.
					if(lp != null){
						json.put("lat", lp.lat);
						json.put("lng", lp.lng);
						json.put("location", lp.location);
					}
					array.put(json);
				} catch (Exception e) {
				}
			}
		}
		return array;
	}
	
	public LocationPhoto getLocationPhoto(String id){
		// Linear search by id where the first match wins; returns null when nothing matches.
		for(LocationPhoto lp : mLocationPhotos){
			if(lp.getId().equals(id)){
				return lp;
			}
		}
		return null;
	}
}
