package com.garbenor.core.module;

/**
 * Told when the login request has returned, before the login result is parsed.
 */
public interface HttpLoginGetPlugin extends AppBaseListener {
	public void onHttpLoginGet(boolean isAutoRequest);
}
