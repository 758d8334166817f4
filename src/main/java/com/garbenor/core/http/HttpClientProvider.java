package com.garbenor.core.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.module.AppBaseListener;

/**
 * May build the client of a request; null leaves it to the default client.
 */
public interface HttpClientProvider extends AppBaseListener{
	public AsyncHttpClient buildHttpClient(Event event, String uri, String fixUrl, RequestParams requestparams);
}
