/*
 * Wraps a list adapter so every row sits inside a SwipeLayout whose hidden part is inflated from
 * mSwipLayoutId, with the wrapped adapter still drawing the row content. getView builds the row
 * once through a SwipeSlipTypeProvider, then on each bind attaches it to the shared
 * SwipeItemMangerImpl, applies the per-item swipe switch and updater, and lets the provider rebind
 * the wrapped adapter's view. Two providers differ in where the wrapped view goes: inside the
 * SwipeLayout, or in a FrameLayout beneath it. Open and close state lives only in mItemManager,
 * and the interface methods here forward to it.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;
import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class SwipAdapterWrapper extends AdapterWrapper implements SwipeItemMangerInterface,SwipeAdapterInterface{

	/**
	 * Asked on every bind with the item and its position; the answer switches swiping on or off
	 * for that row only.
	 */
	public static interface SwipeEnableCallback{
		public boolean isSwipeEnable(Object obj,int position);
	}
	
	/**
	 * onInitSwipeLayout runs once per newly built row, and onUpdateSwipeLayout runs on every bind
	 * with the row's current item.
	 */
	public static interface SwipeLayoutUpdater{
		public void onInitSwipeLayout(SwipAdapterWrapper adapter,View swipeLayout);
		public void onUpdateSwipeLayout(SwipAdapterWrapper adapter,View swipeLayout,Object obj);
	}
	
	/**
	 * onCreateConvertView receives the freshly inflated swipe view and returns the full row, which
	 * must contain a view with id R.id.sl; onUpdateConvertView then fills in the wrapped adapter's
	 * content on every bind.
	 */
	public static interface SwipeSlipTypeProvider{
		public View onCreateConvertView(AdapterWrapper adapter,int position,View convertView,ViewGroup parent);
		public void onUpdateConvertView(AdapterWrapper adapter,int position,View convertView,SwipeLayout swipeLayout,ViewGroup parent);
	}
	
	public static class LeftSlipTypeProvider implements SwipeSlipTypeProvider{

		/**
		 * When false, the wrapped adapter's own row must already hold a SwipeLayout with id
		 * R.id.sl for the inflated view to go into.
		 */
		private boolean mCreateSwipeLayout = true;
		
		public LeftSlipTypeProvider setCreateSwipeLayout(boolean create){
			mCreateSwipeLayout = create;
			return this;
		}
		
		@Override
		public View onCreateConvertView(AdapterWrapper adapter, int position,
				View convertView, ViewGroup parent) {
			if(mCreateSwipeLayout){
				// The inflated view becomes child 0, and onUpdateConvertView later adds the
				// wrapped row as child 1.
				SwipeLayout sl = new SwipeLayout(convertView.getContext());
				sl.setId(R.id.sl);
				sl.addView(convertView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
				return sl;
			}else{
				View v = adapter.getWrappedAdapter().getView(position, null, parent);
				SwipeLayout sl = (SwipeLayout) v.findViewById(R.id.sl);
				// A SwipeLayout with two or more children has its index-0 view replaced by the
				// inflated one, so the wrapped row's content is kept.
				if(sl.getChildCount()>1){
					sl.removeViewAt(0);
				}
				sl.addView(convertView,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
				return v;
			}
		}

		@Override
		public void onUpdateConvertView(AdapterWrapper adapter, int position,
				View convertView, SwipeLayout swipeLayout, ViewGroup parent) {
			// This is true only when the SwipeLayout built in the create branch is the row.
			// Otherwise the whole row came from the wrapped adapter and is rebound in place.
			if(mCreateSwipeLayout && convertView == swipeLayout){
				// Index 1 holds the wrapped row; it is missing on the first bind, so that view is
				// created and added rather than rebound.
				View child = swipeLayout.getChildAt(1);
				if(child == null){
					swipeLayout.addView(adapter.getWrappedAdapter().getView(position, child, swipeLayout));
				}else{
					adapter.getWrappedAdapter().getView(position, child, swipeLayout);
				}
			}else{
				adapter.getWrappedAdapter().getView(position, convertView, parent);
			}
		}
		
	}
	
	public static class SlipOutMenuTypeProvider implements SwipeSlipTypeProvider{

		@Override
		public View onCreateConvertView(AdapterWrapper adapter, int position,
				View convertView, ViewGroup parent) {
			// Builds a FrameLayout holding only the SwipeLayout; onUpdateConvertView later inserts
			// the wrapped row at index 0, so that row is drawn beneath the SwipeLayout.
			Context context = convertView.getContext();
			
			FrameLayout fl = new FrameLayout(context);
			
			SwipeLayout sl = new SwipeLayout(context);
			sl.setId(R.id.sl);
			fl.addView(sl,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			sl.addView(convertView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			
			FrameLayout flChildren = new FrameLayout(context);
			sl.addView(flChildren);
			return fl;
		}

		@Override
		public void onUpdateConvertView(AdapterWrapper adapter, int position,
				View convertView, SwipeLayout swipeLayout, ViewGroup parent) {
			ViewGroup vg = (ViewGroup) convertView;
			// A child count above one means the wrapped row was already inserted at index 0 and
			// only needs rebinding.
			if(vg.getChildCount() > 1){
				adapter.getWrappedAdapter().getView(position, vg.getChildAt(0), vg);
			}else{
				vg.addView(adapter.getWrappedAdapter().getView(position, null, vg),0);
			}
		}
		
	}
	
	/**
	 * One manager is shared by every row this adapter binds, so all rows keep a single record of
	 * which items are open.
	 */
	private SwipeItemMangerImpl mItemManager = new SwipeItemMangerImpl(this);
	
	private SwipeEnableCallback mSwipeEnableCallback;
	private SwipeLayoutUpdater mSwipeLayoutUpdater;
	private SwipeSlipTypeProvider mSwipeSlipTypeProvider;
	/**
	 * Each new row inflates this layout, so it must be set before the list first asks for a view.
	 */
	private int mSwipLayoutId;

	public SwipAdapterWrapper(ListAdapter adapter) {
		super(adapter);
	}

	
	
	public SwipAdapterWrapper setSwipeEnableCallback(SwipeEnableCallback swipeEnableCallback) {
		mSwipeEnableCallback = swipeEnableCallback;
		return this;
	}



	public SwipAdapterWrapper setSwipeLayoutUpdater(SwipeLayoutUpdater swipeLayoutUpdater) {
		mSwipeLayoutUpdater = swipeLayoutUpdater;
		return this;
	}



	public SwipAdapterWrapper setSwipSlipTypeProvider(
			SwipeSlipTypeProvider swipeSlipTypeProvider) {
		mSwipeSlipTypeProvider = swipeSlipTypeProvider;
		return this;
	}

	public SwipAdapterWrapper setSwipLayoutId(int layoutId){
		mSwipLayoutId = layoutId;
		return this;
	}

	public SwipeItemMangerImpl getItemManager() {
		return mItemManager;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			if(mSwipeSlipTypeProvider == null){
				// With no provider set, rows fall back to LeftSlipTypeProvider, and that instance
				// is kept for later binds.
				mSwipeSlipTypeProvider = new LeftSlipTypeProvider();
			}
			View view = SystemUtils.inflate(parent.getContext(), mSwipLayoutId);
			convertView = mSwipeSlipTypeProvider.onCreateConvertView(this, position, view, parent);
			if(mSwipeLayoutUpdater != null){
				mSwipeLayoutUpdater.onInitSwipeLayout(this, convertView);
			}
		}
		// The row is bound to its position before the swipe flag and updater run, so recycled rows
		// follow the open state of their new item.
		mItemManager.bind(convertView, position);
		SwipeLayout sl = (SwipeLayout) convertView.findViewById(R.id.sl);
		Object obj = this.getItem(position);
		if(mSwipeEnableCallback != null){
			// With no callback, the row keeps whatever swipe-enabled state it had before.
			sl.setSwipeEnabled(mSwipeEnableCallback.isSwipeEnable(obj,position));
		}
		if(mSwipeLayoutUpdater != null){
			mSwipeLayoutUpdater.onUpdateSwipeLayout(this,convertView,obj);
		}
		mSwipeSlipTypeProvider.onUpdateConvertView(this,position,convertView,sl,parent);
        return convertView;
	}
	
	public void notifyDatasetChanged(){
		super.notifyDataSetChanged();
	}



	/**
	 * This and the other interface methods below only forward to mItemManager.
	 */
	@Override
	public void closeAllItems() {
		mItemManager.closeAllItems();
	}

	@Override
	public Attributes.Mode getMode() {
		return mItemManager.getMode();
	}

	@Override
	public void setMode(Attributes.Mode mode) {
		mItemManager.setMode(mode);
	}

	@Override
	public void openItem(int position) {
		mItemManager.openItem(position);
	}

	@Override
	public void closeItem(int position) {
		mItemManager.closeItem(position);
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		mItemManager.closeAllExcept(layout);
	}

	@Override
	public List<Integer> getOpenItems() {
		return mItemManager.getOpenItems();
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		return mItemManager.getOpenLayouts();
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		mItemManager.removeShownLayouts(layout);
	}

	@Override
	public boolean isOpen(int position) {
		return mItemManager.isOpen(position);
	}



	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every position reports R.id.sl, the id the providers give or look up on the SwipeLayout.
		return R.id.sl;
	}
	
	/**
	 * Forwards clicks on the row's tvDelete view after closing all open items; the clicked view's
	 * tag holds that row's current item.
	 */
	public static class DeleteSwipeLayoutCallback implements SwipAdapterWrapper.SwipeLayoutUpdater,View.OnClickListener{

		View.OnClickListener mOnClickListener;
		
		SwipAdapterWrapper mSwipAdapter;
		
		public DeleteSwipeLayoutCallback(View.OnClickListener l){
			mOnClickListener = l;
		}
		
		@Override
		public void onInitSwipeLayout(SwipAdapterWrapper adapter,
				View swipeLayout) {
			swipeLayout.findViewById(R.id.tvDelete).setOnClickListener(this);
			// Keeps the adapter from the most recent row set-up, and onClick uses it to close
			// items.
			mSwipAdapter = adapter;
		}

		@Override
		public void onUpdateSwipeLayout(SwipAdapterWrapper adapter,
				View swipeLayout, Object obj) {
			// The tag is reset on each bind, so a click always reads the item the recycled row now
			// shows.
			swipeLayout.findViewById(R.id.tvDelete).setTag(obj);
		}

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.tvDelete){
				mSwipAdapter.closeAllItems();
				if(mOnClickListener != null){
					mOnClickListener.onClick(v);
				}
			}
		}
		
	}
}
