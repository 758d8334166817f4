package com.garbenor.core.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.module.AppBaseListener;

/**
 * Told of every failed request: the raw reply (may be empty) and the exception the request throws.
 */
public interface HttpResultErrorHandler extends AppBaseListener{
	public void onHandleHttpResultError(Event event, String url, RequestParams params, String content, Exception e);
}
