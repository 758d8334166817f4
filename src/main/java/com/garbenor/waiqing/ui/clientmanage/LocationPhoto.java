/*
 * A photo keyed by an id that carries its picture path or URL, coordinates, location text, name,
 * user id and time.
 */
package com.garbenor.waiqing.ui.clientmanage;

import com.garbenor.core.IDObject;

public class LocationPhoto extends IDObject {

	
	private static final long serialVersionUID = 1L;

	public LocationPhoto(String id) {
		super(id);
	}
	
	public String pic;
	public double lat;
	public double lng;
	public String location;
	public String name;
	public String uid;
	public long time;
	
	public String getPhoto(){
		return pic;
	}
	

}
