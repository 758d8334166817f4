package com.garbenor.core.http.impl;

import com.garbenor.core.http.XHttpPagination;

import org.json.JSONObject;

/**
 * The paging fields of a list reply: "offset" (where the next page starts) and "hasmore".
 */
public class HttpPageParam implements XHttpPagination{
	
	private final String mOffset;
	private boolean mHasMore;

	public HttpPageParam(JSONObject json){
		mOffset = json.optString("offset", null);
		mHasMore = json.optBoolean("hasmore");
	}
	
	@Override
	public boolean hasMore() {
		return mHasMore;
	}
	
	public void setHasMore(boolean hasMore){
		mHasMore = hasMore;
	}

	@Override
	public String getOffset() {
		return mOffset;
	}
}
