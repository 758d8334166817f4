/*
 * Callback that returns an updated list item in response to an event.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.Event;

public interface ItemUpdater<T> {

	public T onUpdateItem(T item,Event event);
}
