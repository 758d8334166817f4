/*
 * Holds one shared store of subordinate location lists keyed by an int parent id, created on the
 * first get() call and returned to every later caller.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.util.SparseArray;

import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;

import java.util.List;

public class SubordinateLocationManager {

	private static SubordinateLocationManager sInstance;
	
	public static SubordinateLocationManager get(){
		if(sInstance == null){
			sInstance = new SubordinateLocationManager();
		}
		return sInstance;
	}
	
	private SparseArray<List<SubordinateLocation>> mSubordinateLocations;
	
	private SubordinateLocationManager(){}
	
	/**
	 * Empties the lists but keeps the array; before the array exists it does nothing.
	 */
	public void clear(){
		if(mSubordinateLocations != null){
			mSubordinateLocations.clear();
		}
	}
	
	/**
	 * Creates the array on first use. The int overload reads the field without this check, so this
	 * method must have run first.
	 */
	public SparseArray<List<SubordinateLocation>> getAllSubordinateLocations(){
		if(mSubordinateLocations == null){
			mSubordinateLocations = new SparseArray<List<SubordinateLocation>>();
		}
		return mSubordinateLocations;
	}
	
	public List<SubordinateLocation> getAllSubordinateLocations(int parentId){
		return mSubordinateLocations.get(parentId);
	}
}
