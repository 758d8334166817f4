package com.garbenor.common.choose;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds a selection and tells its observers of every change.
 */
public class SelectableProvider<T> implements Selectable<T>{
	
	private boolean mMultiSelect;
	private boolean mSort;
	private Set<T> mSelectItems = new HashSet<T>();
	private List<SelectObserver<T>> mObservers = new ArrayList<SelectObserver<T>>();
	
	public void addSelectObserver(SelectObserver<T> observer){
		if(!mObservers.contains(observer)){
			mObservers.add(observer);
		}
	}
	
	protected void notifySelectChanged(){
		for(SelectObserver<T> observer : new ArrayList<SelectObserver<T>>(mObservers)){
			observer.onSelectChanged(this);
		}
	}

	@Override
	public boolean isMultiSelect() {
		return mMultiSelect;
	}

	@Override
	public void setMultiSelect(boolean multiSelect) {
		mMultiSelect = multiSelect;
	}

	@Override
	public void setSort(boolean sort) {
		if(mSort != sort){
			mSort = sort;
			Set<T> items = sort ? new LinkedHashSet<T>() : new HashSet<T>();
			items.addAll(mSelectItems);
			mSelectItems = items;
		}
	}

	@Override
	public boolean isSelected(T item) {
		return mSelectItems.contains(item);
	}

	@Override
	public T getSelectItem() {
		for(T item : mSelectItems){
			return item;
		}
		return null;
	}

	@Override
	public Collection<T> getAllSelectItem() {
		return new ArrayList<T>(mSelectItems);
	}

	@Override
	public void setSelectItem(T item) {
		mSelectItems.clear();
		if(item != null){
			mSelectItems.add(item);
		}
		notifySelectChanged();
	}

	/**
	 * Without multi-select the item replaces the selection.
	 */
	@Override
	public void addSelectItem(T item) {
		if(!mMultiSelect){
			mSelectItems.clear();
		}
		mSelectItems.add(item);
		notifySelectChanged();
	}

	@Override
	public void addAllSelectItem(Collection<? extends T> items) {
		if(items != null){
			if(mMultiSelect){
				mSelectItems.addAll(items);
			}else{
				for(T item : items){
					mSelectItems.clear();
					mSelectItems.add(item);
				}
			}
		}
		notifySelectChanged();
	}

	@Override
	public void removeSelectItem(T item) {
		if(mSelectItems.remove(item)){
			notifySelectChanged();
		}
	}

	@Override
	public boolean toggleSelectItem(T item) {
		if(isSelected(item)){
			removeSelectItem(item);
			return false;
		}
		addSelectItem(item);
		return true;
	}

	@Override
	public void clearSelectItem() {
		mSelectItems.clear();
		notifySelectChanged();
	}
}
