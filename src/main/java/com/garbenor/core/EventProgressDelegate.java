package com.garbenor.core;

/**
 * Passes the progress of an inner event on to the outer one.
 */
public class EventProgressDelegate {

	private final Event mOuter;

	public EventProgressDelegate(Event outer) {
		mOuter = outer;
	}

	public void onProgress(Event event, int progress) {
		mOuter.setProgress(progress);
	}
}
