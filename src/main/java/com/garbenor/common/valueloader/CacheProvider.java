package com.garbenor.common.valueloader;

/**
 * Keeps loaded results by the item they were loaded for.
 */
public interface CacheProvider<Item, Result> {
	public void addCache(Item item, Result result);
	
	public Result removeCache(Item item);
	
	public Result getCache(Item item);
	
	public void clearCache();
}
