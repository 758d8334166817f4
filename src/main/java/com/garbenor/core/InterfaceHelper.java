package com.garbenor.core;

import java.util.HashMap;

/**
 * One implementation per interface class (and sub type).
 */
public class InterfaceHelper<T> {

	private final HashMap<String, T> mMapKeyToInterface = new HashMap<String, T>();

	private static String key(Class<?> c, String subType) {
		return subType == null ? c.getName() : c.getName() + "#" + subType;
	}

	public <E extends T> void setInterface(Class<E> c, E impl) {
		setInterface(c, null, impl);
	}

	public <E extends T> void setInterface(Class<E> c, String subType, E impl) {
		mMapKeyToInterface.put(key(c, subType), impl);
	}

	public <E extends T> E getInterface(Class<E> c) {
		return getInterface(c, null);
	}

	@SuppressWarnings("unchecked")
	public <E extends T> E getInterface(Class<E> c, String subType) {
		return (E) mMapKeyToInterface.get(key(c, subType));
	}
}
