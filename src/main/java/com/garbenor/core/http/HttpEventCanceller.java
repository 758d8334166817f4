package com.garbenor.core.http;

import com.garbenor.core.Event;
import com.garbenor.core.EventCanceller;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Cancelling the event aborts the request.
 */
public class HttpEventCanceller implements EventCanceller{
	
	private final HttpUriRequest mRequest;
	
	public HttpEventCanceller(HttpUriRequest request){
		mRequest = request;
	}

	@Override
	public void cancelEvent(Event event) {
		mRequest.abort();
	}
}
