/*
 * Builds the same shared-scroll row layout as TableAdapter, but the wrapped adapter is itself a
 * BaseAdapter that also supplies, through TableInterface, the left cell, its width, the row
 * heights and the header's right part. Each list row is a horizontal LinearLayout with a fixed
 * left view and a HorizontalScrollView holding the adapter's own row view. List position 0 is a
 * sticky header whose right side comes from getRightTopView. All scroll views are tracked and
 * share one offset, so a drag in any row moves every row, and a left shadow in each row fades in
 * with that offset.
 */
package com.garbenor.waiqing.ui.a.table;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * T must be a BaseAdapter, for the row count, items and observers, and also a TableInterface, for
 * the left column and the header.
 */
public class TableAdapterWrapper<T extends BaseAdapter & TableAdapterWrapper.TableInterface> extends BaseAdapter implements StickyHeader{
	
	private T mWrapAdapter;
	private int mShadowSize;
	/**
	 * Horizontal offset shared by every row; it is read on layout and by calculateAlpha.
	 */
	private int mScrollX;
	private List<HorizontalScrollView> mScrollViews = new ArrayList<HorizontalScrollView>();
	private List<View> mShadowViews = new ArrayList<View>();
	/**
	 * The row that received the latest ACTION_DOWN, which alone drives scrolling for that gesture.
	 */
	private HorizontalScrollView mCurrentTouchScrollView;
	
	public TableAdapterWrapper(T adapter){
		mWrapAdapter = adapter;
		
		mShadowSize = XApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.shadow_size);
	}
	
	@Override
	public int getCount() {
		// The header adds one item only when there is data: 3 rows give 4 items, and 0 rows give
		// 0.
		int c = mWrapAdapter.getCount();
		if(c > 0){
			c += 1;
		}else{
			c = 0;
		}
		return c;
	}

	@Override
	public Object getItem(int position) {
		// Shifted by one because list position 0 is the header.
		return mWrapAdapter.getItem(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// Also registering on the wrapped adapter makes its notifyDataSetChanged reach the list.
		mWrapAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		mWrapAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// list position 0 is the header row, which becomes -1 here
		position--;
		if(convertView == null){
			LinearLayout layout = new LinearLayout(parent.getContext());
			convertView = layout;
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// Lets the wrapped adapter set up the row container before any child is added.
			mWrapAdapter.onInitTableRowView(layout);
			HorizontalScrollView scrollView = new TableHorizontalScrollView(parent.getContext());
			ViewCompat.setOverScrollMode(scrollView, ViewCompat.OVER_SCROLL_NEVER);
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.setHorizontalFadingEdgeEnabled(false);
			scrollView.setFadingEdgeLength(0);
			holder = new ViewHolder();
			holder.mScrollView = scrollView;
			FrameLayout framelayout = new FrameLayout(parent.getContext());
			// The frame and the scroll view fill the row's height, so the scroll content area
			// stretches to match the left cell's height.
			layout.addView(framelayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			framelayout.addView(scrollView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			
			ImageView img = new ImageView(parent.getContext());
			// Fresh rows get the shadow alpha for the current shared offset.
			ViewHelper.setAlpha(img, calculateAlpha());
			img.setImageResource(R.drawable.shadow_left);
			framelayout.addView(img, new FrameLayout.LayoutParams(mShadowSize, FrameLayout.LayoutParams.MATCH_PARENT));
			mShadowViews.add(img);
			
			convertView.setTag(holder);
			mScrollViews.add(scrollView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		View oldView = null;
		LinearLayout layout = (LinearLayout)convertView;
		// A bound row holds its left view at index 0; a fresh row contains only the frame.
		if(layout.getChildCount() > 1){
			oldView = layout.getChildAt(0);
		}
		View leftView = mWrapAdapter.getLeftView(position, oldView, layout);
		int leftWidth = mWrapAdapter.getLeftWidth();
		// The first bind inserts the left view before the frame, with the adapter's fixed width
		// and this row's height; a rebind only updates the height.
		if(layout.getChildCount() == 1){
			int rowHeight = mWrapAdapter.getHeight(position);
			layout.addView(leftView, 0, new LinearLayout.LayoutParams(leftWidth, rowHeight));
		}else{
			WUtils.setViewLayoutParamsHeight(leftView, mWrapAdapter.getHeight(position));
		}
		
		HorizontalScrollView scrollView = holder.mScrollView;
		// On a rebind the existing scroll child is passed back as the old view and the return
		// value is not reattached, so the adapter must update that view in place. Position -1 uses
		// the header's right view.
		if(scrollView.getChildCount() > 0){
			if(position == -1){
				mWrapAdapter.getRightTopView(scrollView.getChildAt(0), scrollView);
			}else{
				mWrapAdapter.getView(position, scrollView.getChildAt(0), scrollView);
			}
		}else{
			// The first bind creates the right side, header or data row, and adds it as the scroll
			// view's only child.
			scrollView.addView(position == -1 ? 
				mWrapAdapter.getRightTopView(null, scrollView) : mWrapAdapter.getView(position, null, scrollView));
		}
		
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position){
		// The header has a separate view type, so header and data rows don't recycle each other.
		if(position == 0){
			return 0;
		}
		return 1;
	}
	
	@Override
	public int getViewTypeCount(){
		return 2;
	}

	@Override
	public boolean isItemViewTypeSticky(int viewType) {
		return viewType == 0;
	}

	@Override
	public View getStickyHeaderView(View convertView, int index, int viewType, ViewGroup parent) {
		// The sticky type 0 doubles as list position 0, which getView turns into the header at -1.
		return getView(viewType, convertView, parent);
	}
	
	private float calculateAlpha(){
		// Opacity is the offset divided by the shadow width, capped at 1: a 10px shadow at offset
		// 5 gives 0.5.
		return Math.min((float)mScrollX / mShadowSize, 1);
	}
	
	private class TableHorizontalScrollView extends HorizontalScrollView implements Runnable{

		private int mLastMotionX;
		private boolean mIsBeginDraged;
		private int mTouchSlot;
		
		public TableHorizontalScrollView(Context context) {
			super(context);
			
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			mTouchSlot = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			// Realigns a row that is out of step with the shared offset, deferred through run()
			// until after layout.
			if(getScrollX() != mScrollX){
				post(this);
			}
		}

		@Override
		public void run() {
			scrollTo(mScrollX, 0);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// When the touched row scrolls, it updates the shared offset and every shadow.
			// Followers scrolled to the same offset see no change here and don't re-broadcast.
			if(mScrollX != l){
				mScrollX = l;
				
				float alpha = calculateAlpha();
				for(View v : mShadowViews){
					ViewHelper.setAlpha(v, alpha);
				}
				// Only the touched row pushes its offset to the others.
				if(this == mCurrentTouchScrollView){
					for(HorizontalScrollView sv : mScrollViews){
						sv.scrollTo(mScrollX, 0);
					}
				}
			}
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// ACTION_DOWN makes this row the gesture owner; other rows refuse the rest of that
			// gesture.
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				mCurrentTouchScrollView = this;
				mLastMotionX = (int) ev.getX();
				mIsBeginDraged = false;
			}else{
				if(mCurrentTouchScrollView != this){
					return false;
				}
			}
			return super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				mCurrentTouchScrollView = this;
				mLastMotionX = (int) ev.getX();
				mIsBeginDraged = false;
			}else{
				if(mCurrentTouchScrollView != this){
					return false;
				}
				if(ev.getAction() == MotionEvent.ACTION_MOVE){
					if(!mIsBeginDraged){
						int curMotionX = (int) ev.getX();
						int delta = Math.abs(curMotionX - mLastMotionX);
						// Once horizontal travel exceeds the paging slop, for example 20px against
						// 16px, the parent list is asked not to intercept, so it cannot turn the
						// gesture into a vertical scroll.
						if(delta > mTouchSlot){
							mIsBeginDraged = true;
							final ViewParent parent = getParent();
			                if (parent != null) {
			                    parent.requestDisallowInterceptTouchEvent(true);
			                }
						}
					}
				}
			}
			return super.onTouchEvent(ev);
		}
		
	}
	
	private static class ViewHolder{
		HorizontalScrollView mScrollView;
	}
	
	/**
	 * Extra callbacks the wrapped adapter provides; position -1 in getLeftView and getHeight means
	 * the header row.
	 */
	public static interface TableInterface{
		public void onInitTableRowView(LinearLayout layout);
		public View getLeftView(int position, View oldView, ViewGroup parent);
		public int getLeftWidth();
		public int getHeight(int position);
		public View getRightTopView(View oldView, ViewGroup parent);
	}
}
