package com.garbenor.core;

public interface Creator<T, P> {
	public T createObject(P data);
}
