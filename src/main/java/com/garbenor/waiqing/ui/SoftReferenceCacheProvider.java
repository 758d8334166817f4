/*
 * A CacheProvider that keeps results behind soft references, so the garbage collector may reclaim
 * them under memory pressure while their keys stay in the map.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.common.valueloader.CacheProvider;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SoftReferenceCacheProvider<Item,Result> implements CacheProvider<Item, Result>{
	
	private HashMap<Item, SoftReference<Result>> mMapItemToResult = new HashMap<Item, SoftReference<Result>>();
	
	@Override
	public void addCache(Item item, Result obj) {
		mMapItemToResult.put(item, new SoftReference<Result>(obj));
	}

	@Override
	public Result removeCache(Item item) {
		SoftReference<Result> sr = mMapItemToResult.remove(item);
		// A result that has been collected comes back as null, just like a missing key.
		return sr == null ? null : sr.get();
	}

	@Override
	public Result getCache(Item item) {
		SoftReference<Result> sr = mMapItemToResult.get(item);
		// Logs the key when its entry exists but the garbage collector has already cleared the
		// value.
		if (sr!=null&&sr.get() == null) {
			System.out.println("item:" + item);
		}
		return sr == null ? null : sr.get();
	}

	@Override
	public void clearCache() {
		mMapItemToResult.clear();
	}

}
