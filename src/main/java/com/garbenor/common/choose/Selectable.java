package com.garbenor.common.choose;

import java.util.Collection;

/**
 * A selection of items: one item, or any number in multi-select mode.
 */
public interface Selectable<T> {
	public boolean isMultiSelect();
	
	public void setMultiSelect(boolean multiSelect);
	
	/**
	 * With sort the selected items keep the order in which they were selected.
	 */
	public void setSort(boolean sort);
	
	public boolean isSelected(T item);
	
	public T getSelectItem();
	
	public Collection<T> getAllSelectItem();
	
	public void setSelectItem(T item);
	
	public void addSelectItem(T item);
	
	public void addAllSelectItem(Collection<? extends T> items);
	
	public void removeSelectItem(T item);
	
	/**
	 * The new selected state of the item.
	 */
	public boolean toggleSelectItem(T item);
	
	public void clearSelectItem();
}
