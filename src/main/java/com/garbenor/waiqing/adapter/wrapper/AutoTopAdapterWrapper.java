package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;

/**
 * Adds a top view before the items while the wrapped adapter has items
 */
public abstract class AutoTopAdapterWrapper extends AdapterWrapper{

	public AutoTopAdapterWrapper(ListAdapter adapter) {
		super(adapter);
	}
	
	public abstract View getTopView(View convertView,ViewGroup parent);
	
	protected boolean hasTop(){
		return super.getCount() > 0;
	}
	
	@Override
	public int getCount() {
		int count = super.getCount();
		return hasTop() ? count + 1 : count;
	}
	
	@Override
	public Object getItem(int position) {
		if(hasTop()){
			return position == 0 ? null : super.getItem(position - 1);
		}
		return super.getItem(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		if(hasTop()){
			return position == 0 ? false : super.isEnabled(position - 1);
		}
		return super.isEnabled(position);
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(hasTop()){
			return position == 0 ? super.getViewTypeCount() : super.getItemViewType(position - 1);
		}
		return super.getItemViewType(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(hasTop()){
			if(position == 0){
				return getTopView(convertView, parent);
			}
			return super.getView(position - 1, convertView, parent);
		}
		return super.getView(position, convertView, parent);
	}
}
