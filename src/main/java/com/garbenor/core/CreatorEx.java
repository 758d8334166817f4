package com.garbenor.core;

public interface CreatorEx<T, P> {
	@SuppressWarnings("unchecked")
	public T createObject(P... ps);
}
