package com.garbenor.common.pulltorefresh;

public interface AdapterEmptyChecker {
	@SuppressWarnings("rawtypes")
	public boolean onCheckAdapterEmpty(PullToRefreshPlugin plugin);
}
