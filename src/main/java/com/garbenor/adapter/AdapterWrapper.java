package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Passes every call to the wrapped adapter; subclasses change what they need. A data set
 * observer hears both the wrapped adapter and this one.
 */
public class AdapterWrapper extends BaseAdapter{

	protected ListAdapter mWrappedAdapter;
	
	public AdapterWrapper(ListAdapter wrappedAdapter){
		mWrappedAdapter = wrappedAdapter;
	}
	
	public ListAdapter getWrappedAdapter(){
		return mWrappedAdapter;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		mWrappedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		mWrappedAdapter.unregisterDataSetObserver(observer);
	}
	
	/**
	 * Registers the observer with this adapter only, for {@link #notifyDataSetChanged()}.
	 */
	public void superRegisterDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}
	
	public void superUnregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
	}
	
	/**
	 * Passes the list on to a wrapped adapter that animates its rows.
	 */
	public void setAbsListView(AbsListView absListView){
		if(mWrappedAdapter instanceof AnimatableAdapter){
			((AnimatableAdapter)mWrappedAdapter).setAbsListView(absListView);
		}
	}
	
	@Override
	public int getCount() {
		return mWrappedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mWrappedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mWrappedAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mWrappedAdapter.getView(position, convertView, parent);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mWrappedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mWrappedAdapter.isEnabled(position);
	}

	@Override
	public int getItemViewType(int position) {
		return mWrappedAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mWrappedAdapter.getViewTypeCount();
	}

	@Override
	public boolean hasStableIds() {
		return mWrappedAdapter.hasStableIds();
	}
}
