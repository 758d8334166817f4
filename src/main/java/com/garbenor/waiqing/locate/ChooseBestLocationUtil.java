package com.garbenor.waiqing.locate;

import com.garbenor.map.MapUtils;
import com.garbenor.waiqing.locate.LocateService.LocationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the point to keep from the fixes of the SDKs: the most accurate one (reported accuracy 0
 * counts as unknown). A fix is inside the fence when it lies within FENCE_RADIUS of the last best
 * point, that is, the user has not moved.
 */
class ChooseBestLocationUtil {
	static final float FENCE_RADIUS = 100;

	static LocationInfo chooseBestFromFirst(List<LocationInfo> list){
		return mostAccurate(list);
	}

	static List<LocationInfo> checkLocationIsInFence(List<LocationInfo> list,LocationInfo lastBest){
		List<LocationInfo> in = new ArrayList<LocationInfo>();
		for(LocationInfo info : list){
			if(MapUtils.calculateLocationDistance(info.lat, info.lng, lastBest.lat, lastBest.lng) <= FENCE_RADIUS){
				in.add(info);
			}
		}
		return in;
	}

	static LocationInfo chooseBestFromIn(List<LocationInfo> list,LocationInfo lastBest){
		return mostAccurate(list);
	}

	static LocationInfo chooseBestFromOut(List<LocationInfo> list,LocationInfo lastBest){
		return mostAccurate(list);
	}

	/**
	 * On a tie the earlier fix wins; with no known accuracy the first fix is taken.
	 */
	private static LocationInfo mostAccurate(List<LocationInfo> list){
		LocationInfo best = null;
		for(LocationInfo info : list){
			if(info.accuracy > 0 && (best == null || info.accuracy < best.accuracy)){
				best = info;
			}
		}
		return best != null ? best : list.get(0);
	}
}
