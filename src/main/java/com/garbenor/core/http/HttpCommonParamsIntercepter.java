package com.garbenor.core.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.module.AppBaseListener;

/**
 * Registered with XApplication.addManager; adds the common params of every request and returns
 * the url to request.
 */
public interface HttpCommonParamsIntercepter extends AppBaseListener{
	public String onInterceptAddCommonParams(Event event, String url, RequestParams params) throws Exception;
}
