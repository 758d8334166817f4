package com.garbenor.core.http;

import com.garbenor.core.Event;

/**
 * Sends the requests; get and post return the reply text (empty when none came).
 */
public interface XHttpProvider {
	public String get(XHttpProviderParams params);
	
	public String post(XHttpProviderParams params);
	
	public void download(Event event, String url, String path);
}
