package com.garbenor.waiqing.function;

/**
 * The server paths of a function's records.
 */
public interface UrlProvider{
	public String getList();
	
	public String getAdd();
	
	public String getEdit();
	
	public String getDetail();
	
	public String getDelete();
}
