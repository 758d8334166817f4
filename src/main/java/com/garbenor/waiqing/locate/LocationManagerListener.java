package com.garbenor.waiqing.locate;

/**
 * Picks the point to upload from the fixes that each location SDK ends its round with.
 */
public interface LocationManagerListener {
	/**
	 * One SDK ended its round with this best fix (null: none).
	 */
	public void onEndSelectBestLocation(LocateService.LocationInfo locationInfo);

	/**
	 * Judges the fixes still kept from an unfinished round.
	 */
	public void checkAndChooseBestLocationInfo();
}
