// Shadow of android-async-http 1.4.6's ResponseHandlerInterface (replaces the jar's class): the same
// methods, but onPreProcessResponse/onPostProcessResponse are default no-ops, as the app's handlers,
// written for this interface without them, need.
package com.loopj.android.http;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public interface ResponseHandlerInterface {
	void sendResponseMessage(HttpResponse response) throws IOException;

	void sendStartMessage();

	void sendFinishMessage();

	void sendProgressMessage(int bytesWritten, int bytesTotal);

	void sendCancelMessage();

	void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody);

	void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

	void sendRetryMessage(int retryNo);

	URI getRequestURI();

	Header[] getRequestHeaders();

	void setRequestURI(URI requestURI);

	void setRequestHeaders(Header[] requestHeaders);

	void setUseSynchronousMode(boolean useSynchronousMode);

	boolean getUseSynchronousMode();

	default void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
	}

	default void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
	}
}
