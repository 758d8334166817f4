package com.garbenor.map.impl.gd;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.garbenor.map.XRegeocodeAddress;

/**
 * Adapts the AMap reverse-geocode result of a point.
 */
public class GDRegeocodeAddress implements XRegeocodeAddress {
	private final RegeocodeAddress mAddress;

	public GDRegeocodeAddress(double latitude,double longitude,RegeocodeAddress address){
		mAddress = address;
	}

	@Override
	public String getFormatAddress() {
		return mAddress.getFormatAddress();
	}

	@Override
	public String getProvince() {
		return mAddress.getProvince();
	}

	@Override
	public String getCity() {
		return mAddress.getCity();
	}

	@Override
	public String getDistrict() {
		return mAddress.getDistrict();
	}

	@Override
	public String getStreet() {
		return mAddress.getStreetNumber() == null ? null : mAddress.getStreetNumber().getStreet();
	}

	@Override
	public String getStreetNum() {
		return mAddress.getStreetNumber() == null ? null : mAddress.getStreetNumber().getNumber();
	}
}
