package com.garbenor.waiqing.locate;

import com.garbenor.core.IDObject;
import com.garbenor.waiqing.Constant;

import org.json.JSONObject;

/**
 * A colleague's location fix, asked for on demand; the id is the user's id.
 */
public class LocateReply extends IDObject{
	private static final long serialVersionUID = 1L;

	public double lat;
	public double lng;
	public String location;
	public int location_type;
	public float acc;

	public LocateReply(String uid,double lat,double lng,String location,int location_type,float acc){
		super(uid);
		this.lat = lat;
		this.lng = lng;
		this.location = location;
		this.location_type = location_type;
		this.acc = acc;
	}

	/**
	 * From the keys uid, lat, lng, location, location_type and acc.
	 */
	public LocateReply(JSONObject json){
		this(json.optString("uid"), json.optDouble("lat"), json.optDouble("lng"), json.optString("location"),
				json.optInt("location_type"), (float) json.optDouble("acc", 0));
	}

	/**
	 * Location type 5 is a faked location.
	 */
	public boolean isMock(){
		return location_type == Constant.LocationType_Mock;
	}
}
