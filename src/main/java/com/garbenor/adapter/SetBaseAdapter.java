package com.garbenor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.garbenor.common.choose.SelectObserver;
import com.garbenor.common.choose.Selectable;
import com.garbenor.common.choose.SelectableProvider;
import com.garbenor.core.IDProtocol;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;

import java.lang.reflect.Constructor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list of items: holds, replaces, adds and removes them and notifies its
 * observers on every change.
 */
public abstract class SetBaseAdapter<T> extends BaseAdapter{

	public interface ItemObserver{
		void onItemCountChanged(SetBaseAdapter<?> adapter);
	}
	
	public interface OnItemClickIntercepter<T>{
		boolean onInterceptItemClick(T item);
	}
	
	protected List<T> mListObject = new ArrayList<T>();
	
	protected List<ItemObserver> mItemObservers;
	private OnItemClickIntercepter<T> mOnItemClickIntercepter;
	private AnimatableAdapter mAnimatableAdapter;
	private Selectable<T> mSelectable;
	
	@Override
	public int getCount() {
		return mListObject.size();
	}

	/**
	 * Null outside the list.
	 */
	@Override
	public Object getItem(int position) {
		if(position >= 0 && position < mListObject.size()){
			return mListObject.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<T> getAllItem(){
		return mListObject;
	}
	
	public int indexOf(Object item){
		return mListObject.indexOf(item);
	}
	
	public boolean contains(Object item){
		return mListObject.contains(item);
	}
	
	/**
	 * Rows added or removed through this adapter are animated by it.
	 */
	public void setAnimatableAdapter(AnimatableAdapter animatableAdapter){
		mAnimatableAdapter = animatableAdapter;
	}
	
	public void addItem(T item){
		addItem(mListObject.size(), item);
	}
	
	public void addItem(int position,T item){
		mListObject.add(position, item);
		if(mAnimatableAdapter != null){
			mAnimatableAdapter.playAddAnimation(position, this);
		}
		onItemsChanged();
	}
	
	public void addItemWithoutAnim(T item){
		addItemWithoutAnim(mListObject.size(), item);
	}
	
	public void addItemWithoutAnim(int position,T item){
		mListObject.add(position, item);
		onItemsChanged();
	}
	
	public <E extends T> void addAll(Collection<E> collection){
		if(collection != null){
			mListObject.addAll(collection);
		}
		onItemsChanged();
	}
	
	public <E extends T> void addAll(int position,Collection<E> collection){
		if(collection != null){
			mListObject.addAll(position, collection);
		}
		onItemsChanged();
	}
	
	public <E extends T> void replaceAll(Collection<E> collection){
		mListObject.clear();
		if(collection != null){
			mListObject.addAll(collection);
		}
		onItemsChanged();
	}
	
	/**
	 * Replaces the equal item; false when there is none.
	 */
	public boolean updateItem(T item){
		int position = mListObject.indexOf(item);
		if(position >= 0){
			mListObject.set(position, item);
			onItemsChanged();
			return true;
		}
		return false;
	}
	
	/**
	 * Replaces the equal item, or inserts the item at position when there is none.
	 */
	public void updateOrInsertItem(int position,T item){
		int index = mListObject.indexOf(item);
		if(index >= 0){
			mListObject.set(index, item);
			onItemsChanged();
		}else{
			addItem(position, item);
		}
	}
	
	public void removeItem(T item){
		int position = mListObject.indexOf(item);
		if(position >= 0){
			if(mAnimatableAdapter != null){
				mAnimatableAdapter.playRemoveAnimation(position, this);
			}
			mListObject.remove(position);
			onItemsChanged();
		}
	}
	
	public void removeAllItem(Collection<?> collection){
		if(collection != null){
			mListObject.removeAll(collection);
		}
		onItemsChanged();
	}
	
	public void clear(){
		mListObject.clear();
		onItemsChanged();
	}
	
	/**
	 * The row view: convertView, else the layout inflated with a new holder of the class (its
	 * views injected) as its tag.
	 */
	protected <H> View buildConvertView(Class<H> holderClass, View convertView, Context context, int layoutId){
		if(convertView != null){
			return convertView;
		}
		View view = SystemUtils.inflate(context, layoutId);
		try{
			Constructor<H> c = holderClass.getDeclaredConstructor();
			c.setAccessible(true);
			H holder = c.newInstance();
			FinalActivity.initInjectedView(holder, view);
			view.setTag(holder);
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		return view;
	}
	
	/**
	 * Items are matched by {@link IDProtocol#getId()}.
	 */
	public T getItemById(String id){
		for(T item : mListObject){
			if(item instanceof IDProtocol && id != null && id.equals(((IDProtocol)item).getId())){
				return item;
			}
		}
		return null;
	}
	
	public T removeItemById(String id){
		T item = getItemById(id);
		if(item != null){
			removeItem(item);
		}
		return item;
	}
	
	public T removeItemByIdWithOutAnim(String id){
		T item = getItemById(id);
		if(item != null){
			mListObject.remove(item);
			onItemsChanged();
		}
		return item;
	}
	
	public void registerItemObserver(ItemObserver observer){
		if(mItemObservers == null){
			mItemObservers = new ArrayList<ItemObserver>();
		}
		if(!mItemObservers.contains(observer)){
			mItemObservers.add(observer);
		}
	}
	
	public void setOnItemClickIntercepter(OnItemClickIntercepter<T> intercepter){
		mOnItemClickIntercepter = intercepter;
	}
	
	/**
	 * True when the intercepter swallows the click on this item.
	 */
	@SuppressWarnings("unchecked")
	public boolean isItemClickIntercepted(Object item){
		return mOnItemClickIntercepter != null && mOnItemClickIntercepter.onInterceptItemClick((T)item);
	}

	/**
	 * Redraws and tells the item observers.
	 */
	private void onItemsChanged(){
		notifyDataSetChanged();
		notifyItemObservers();
	}
	
	protected void notifyItemObservers() {
		if(mItemObservers != null){
			for(ItemObserver observer : new ArrayList<ItemObserver>(mItemObservers)){
				observer.onItemCountChanged(this);
			}
		}
	}
	
	/**
	 * The selection of this adapter; by default its own, which redraws the rows on each change.
	 */
	public Selectable<T> getSelectable(){
		if(mSelectable == null){
			SelectableProvider<T> provider = new SelectableProvider<T>();
			provider.addSelectObserver(new SelectObserver<T>() {
				@Override
				public void onSelectChanged(Selectable<T> selectable) {
					notifyDataSetChanged();
				}
			});
			mSelectable = provider;
		}
		return mSelectable;
	}
	
	public void setSelectable(Selectable<T> selectable){
		mSelectable = selectable;
	}
	
	public void setMultiSelectMode(){
		getSelectable().setMultiSelect(true);
	}
	
	public boolean isSelected(T item){
		return getSelectable().isSelected(item);
	}
	
	public T getSelectItem(){
		return getSelectable().getSelectItem();
	}
	
	public Collection<T> getAllSelectItem(){
		return getSelectable().getAllSelectItem();
	}
	
	public void setSelectItem(T item){
		getSelectable().setSelectItem(item);
	}
	
	public void addSelectItem(T item){
		getSelectable().addSelectItem(item);
	}
	
	public void addAllSelectItem(Collection<? extends T> items){
		getSelectable().addAllSelectItem(items);
	}
	
	public void removeSelectItem(T item){
		getSelectable().removeSelectItem(item);
	}
	
	/**
	 * The new selected state of the item.
	 */
	public boolean toggleSelectItem(T item){
		return getSelectable().toggleSelectItem(item);
	}
	
	public void clearSelectItem(){
		getSelectable().clearSelectItem();
	}
}
