package com.garbenor.waiqing.adapter.wrapper;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes groups from the wrapped adapter's items: subclasses return the {@link WrapItem} list in {@link #onProcessInBackground()}
 * (group heads or the original items); recomputed when the data changes
 */
public abstract class CalculateSectionAdapterWrapper<T extends CalculateSectionAdapterWrapper.CalculateInfo> extends AdapterWrapper{
	
	/**
	 * The info of a group head
	 */
	public interface CalculateInfo{
	}
	
	public static class WrapItem{
		private Object mItem;
		private int mPosition = -1;
		private CalculateInfo mSection;
		
		public WrapItem(Object item,int position){
			mItem = item;
			mPosition = position;
		}
		
		public WrapItem(CalculateInfo section){
			mSection = section;
		}
		
		public Object getWrapItem(){
			return mItem;
		}
		
		public boolean isSection(){
			return mSection != null;
		}
	}
	
	protected BaseActivity mActivity;
	private List<WrapItem> mWrapItems = new ArrayList<WrapItem>();

	public CalculateSectionAdapterWrapper(BaseActivity activity,ListAdapter adapter) {
		super(adapter);
		mActivity = activity;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				calculate();
			}
		});
		calculate();
	}
	
	@SuppressWarnings("unchecked")
	private void calculate(){
		Object result = onProcessInBackground();
		mWrapItems = result == null ? new ArrayList<WrapItem>() : (List<WrapItem>) result;
		notifyDataSetChanged();
	}
	
	protected abstract Object onProcessInBackground();
	
	protected abstract View getSectionView(T info,int position,View convertView,ViewGroup parent);
	
	protected int superGetCount(){
		return super.getCount();
	}
	
	protected Object superGetItem(int position){
		return super.getItem(position);
	}
	
	@Override
	public int getCount() {
		return mWrapItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		WrapItem wi = mWrapItems.get(position);
		return wi.isSection() ? wi.mSection : wi.mItem;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		WrapItem wi = mWrapItems.get(position);
		return wi.isSection() ? super.getViewTypeCount() : super.getItemViewType(wi.mPosition);
	}
	
	@Override
	public boolean isEnabled(int position) {
		WrapItem wi = mWrapItems.get(position);
		return wi.isSection() ? false : super.isEnabled(wi.mPosition);
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WrapItem wi = mWrapItems.get(position);
		if(wi.isSection()){
			return getSectionView((T)wi.mSection, position, convertView, parent);
		}
		return super.getView(wi.mPosition, convertView, parent);
	}
}
