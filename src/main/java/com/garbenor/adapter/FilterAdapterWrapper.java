package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows only the wrapped adapter's items that no item filter drops. The filters are asked again
 * on every {@link #notifyDataSetChanged()}, also when the wrapped adapter changes.
 */
public class FilterAdapterWrapper extends AdapterWrapper{

	public interface ItemFilter{
		/**
		 * True drops the item.
		 */
		boolean onFilter(Object item);
	}
	
	private List<ItemFilter> mItemFilters = new ArrayList<ItemFilter>();
	
	private List<Integer> mPositions;
	
	/**
	 * Changes of the wrapped adapter filter again.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};
	
	public FilterAdapterWrapper(ListAdapter wrappedAdapter) {
		super(wrappedAdapter);
		wrappedAdapter.registerDataSetObserver(mDataSetObserver);
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		superRegisterDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		superUnregisterDataSetObserver(observer);
	}
	
	public void addItemFilter(ItemFilter filter){
		mItemFilters.add(filter);
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		mPositions = null;
		super.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		mPositions = null;
		super.notifyDataSetInvalidated();
	}
	
	private List<Integer> getPositions(){
		if(mPositions == null){
			List<Integer> positions = new ArrayList<Integer>();
			final int count = mWrappedAdapter.getCount();
			for(int i = 0; i < count; i++){
				Object item = mWrappedAdapter.getItem(i);
				boolean drop = false;
				for(ItemFilter filter : mItemFilters){
					if(filter.onFilter(item)){
						drop = true;
						break;
					}
				}
				if(!drop){
					positions.add(i);
				}
			}
			mPositions = positions;
		}
		return mPositions;
	}
	
	private int toWrappedPosition(int position){
		return getPositions().get(position);
	}

	@Override
	public int getCount() {
		return getPositions().size();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(toWrappedPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(toWrappedPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(toWrappedPosition(position), convertView, parent);
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(toWrappedPosition(position));
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(toWrappedPosition(position));
	}
}
