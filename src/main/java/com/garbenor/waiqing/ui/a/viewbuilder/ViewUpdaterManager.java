/*
 * Builds and refreshes adapter row views from an ordered list of ViewUpdaters. On the first call
 * for a row, each updater creates one child, which is added to a parent group: a vertical
 * LinearLayout by default, or one from a ViewParentProvider. Later calls reuse the view and hand
 * each updater the child at its own index. Before calling the updaters, the manager stores the
 * position, adapter, item and parent so they can read them through the getters.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garbenor.waiqing.function.FunctionManager;

import java.util.List;

public class ViewUpdaterManager {

	public static interface ViewParentProvider{
		public ViewGroup onCreateViewGroup(ViewGroup parent);
		public ViewGroup.LayoutParams onCreateLayoutParams(ViewUpdaterManager updaterManager,ViewUpdater updater);
	}
	
	private List<ViewUpdater> mViewUpdaters;
	private int mPosition;
	private BaseAdapter mAdapter;
	private ViewGroup mViewParent;
	private ViewParentProvider mViewParentProvider;
	private Object mItem;
	private Object mExtra;

	public ViewUpdaterManager(List<ViewUpdater> updaters){
		mViewUpdaters = updaters;
	}	
	
	public ViewUpdaterManager setViewParentProvider(ViewParentProvider provider){
		mViewParentProvider = provider;
		return this;
	}
	
	/**
	 * Appends the updaters from every plugin registered for funId to the given list, skipping
	 * plugins that return null.
	 */
	public static void callViewUpdaterPlugin(List<ViewUpdater> viewUpdaters,String funId){
		for(ViewUpdaterPlugin plugin : FunctionManager.getFunIdPlugins(funId, ViewUpdaterPlugin.class)){
			List<ViewUpdater> updaters = plugin.onCreateViewUpdaters(funId);
			if(updaters != null){
				viewUpdaters.addAll(updaters);
			}
		}
	}
	
	public void setObject(Object obj){
		mExtra = obj;
	}
	
	public Object getObject(){
		return mExtra;
	}

	public View getView(BaseAdapter adapter,int position,View convertView,ViewGroup parent){
		Object item = adapter.getItem(position);
		View view = convertView;
		if(view == null){
			view = createView(adapter, position, item, parent);
		}
		// Runs on both fresh and recycled views, so each updater must fully reset its child.
		updateView(adapter, position, item, (ViewGroup)view);
		return view;
	}
	
	View createView(BaseAdapter adapter,int position,Object item,ViewGroup parent){
		mPosition = position;
		mAdapter = adapter;
		mItem = item;
		ViewGroup viewgroup;
		if(mViewParentProvider == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			viewgroup = ll;
		}else{
			viewgroup = mViewParentProvider.onCreateViewGroup(parent);
		}
		mViewParent = viewgroup;
		LayoutParams lp;
		View view;
		// updateView pairs the i-th updater with the i-th child, so each updater should leave
		// exactly one child in the parent.
		for(ViewUpdater updater : mViewUpdaters){
			lp = mViewParentProvider == null ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT) : mViewParentProvider.onCreateLayoutParams(this, updater);
			view = updater.onCreateView(this);
			// A view that is already attached, as one from inflate is, is not added a second time.
			if(view != null && view.getParent() == null){
				viewgroup.addView(view, lp);
			}
		}
		return viewgroup;
	}
	
	void updateView(BaseAdapter adapter,int position,Object item,ViewGroup viewgroup){
		mPosition = position;
		mAdapter = adapter;
		mItem = item;
		mViewParent = viewgroup;
		int index = 0;
		for(ViewUpdater updater : mViewUpdaters){
			updater.onUpdateView(this, viewgroup.getChildAt(index));
			++index;
		}
	}
	
	public int getPosition(){
		return mPosition;
	}
	
	public Object getItem(){
		return mItem;
	}
	
	public BaseAdapter getAdapter(){
		return mAdapter;
	}
	
	public ViewGroup getViewParent(){
		return mViewParent;
	}
	
	/**
	 * Valid only after createView or updateView has set the parent.
	 */
	public Context getContext(){
		return mViewParent.getContext();
	}
	
	public View inflate(int layout){
		int childcount = mViewParent.getChildCount();
		LayoutInflater.from(mViewParent.getContext()).inflate(layout, mViewParent);
		// Inflating attaches to the parent, so a layout that adds anything other than exactly one
		// child, such as a merge root with several views, is rejected.
		if(mViewParent.getChildCount() - childcount != 1){
			throw new IllegalArgumentException("暂不支持merge多个View");
		}
		return mViewParent.getChildAt(mViewParent.getChildCount() - 1);
	}
}
