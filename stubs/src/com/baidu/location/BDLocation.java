// Stand-in for the Baidu location SDK's BDLocation (not on Maven Central): a plain holder of one fix.
// Altitude defaults to Double.MIN_VALUE, the SDK's "unset".
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private float mSpeed;
	private double mAltitude = Double.MIN_VALUE;
	private String mTime;
	private String mAddrStr;
	private int mLocType;
	private String mNetworkLocationType;
	private String mCity;
	private String mDistrict;
	private String mProvince;
	private String mStreet;
	private String mStreetNumber;

	public double getLatitude() { return mLatitude; }
	public void setLatitude(double latitude) { mLatitude = latitude; }
	public double getLongitude() { return mLongitude; }
	public void setLongitude(double longitude) { mLongitude = longitude; }
	public float getRadius() { return mRadius; }
	public void setRadius(float radius) { mRadius = radius; }
	public float getSpeed() { return mSpeed; }
	public void setSpeed(float speed) { mSpeed = speed; }
	public double getAltitude() { return mAltitude; }
	public void setAltitude(double altitude) { mAltitude = altitude; }
	/** yyyy-MM-dd HH:mm:ss */
	public String getTime() { return mTime; }
	public void setTime(String time) { mTime = time; }
	public String getAddrStr() { return mAddrStr; }
	public void setAddrStr(String addrStr) { mAddrStr = addrStr; }
	public int getLocType() { return mLocType; }
	/** "wf" (wifi), "cl" (cell) or "ll" (offline). */
	public String getNetworkLocationType() { return mNetworkLocationType; }
	public String getCity() { return mCity; }
	public String getDistrict() { return mDistrict; }
	public String getProvince() { return mProvince; }
	public String getStreet() { return mStreet; }
	public String getStreetNumber() { return mStreetNumber; }
}
