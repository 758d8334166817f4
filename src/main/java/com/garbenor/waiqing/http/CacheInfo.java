package com.garbenor.waiqing.http;

/**
 * Returned for a just-read cache request: whether a cached reply was found.
 */
public class CacheInfo {
	
	public final boolean hasCache;
	
	public CacheInfo(boolean hasCache){
		this.hasCache = hasCache;
	}
}
