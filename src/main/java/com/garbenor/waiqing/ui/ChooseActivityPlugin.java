/*
 * Tracks the chosen items for an activity. It supports single or multiple choice, a "no item"
 * entry that excludes all others, and department selection, where a fully chosen sibling group
 * collapses into its parent. Every add or remove first asks intercepter plugins, then updates the
 * map, then notifies item-change and choose-change plugins. Without a param provider it acts as
 * single choice with no department logic. With department selection on, getParent and getBrothers
 * call the parent provider directly, so that provider has to be set.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChooseActivityPlugin<T> 
		extends ActivityPlugin<BaseActivity>{

	public interface ItemParentProvider<T>{
		public Collection<T> getBrothers(T item);
		public T getParent(T item);
		public boolean isParentEquals(T item1,T item2);
	}
	
	public interface ChooseParamProvider<T>{
		public boolean isNoItem(T item);
		public boolean isMultiChoose();
		public boolean isDepartSelectable();
	}
	
	public interface ChooseItemChangePlugin<T> extends ActivityBasePlugin{
		public void onItemAdd(ChooseActivityPlugin<T> plugin,T t);
		public void onItemsAdd(ChooseActivityPlugin<T> plugin,Collection<T> ts);
		public void onItemRemove(ChooseActivityPlugin<T> plugin,T t);
		public void onItemsRemove(ChooseActivityPlugin<T> plugin,Collection<T> ts);
		public void onClear(ChooseActivityPlugin<T> plugin);
	}
	
	public interface ChooseChangePlugin<T> extends ActivityBasePlugin{
		public void onChooseChanged(ChooseActivityPlugin<T> plugin); 
	}
	
	public interface ChooseIntercepterPlugin<T> extends ActivityBasePlugin{
		public boolean onInterceptAddItem(T t);
		public boolean onInterceptRemoveItem(T t);
		public boolean onInterceptIsChooseItem(T t);
	}
	
	/**
	 * Each item maps to itself, so lookups use its equals and hashCode, and iteration follows the
	 * order items were chosen.
	 */
	private Map<T,T>					mMapChooses = new LinkedHashMap<T, T>();
	private ChooseParamProvider<T>		mChooseParamProvider;
	private ItemParentProvider<T>		mParentProvider;
	
	public ChooseActivityPlugin<T> setItemParentProvider(ItemParentProvider<T> provider){
		mParentProvider = provider;
		return this;
	}
	
	public ChooseActivityPlugin<T> setChooseParamProvider(ChooseParamProvider<T> provider){
		mChooseParamProvider = provider;
		return this;
	}
	
	/**
	 * Example: with only the "no item" chosen, toggling item A clears it and leaves just A.
	 */
	public void toggleChooseItem(T t){
		if(isChooseItem(t)){
			removeChooseItem(t);
		}else{
			if(isNoItem(t)){
				addNoItem(t);
			}else if(hasNoItem()){
				removeAllChoose();
				addChooseItem(t);
			}else{
				addChooseItem(t);
			}
		}
	}
	
	public int getChooseCount(){
		return mMapChooses.size();
	}
	
	public Collection<T> getChooseItems(){
		// Returns the map's live values view, so it reflects later changes.
		return mMapChooses.values();
	}
	
	public boolean isNoItem(T t){
		if(mChooseParamProvider == null){
			return false;
		}else{
			return mChooseParamProvider.isNoItem(t);
		}
	}
	
	public void addNoItem(T t) {
		removeAllChoose();
		addChooseItem(t);
	}
	
	/**
	 * True only when the single chosen entry is the "no item".
	 */
	public boolean hasNoItem(){
		if(mMapChooses.size() == 1){
			for(T temp:mMapChooses.values()){
				if(isNoItem(temp)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Any intercepter answering true wins. With department selection, an item also counts as
	 * chosen when any ancestor is chosen. Example: with D chosen and A under D, A is checked, then
	 * D, giving true.
	 */
	public boolean isChooseItem(T t) {
		t = onConvertItem(t);
		for(ChooseIntercepterPlugin<T> plugin:
				mActivity.getPlugins(ChooseIntercepterPlugin.class)){
			if(plugin.onInterceptIsChooseItem(t)){
				return true;
			}
		}
		if(isDeptSelect()){
			if(mMapChooses.containsKey(t)){
				return true;
			}
			T parent = getParent(t);
			if(parent == null){
				return false;
			}
			return isChooseItem(getParent(t));
		}else{
			return mMapChooses.containsKey(t);
		}
	}
	
	public void addAllChoose(Collection<? extends T> coll){
		for(T t:coll){
			addChooseItem(t);
		}
	}

	/**
	 * The order matters. Intercepters may veto, an item already covered is skipped, and single
	 * choice clears everything before the item is stored and announced. With department selection,
	 * full siblings collapse into the parent, and any chosen descendants of the item are then
	 * dropped.
	 */
	public void addChooseItem(T t) {
		t = onConvertItem(t);
		for(ChooseIntercepterPlugin<T> plugin:
				mActivity.getPlugins(ChooseIntercepterPlugin.class)){
			if(plugin.onInterceptAddItem(t)){
				return;
			}
		}
		if(isChooseItem(t)){
			return;
		}
		if(!isMultiChoose()){
			removeAllChoose();
		}
		putChooseItem(t);
		
		for(ChooseItemChangePlugin<T> plugin:
				mActivity.getPlugins(ChooseItemChangePlugin.class)){
			plugin.onItemAdd(this, t);
		}
		
		if(isDeptSelect()){
			T parent = getParent(t);
			if(parent != null){
				Collection<T> brothers = getBrothers(t);
				// Example: if getBrothers(B) returns A and B with A chosen, adding B adds D and
				// removes A and B, leaving only D.
				if(brothers != null && isAllChoose(brothers)){
					addChooseItem(parent);
					for(T temp:brothers){
						mMapChooses.remove(temp);
					}
					for(ChooseItemChangePlugin<T> plugin:
							mActivity.getPlugins(ChooseItemChangePlugin.class)){
						plugin.onItemsRemove(this,brothers);
					}
				}
			}
			
			// Descendants are collected first and removed afterwards, so the map is not changed
			// while being iterated. Listeners are told even when none were found.
			List<T> listRemoved = new ArrayList<T>();
			for(T chooseItem:mMapChooses.values()){
				if(isChild(t, chooseItem)){
					listRemoved.add(chooseItem);
				}
			}
			for(T item:listRemoved){
				mMapChooses.remove(item);
			}
			for(ChooseItemChangePlugin<T> plugin:
					mActivity.getPlugins(ChooseItemChangePlugin.class)){
				plugin.onItemsRemove(this,listRemoved);
			}
		}
		
		for(ChooseChangePlugin<T> plugin:
				mActivity.getPlugins(ChooseChangePlugin.class)){
			plugin.onChooseChanged(this);
		}
	}
	
	/**
	 * Tells whether item1 is an ancestor of item2. It climbs from item2's parent and stops at
	 * item1's own parent or at the top. Example: for D above A, the climb starts at D, which
	 * matches, so the result is true.
	 */
	public boolean isChild(T item1,T item2){
		T child = getParent(item2);
		while(child != null && !isParentEquals(child, getParent(item1))){
			if(isParentEquals(child, item1)){ //为父亲子孙
				return true;
			}
			child = getParent(child);
		}
		return false;
	}
	
	/**
	 * Null on either side counts as unequal without asking the provider.
	 */
	protected boolean isParentEquals(T item1,T item2){
		if(item1 != null && item2 != null){
			return mParentProvider.isParentEquals(item1, item2);
		}else{
			return false;
		}
	}
	
	/**
	 * A collection that WUtils.isCollectionEmpty reports empty counts as not all chosen.
	 */
	public boolean isAllChoose(Collection<T> coll){
		if(WUtils.isCollectionEmpty(coll)){
			return false;
		}
		
		for(T t:coll){
			if(!isChooseItem(t)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Clears without asking intercepters, then sends onClear and one change notice.
	 */
	public void removeAllChoose(){
		mMapChooses.clear();
		
		for(ChooseItemChangePlugin<T> plugin:
				mActivity.getPlugins(ChooseItemChangePlugin.class)){
			plugin.onClear(this);
		}
		for(ChooseChangePlugin<T> plugin:
				mActivity.getPlugins(ChooseChangePlugin.class)){
			plugin.onChooseChanged(this);
		}
	}

	/**
	 * With department selection, removing an item under a chosen parent first removes that parent,
	 * recursively, and puts the siblings back. Example: with D chosen over A and B, removing A
	 * leaves only B.
	 */
	public void removeChooseItem(T t) {
		t = onConvertItem(t);
		for(ChooseIntercepterPlugin<T> plugin:
				mActivity.getPlugins(ChooseIntercepterPlugin.class)){
			if(plugin.onInterceptRemoveItem(t)){
				return;
			}
		}
		if(isDeptSelect()){
			T parent = getParent(t);
			if(parent != null && isChooseItem(parent)){
				// 移除这个项目，那么这个项目的部门也一定要移除
				removeChooseItem(parent);
				Collection<T> brothers = getBrothers(t);
				if(brothers != null){
					for(T temp:brothers){
						putChooseItem(temp);
					}
					for(ChooseItemChangePlugin<T> plugin:
							mActivity.getPlugins(ChooseItemChangePlugin.class)){
						plugin.onItemsAdd(this, brothers);
					}
				}
			}
		}
		mMapChooses.remove(t);
		
		for(ChooseItemChangePlugin<T> plugin:
				mActivity.getPlugins(ChooseItemChangePlugin.class)){
			plugin.onItemRemove(this, t);
		}
		for(ChooseChangePlugin<T> plugin:
				mActivity.getPlugins(ChooseChangePlugin.class)){
			plugin.onChooseChanged(this);
		}
	}

	public boolean isDeptSelect(){
		if(mChooseParamProvider == null){
			return false;
		}
		return mChooseParamProvider.isDepartSelectable();
	}

	public boolean isMultiChoose(){
		if(mChooseParamProvider == null){
			return false;
		}
		return mChooseParamProvider.isMultiChoose();
	}

	/**
	 * Stores directly, with no intercepters, checks or notices; callers send any notices.
	 */
	protected void putChooseItem(T t) {
		t = onConvertItem(t);
		mMapChooses.put(t, t);
	}
	
	public Collection<T> getBrothers(T t){
		return mParentProvider.getBrothers(t);
	}
	
	public T getParent(T t){
		return mParentProvider.getParent(t);
	}
	
	/**
	 * Hook for subclasses to map an item to its key in the map; the default keeps it unchanged.
	 */
	public T onConvertItem(T t){
		return t;
	}
}
