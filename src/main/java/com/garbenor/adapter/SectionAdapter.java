package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its section adapters one after another in a single list. Each section keeps its own
 * view types, shifted past those of the sections before it.
 */
public class SectionAdapter extends BaseAdapter implements StickyHeader,Hideable{

	private List<BaseAdapter> mSections = new ArrayList<BaseAdapter>();
	private boolean mIsShow = true;
	
	/**
	 * One observer a section, as wrapping sections may share an observable adapter.
	 */
	public void addSection(BaseAdapter adapter){
		mSections.add(adapter);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
		notifyDataSetChanged();
	}
	
	public List<BaseAdapter> getAllSectionAdapter(){
		return mSections;
	}
	
	/**
	 * While hidden the adapter shows no rows.
	 */
	@Override
	public void setIsShow(boolean isShow) {
		if(mIsShow != isShow){
			mIsShow = isShow;
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isShow() {
		return mIsShow;
	}
	
	@Override
	public int getCount() {
		if(!mIsShow){
			return 0;
		}
		int count = 0;
		for(BaseAdapter adapter : mSections){
			count += adapter.getCount();
		}
		return count;
	}
	
	/**
	 * The section holding the position; position[0] becomes the position inside it.
	 */
	private BaseAdapter findSection(int[] position){
		for(BaseAdapter adapter : mSections){
			int count = adapter.getCount();
			if(position[0] < count){
				return adapter;
			}
			position[0] -= count;
		}
		return null;
	}
	
	private int getTypeOffset(BaseAdapter section){
		int offset = 0;
		for(BaseAdapter adapter : mSections){
			if(adapter == section){
				break;
			}
			offset += adapter.getViewTypeCount();
		}
		return offset;
	}

	@Override
	public Object getItem(int position) {
		int[] pos = new int[]{position};
		BaseAdapter adapter = findSection(pos);
		return adapter == null ? null : adapter.getItem(pos[0]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] pos = new int[]{position};
		BaseAdapter adapter = findSection(pos);
		return adapter.getView(pos[0], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for(BaseAdapter adapter : mSections){
			count += adapter.getViewTypeCount();
		}
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int[] pos = new int[]{position};
		BaseAdapter adapter = findSection(pos);
		if(adapter == null){
			return IGNORE_ITEM_VIEW_TYPE;
		}
		int type = adapter.getItemViewType(pos[0]);
		if(type < 0){
			return type;
		}
		return getTypeOffset(adapter) + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] pos = new int[]{position};
		BaseAdapter adapter = findSection(pos);
		return adapter != null && adapter.isEnabled(pos[0]);
	}

	@Override
	public boolean isItemViewTypeSticky(int itemViewType) {
		for(BaseAdapter adapter : mSections){
			int count = adapter.getViewTypeCount();
			if(itemViewType < count){
				return adapter instanceof StickyHeader && ((StickyHeader)adapter).isItemViewTypeSticky(itemViewType);
			}
			itemViewType -= count;
		}
		return false;
	}

	@Override
	public View getStickyHeaderView(View convertView, int itemViewType, int position, ViewGroup parent) {
		int[] pos = new int[]{position};
		BaseAdapter adapter = findSection(pos);
		return ((StickyHeader)adapter).getStickyHeaderView(convertView, 
				itemViewType - getTypeOffset(adapter), pos[0], parent);
	}
}
