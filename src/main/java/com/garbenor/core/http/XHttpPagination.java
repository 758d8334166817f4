package com.garbenor.core.http;

/**
 * The paging state of a list reply; pushed back with a load-more request.
 */
public interface XHttpPagination {
	public boolean hasMore();
	
	public String getOffset();
}
