package com.garbenor.common;

/**
 * Holds one object, e.g. for a result set inside an inner class.
 */
public class ObjectWrapper<T> {
	
	public T mWrapper;
}
