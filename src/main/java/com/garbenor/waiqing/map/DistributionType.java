/*
 * Describes one kind of distribution entry: its id, display name, icon resource, HTTP key, a flag
 * for whether it has a time, and an optional provider of marker views. Setters return this so they
 * can be chained after the constructor.
 */
package com.garbenor.waiqing.map;

import com.garbenor.core.IDObject;

public class DistributionType extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public String						mHttpKey;
	public String						name;
	public int							icon;
	public boolean						mHasTime;
	public DistributionTypeMarkerViewProvider mMarkerViewProvider;
	
	public DistributionType(String id,String name,int icon){
		super(id);
		this.name = name;
		this.icon = icon;
	}

	public DistributionType setName(String name){
		this.name = name;
		return this;
	}
	
	public DistributionType setHttpKey(String httpKey){
		mHttpKey = httpKey;
		return this;
	}
	
	/**
	 * Only turns the flag on; nothing here turns it back off.
	 */
	public DistributionType setHasTime() {
		this.mHasTime = true;
		return this;
	}
	
	public DistributionType setMarkerViewProvider(
			DistributionTypeMarkerViewProvider distributionTypeMarkerViewProvider) {
		this.mMarkerViewProvider = distributionTypeMarkerViewProvider;
		return this;
	};
}
