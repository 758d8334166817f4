package com.garbenor.waiqing.http;

/**
 * An event param that makes HttpCacheManager answer from the cache.
 */
public class HttpCacheProtocol {
	
	private static final HttpCacheProtocol sJustRead = new HttpCacheProtocol(true);
	
	/**
	 * Only the cache is read; no request is sent.
	 */
	final boolean mJustReadCache;
	
	private HttpCacheProtocol(boolean justReadCache){
		mJustReadCache = justReadCache;
	}
	
	public static HttpCacheProtocol getJustReadInstance(){
		return sJustRead;
	}
}
