/*
 * Contract for an item placed on the distribution map: identity, name, type, coordinates that can
 * be reset, color type, group count and properties.
 */
package com.garbenor.waiqing.map;

import com.garbenor.waiqing.Propertys;

public interface DistributionItem{
	public String getId();
	public String getName();
	public String getDistributionTypeId();
	public double getLat();
	public double getLng();
	public String getLocation();
	public int getColorType();
	public int getGroupCount();
	public void setLat(double lat);
	public void setLng(double lng);
	public Propertys getPropertys();
}
