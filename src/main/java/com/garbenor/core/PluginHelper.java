package com.garbenor.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds registered objects in order and picks them out by type.
 */
public class PluginHelper<T> {

	private final List<T> mManagers = new ArrayList<T>();

	/**
	 * False when the object is null or already held.
	 */
	public synchronized boolean addManager(T manager) {
		if (manager != null && !mManagers.contains(manager)) {
			mManagers.add(manager);
			return true;
		}
		return false;
	}

	/**
	 * Puts the object first, so it is found before the others.
	 */
	public synchronized void addManagerAtHead(T manager) {
		if (manager != null) {
			mManagers.remove(manager);
			mManagers.add(0, manager);
		}
	}

	public synchronized void removeManager(Object manager) {
		mManagers.remove(manager);
	}

	/**
	 * A copy, so a caller may register or remove while it iterates.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <E> List<E> getManagers(Class<E> c) {
		List<E> ret = new ArrayList<E>();
		for (T t : mManagers) {
			if (c.isInstance(t)) {
				ret.add((E) t);
			}
		}
		return ret;
	}

	public synchronized void clear() {
		mManagers.clear();
	}
}
