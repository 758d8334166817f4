/*
 * Sorts incoming subordinate locations into per-id lists held in the object from
 * SubordinateLocationManager.get(), using the registered filters to choose the id for each record.
 * Every change to a list is reported to the owning tab activity with the list's new size, which
 * drives the tab title counts. Since the storage is not in this class, clear and
 * getSubordinateLocation work on that shared object.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.util.SparseArray;

import com.garbenor.waiqing.LocationInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BaseSubordinateLocationDataManager {

	SubordinateLocationManager mSubordinateLocationManager = SubordinateLocationManager.get();
	private BaseLocusTabActivity tabactivity;
	
	public BaseSubordinateLocationDataManager(BaseLocusTabActivity activity) {
		tabactivity = activity;
	}
	private List<SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>> mFilters = 
			new LinkedList<BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>>();
	
	/**
	 * Filters are tried in the order they are registered.
	 */
	public void registerSubordinateLocationFilter(SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> filter){
		
		mFilters.add(filter);
	}
	
	public void clear(){
		mSubordinateLocationManager.clear();
	}
	
	public void addSubordinateLocation(LookSubordinatePlugin.SubordinateLocation contact){
		SparseArray<List<LookSubordinatePlugin.SubordinateLocation>> mHasLocationArray = mSubordinateLocationManager.getAllSubordinateLocations();
		for(SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> filter : mFilters){
			
			// Filters built with the no-argument constructor have no id, so they never receive
			// records.
			if(filter.id == null){
				continue;
			}
			// Only the first accepting filter stores the record. For example, if the filters for
			// ids 0 and 1 both accept it, the record goes into list 0 only.
			if(filter.accept(contact)){
				
				List<LookSubordinatePlugin.SubordinateLocation> filters = mHasLocationArray.get(filter.id);

				if(filters == null){
					filters = new ArrayList<LookSubordinatePlugin.SubordinateLocation>();
					// The list is created lazily the first time its id receives a record.
					mHasLocationArray.put(filter.id, filters);
				}
				filters.add(contact);
				tabactivity.notifyActivityDataChanged(filter.id,filters.size());
				break;
			}
		}
	}

	public void cleanSubordinateLocation(Integer visitId){
		SparseArray<List<LookSubordinatePlugin.SubordinateLocation>> mHasLocationArray = mSubordinateLocationManager.getAllSubordinateLocations();
		List<LookSubordinatePlugin.SubordinateLocation> filters = mHasLocationArray.get(visitId);
		if(filters !=null){
			filters.clear();
		}
		// Reports a count of 0 even when no list existed for this id.
		tabactivity.notifyActivityDataChanged(visitId,0);
	}
	
	public List<LookSubordinatePlugin.SubordinateLocation> getSubordinateLocation(int visitId){
		SparseArray<List<LookSubordinatePlugin.SubordinateLocation>> mHasLocationArray = mSubordinateLocationManager.getAllSubordinateLocations();
		if(mHasLocationArray.get(visitId) == null){
		// An empty result gives an empty list, not null. A non-empty result is the stored list
		// itself, so changes to it change the stored data.
		return Collections.emptyList();
		}
		return mHasLocationArray.get(visitId);
	}
	
	public static abstract class SubordinateLocationFilter<T extends LocationInterface>{
		
		private Integer id;
		
		public SubordinateLocationFilter(int visitId){
			this.id = visitId;
		}
		
		public SubordinateLocationFilter() {
		}
		public abstract boolean accept(T contanct);
	}
	
}
