package com.garbenor.waiqing;

import com.garbenor.map.XLatLng;

import java.io.Serializable;

/**
 * A point that can go through an Intent or a DataContext, with its address text; a second point
 * (lat2, lng2) may travel with it, e.g. the client's place beside the visit's.
 */
public class SerializableLatLng implements Serializable,LocationInterface{

	private static final long serialVersionUID = 1L;

	public double lat;
	public double lng;
	public String location;
	
	public double lat2;
	public double lng2;
	
	public SerializableLatLng(double lat,double lng){
		this.lat = lat;
		this.lng = lng;
	}
	
	public SerializableLatLng(double lat,double lng,String location){
		this(lat, lng);
		this.location = location;
	}
	
	public double getLat(){
		return lat;
	}
	
	public double getLng(){
		return lng;
	}
	
	public String getLocation(){
		return location;
	}
	
	public void setLocation2(double lat2,double lng2){
		this.lat2 = lat2;
		this.lng2 = lng2;
	}
	
	public XLatLng toLatLng(){
		return new XLatLng(lat, lng);
	}
}
