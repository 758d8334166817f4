package com.garbenor.core;

public interface Listener<T> {
	public void onListenCallback(T t);
}
