package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;

import java.util.HashSet;

/**
 * An adapter whose single items can be hidden: a hidden item has height 0 and keeps its position; each item view may be wrapped by a {@link ViewWrapperProvider}
 */
public class HideableAdapterWrapperEx extends AdapterWrapper{
	
	/**
	 * Wraps each item view; it calls adapter.getView to make the item view
	 */
	public interface ViewWrapperProvider{
		public ViewGroup getView(View convertView,ListAdapter adapter,int position,ViewGroup parent);
	}
	
	private HashSet<Object> mHideItems = new HashSet<Object>();
	private ViewWrapperProvider mViewWrapperProvider;

	public HideableAdapterWrapperEx(ListAdapter adapter) {
		super(adapter);
	}
	
	public void setViewWrapperProvider(ViewWrapperProvider provider){
		mViewWrapperProvider = provider;
	}
	
	public boolean isHide(Object item){
		return mHideItems.contains(item);
	}
	
	public void showItem(Object item){
		if(mHideItems.remove(item)){
			notifyWrappedChanged();
		}
	}
	
	public void showItem(Object item,int position){
		showItem(item);
	}
	
	public void hideItem(Object item){
		if(mHideItems.add(item)){
			notifyWrappedChanged();
		}
	}
	
	public void hideItem(Object item,int position){
		hideItem(item);
	}
	
	public void animShowItem(Object item){
		showItem(item);
	}
	
	public void animShowItem(Object item,int duration){
		showItem(item);
	}
	
	public void animHideItem(Object item){
		hideItem(item);
	}
	
	public void animHideItem(Object item,int duration){
		hideItem(item);
	}
	
	/**
	 * Tells the innermost adapter to refresh
	 */
	private void notifyWrappedChanged(){
		ListAdapter adapter = mWrappedAdapter;
		while(adapter instanceof AdapterWrapper){
			adapter = ((AdapterWrapper)adapter).getWrappedAdapter();
		}
		if(adapter instanceof BaseAdapter){
			((BaseAdapter)adapter).notifyDataSetChanged();
		}else{
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout container;
		View oldChild = null;
		if(convertView instanceof HideContainer){
			container = (FrameLayout) convertView;
			oldChild = container.getChildCount() > 0 ? container.getChildAt(0) : null;
		}else{
			container = new HideContainer(parent.getContext());
		}
		View child;
		if(mViewWrapperProvider == null){
			child = mWrappedAdapter.getView(position, oldChild, container);
		}else{
			child = mViewWrapperProvider.getView(oldChild, mWrappedAdapter, position, container);
		}
		if(child != oldChild){
			container.removeAllViews();
			container.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		child.setVisibility(isHide(getItem(position)) ? View.GONE : View.VISIBLE);
		return container;
	}
	
	private static class HideContainer extends FrameLayout{
		public HideContainer(android.content.Context context) {
			super(context);
		}
	}
}
