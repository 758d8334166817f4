package com.garbenor.map;

/**
 * The address found for a point.
 */
public interface XRegeocodeAddress {
	public String getFormatAddress();

	public String getProvince();

	public String getCity();

	public String getDistrict();

	public String getStreet();

	public String getStreetNum();
}
