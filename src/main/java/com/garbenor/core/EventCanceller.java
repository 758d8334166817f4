package com.garbenor.core;

public interface EventCanceller {
	public void cancelEvent(Event event);
}
