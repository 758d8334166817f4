package com.garbenor.waiqing.locate;

import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.locate.LocateService.LocationInfo;

import java.util.List;

/**
 * The service's stored points, in the user's database: the upload queue (LocationInfo's own table,
 * oldest first), the fixes of the running round, the cached points outside the fence, and the
 * last best point.
 */
class LocateDB {
	private static final String TABLE_CURRENT = "locate_current";
	private static final String TABLE_CACHE = "locate_cache";
	private static final String TABLE_LAST_BEST = "locate_last_best";

	static boolean addUploadLocation(LocationInfo info){
		return XDB.getInstance().updateOrInsert(info, true);
	}

	static LocationInfo findFirstUploadLocationInfo(){
		return XDB.getInstance().readFirst(LocationInfo.class, true);
	}

	static void removeUploadLocation(LocationInfo info){
		if(info != null){
			XDB.getInstance().delete(info.getId(), LocationInfo.class, true);
		}
	}

	static void addCurrentLocation(LocationInfo info){
		XDB.getInstance().updateOrInsert(TABLE_CURRENT, info, true);
	}

	static List<LocationInfo> getAllCurrentLocations(){
		return XDB.getInstance().readAll(TABLE_CURRENT, true);
	}

	static void clearCurrentLocationInfos(){
		XDB.getInstance().deleteAll(TABLE_CURRENT, true);
	}

	static void addCacheLocation(LocationInfo info){
		XDB.getInstance().updateOrInsert(TABLE_CACHE, info, true);
	}

	static List<LocationInfo> getAllCacheLocations(){
		return XDB.getInstance().readAll(TABLE_CACHE, true);
	}

	static void removeCacheLocation(LocationInfo info){
		XDB.getInstance().delete(TABLE_CACHE, info.getId(), true);
	}

	static void clearCacheLocation(){
		XDB.getInstance().deleteAll(TABLE_CACHE, true);
	}

	/**
	 * Replaces the last best point.
	 */
	static void setLastBestLocation(LocationInfo info){
		XDB.getInstance().deleteAll(TABLE_LAST_BEST, true);
		XDB.getInstance().updateOrInsert(TABLE_LAST_BEST, info, true);
	}

	static LocationInfo findLastBestLocation(){
		return (LocationInfo) XDB.getInstance().readFirst(TABLE_LAST_BEST, true);
	}

	static void clearLastBestLocation(){
		XDB.getInstance().deleteAll(TABLE_LAST_BEST, true);
	}
}
