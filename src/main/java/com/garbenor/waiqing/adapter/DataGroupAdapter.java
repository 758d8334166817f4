/*
 * Flattens a list of groups into one list of rows: each group shows as a head row followed by its
 * child rows, unless it is collapsed. Groups with no children are skipped while mFilterChildEmpty
 * is set. Child counts and child views come from a wrapped adapter: the child adapter if one is
 * set, otherwise the item adapter. getChildSize loads each group's items into that item adapter,
 * so setItemAdaper must be called before any count, position or view request. The row count is
 * cached until notifyDataSetChanged. Head-row clicks toggle a per-group collapse flag when
 * collapsing is turned on.
 */
package com.garbenor.waiqing.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.waiqing_core.R;

import java.util.List;

public abstract class DataGroupAdapter<Item,Group extends DataGroupAdapter.DataGroupInterface<Item>> 
		extends SetBaseAdapter<Group>
		implements OnClickListener{
	
	public interface DataGroupInterface<E>{
		List<E> getDataItems();
	}
	
	public interface ItemFinder<Group,Item>{
		public boolean isFindGroup(Group group);
		public boolean isFindItem(Item item);
	}
	
	/**
	 * itemOffset is 0 for the head row; otherwise it is the child index plus one.
	 */
	public static class PosInfo<Group, Item>{
		public Group group;
		public int groupIndex;
		public Item item;
		public int itemOffset;
		
		public boolean isHead(){
			return itemOffset == 0;
		}
	}

	/**
	 * One shared instance that calculatePosInfo and getItem return and overwrite, so a caller must
	 * read it before the next lookup.
	 */
	private PosInfo<Group, Item> mPosInfo = new PosInfo<Group, Item>();
	/**
	 * -1 marks the cached row count as stale.
	 */
	private int mCount = -1;
	private SetBaseAdapter<Item> mItemAdapter;
	private boolean mFilterChildEmpty = true;
	private BaseAdapter mChildAdapter;
	private boolean mIsCollapseGroup;
	/**
	 * Collapse flags are keyed by group hashCode, so groups with equal hashes share one flag.
	 */
	private SparseBooleanArray mMapGroupCollapse = new SparseBooleanArray(); 
	
	public DataGroupAdapter<Item, Group> setItemAdaper(SetBaseAdapter<Item> adapter){
		mItemAdapter = adapter;
		return this;
	}
	
	public DataGroupAdapter<Item, Group> setChildAdapter(BaseAdapter adapter){
		mChildAdapter = adapter;
		return this;
	}
	
	public DataGroupAdapter<Item, Group> setIsCollapseGroup(boolean collapse){
		mIsCollapseGroup = collapse;
		return this;
	}

	public DataGroupAdapter<Item,Group> setIsFilterChildEmpty(boolean filter){
		mFilterChildEmpty = filter;
		return this;
	}
	
	public boolean isCollapseGroup(){
		return mIsCollapseGroup;
	}

	@Override
	public int getCount() {
		// Example: groups with 2 and 3 children, none collapsed, give 1+2 + 1+3 = 7 rows.
		if(mCount == -1){
			int count = 0;
			for(Group g : mListObject){
				int size = getChildSize(g);
				if(size > 0 || mFilterChildEmpty == false){
					count ++;
					if(isCollapse(g) == false){
						count += size;
					}
				}
			}
			mCount = count;
		}
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return calculatePosInfo(position);
	}
	
	/**
	 * Matching a group returns its head position before its items are searched. A matched group
	 * with no children returns -1. Matching an item returns the head position + offset + 1.
	 */
	public int getPosition(ItemFinder<Group,Item> finder){
		int count = 0;
		for(Group g : mListObject){
			int size = getChildSize(g);
			if(finder.isFindGroup(g)){
				if(size > 0){
					return count;
				}
				return -1;
			}
			if(size > 0 || mFilterChildEmpty == false){
				if(isCollapse(g) == false){
					int offset = 0;
					for(Item item : g.getDataItems()){
						if(finder.isFindItem(item)){
							return count + offset + 1;
						}
						offset++;
					}
					count += size;
				}
			}
			if(size > 0 || mFilterChildEmpty == false){
				count ++;
			}
		}
		return -1;
	}
	
	public boolean isCollapse(Group group){
		return mMapGroupCollapse.get(group.hashCode(), false);
	}

	@Override
	public void notifyDataSetChanged() {
		mCount = -1;
		super.notifyDataSetChanged();
	}

	/**
	 * With groups of 2 and 3 children, position 4 gives sum 3 for the first group, so count
	 * becomes 3. The second group gives sum 7, so itemOffset is 1 and the item is at wrapped index
	 * 0. Positions past the end clear every field, so isHead() is true and group is null.
	 */
	protected PosInfo<Group, Item> calculatePosInfo(int position) {
		int count = 0;
		int groupIndex = 0;
		for(Group g : mListObject){
			int size = getChildSize(g);
			if(size > 0 || mFilterChildEmpty == false){
				int sum = count + 1;
				if(isCollapse(g) == false){
					sum += size;
				}
				if(position < sum){
					int itemOffset = position - count;
					mPosInfo.group = g;
					mPosInfo.itemOffset = itemOffset;
					mPosInfo.groupIndex = groupIndex;
					if(itemOffset == 0){
						mPosInfo.item = null;
					}else{
						mPosInfo.item = (Item) getWrapAdapter().getItem(itemOffset - 1);
					}
					return mPosInfo;
				}
				count = sum;
			}
			groupIndex++;
		}
		mPosInfo.group = null;
		mPosInfo.item =null;
		mPosInfo.groupIndex = 0;
		mPosInfo.itemOffset = 0;
		return mPosInfo;
	}
	
	/**
	 * Replaces the item adapter's contents with this group's items as a side effect. It then asks
	 * the wrapped adapter for the count, so any filtering that adapter does is respected.
	 */
	protected int getChildSize(Group group){
		mItemAdapter.replaceAll(group.getDataItems());
		return  getWrapAdapter().getCount();
	}
	
	@Override
	public int getItemViewType(int position) {
		PosInfo<Group, Item> info = calculatePosInfo(position);
		if(info.isHead()){
			// Child types use 0 to n-1 from the wrapped adapter, so n is free for head rows;
			// getViewTypeCount adds one to match.
			return getWrapAdapter().getViewTypeCount();
		}
		return getWrapAdapter().getItemViewType(info.itemOffset - 1);
	}
	
	protected boolean isHeadViewType(int viewType){
		return viewType == getWrapAdapter().getViewTypeCount();
	}

	@Override
	public int getViewTypeCount() {
		return getWrapAdapter().getViewTypeCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PosInfo<Group, Item> info = calculatePosInfo(position);
		if(info.isHead()){
			View v = getGroupHeadView(info.group, position, convertView, parent);
			if(mIsCollapseGroup){
				v.setTag(R.id.view, info.group);
				v.setOnClickListener(this);
			}
			return v;
		}else{
			// Reloads this group's items and passes the group to any adapter that implements
			// ItemAdapterInterface before the child view is built.
			mItemAdapter.replaceAll(info.group.getDataItems());
			if(mChildAdapter != null 
					&& mChildAdapter instanceof ItemAdapterInterface){
				((ItemAdapterInterface<Group>)mChildAdapter).setDataGroup(info.group);
			}
			if(mItemAdapter instanceof ItemAdapterInterface){
				((ItemAdapterInterface<Group>)mItemAdapter).setDataGroup(info.group);
			}
			return getItemView(info, info.item, info.itemOffset - 1, convertView, parent);
		}
	}

	public abstract View getGroupHeadView(Group group, int position,
			View convertView, ViewGroup parent);

	public View getItemView(PosInfo<Group, Item> info, Item item, int position, 
			View convertView, ViewGroup parent){
		return getWrapAdapter().getView(position, convertView, parent);
	}
	
	protected BaseAdapter getWrapAdapter(){
		return mChildAdapter == null ? (BaseAdapter)mItemAdapter : mChildAdapter;
	}
	
	public int getGroupCount(){
		return mListObject.size();
	}

	@Override
	public void onClick(View v) {
		if(mIsCollapseGroup){
			// Only head views get this tag, and only while collapsing is on.
			Object group = v.getTag(R.id.view);
			if(group != null && group instanceof DataGroupInterface<?>){
				int hash = group.hashCode();
				boolean collapse = mMapGroupCollapse.get(hash, false);
				if(collapse){
					mMapGroupCollapse.put(hash, false);
				}else{
					mMapGroupCollapse.put(hash, true);
				}
				// Clears the cached count so the collapsed group's children are removed or
				// restored.
				notifyDataSetChanged();
			}
		}
	}
	
	public interface ItemAdapterInterface<Group>{
		public void setDataGroup(Group g);
	}
	
}
