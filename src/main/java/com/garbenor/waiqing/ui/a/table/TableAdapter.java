/*
 * Lists a table's rows in a vertical list: one list row per table row, plus a sticky header row at
 * the top. Each row holds a fixed left cell from the wrapped table adapter and a horizontally
 * scrollable strip of the remaining cells, built by a content provider. Every row's scroll view is
 * kept in a shared list, and all rows share one horizontal offset, so dragging any row scrolls
 * every row to the same position. A left-edge shadow in each row fades in as that shared offset
 * grows, and observers registered here are also registered on the wrapped adapter.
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

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class TableAdapter extends BaseAdapter implements StickyHeader{

	private BaseTableAdapter mTableAdapter;
	private TableContentProvider mTableContentProvider;
	/**
	 * Width of the shadow strip in pixels; also the scroll distance over which the shadow goes
	 * from transparent to opaque.
	 */
	private int mShadowSize;
	/**
	 * Horizontal offset shared by every row; it is written by whichever scroll view last changed
	 * position and read when rows lay out.
	 */
	private int mScrollX;
	/**
	 * Every scroll view created by getView, used to push the shared offset to all rows during a
	 * drag.
	 */
	private List<HorizontalScrollView> mScrollViews = new ArrayList<HorizontalScrollView>();
	private List<View> mShadowViews = new ArrayList<View>();
	/**
	 * The scroll view that received the latest ACTION_DOWN; only it propagates its scrolling and
	 * handles the rest of the gesture.
	 */
	private HorizontalScrollView mCurrentTouchScrollView;
	
	public TableAdapter(BaseTableAdapter adapter){
		mTableAdapter = adapter;
		
		mShadowSize = XApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.shadow_size);
	}
	
	@Override
	public int getCount() {
		// Adds one slot for the header row: 5 table rows give 6 list items, while 0 or a negative
		// count gives 0, so an empty table shows no header either.
		int c = mTableAdapter.getRowCount();
		if(c > 0){
			c += 1;
		}else{
			c = 0;
		}
		return c;
	}

	@Override
	public Object getItem(int position) {
		// List position 0 maps to table row -1, the header, matching the shift applied in getView.
		return mTableAdapter.getItem(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Registering on the wrapped adapter as well lets its change notifications reach the list
		// directly.
		super.registerDataSetObserver(observer);
		mTableAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		mTableAdapter.unregisterDataSetObserver(observer);
	}
	
	public BaseTableAdapter getWrapTableAdapter(){
		return mTableAdapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View oldView = null;
		// list position 0 is the header row, which is row -1 of the table
		position--;
		// A new row is a horizontal LinearLayout holding a FrameLayout that stacks the scroll view
		// under the shadow image; the left cell is inserted in front of the frame further down.
		if(convertView == null){
			// Created with the default provider on first use.
			if(mTableContentProvider == null){
				mTableContentProvider = new SimpleTableContentProvider();
			}
			
			LinearLayout layout = new LinearLayout(parent.getContext());
			convertView = layout;
			layout.setOrientation(LinearLayout.HORIZONTAL);
			HorizontalScrollView scrollView = new TableHorizontalScrollView(parent.getContext());
			ViewCompat.setOverScrollMode(scrollView, ViewCompat.OVER_SCROLL_NEVER);
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.setHorizontalFadingEdgeEnabled(false);
			scrollView.setFadingEdgeLength(0);
			View contentView = mTableContentProvider.createHorizontalScrollContentView(
					this, position, parent);
			scrollView.addView(contentView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.mHorizontalContentView = contentView;
			
			FrameLayout framelayout = new FrameLayout(parent.getContext());
			layout.addView(framelayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			framelayout.addView(scrollView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			ImageView img = new ImageView(parent.getContext());
			// New rows start with the shadow alpha that matches the current shared offset.
			ViewHelper.setAlpha(img, calculateAlpha());
			img.setImageResource(R.drawable.shadow_left);
			framelayout.addView(img, new FrameLayout.LayoutParams(mShadowSize, FrameLayout.LayoutParams.MATCH_PARENT));
			mShadowViews.add(img);
			
			convertView.setTag(holder);
			mScrollViews.add(scrollView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final LinearLayout layout = (LinearLayout)convertView;
		// A row with two children already holds its left cell at index 0, which is passed back for
		// reuse; a fresh row contains only the frame.
		if(layout.getChildCount() > 1){
			oldView = layout.getChildAt(0);
		}
		View leftView = mTableAdapter.getView(position, -1, oldView, layout);
		final int leftWidth = mTableAdapter.getWidth(-1);
		// The first bind inserts the left cell at index 0 with the width of table column -1 and
		// this row's height; later binds only update the height, since a recycled row may now show
		// a row of different height.
		if(layout.getChildCount() == 1){
			layout.addView(leftView, 0, new LinearLayout.LayoutParams(leftWidth, mTableAdapter.getHeight(position)));
		}else{
			WUtils.setViewLayoutParamsHeight(leftView, mTableAdapter.getHeight(position));
		}
		// The provider refreshes the scrollable strip for this table row, with -1 for the header.
		mTableContentProvider.updateHorizontalScrollContentView(
				this, convertView,
				holder.mHorizontalContentView, position);
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position){
		// The header gets its own view type, so it is never recycled into a data row or the
		// reverse.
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

	/**
	 * The view type is passed as the position; for the sticky type 0 that is list position 0, the
	 * header.
	 */
	@Override
	public View getStickyHeaderView(View convertView, int index, int viewType, ViewGroup parent) {
		return getView(viewType, convertView, parent);
	}
	
	/**
	 * Shadow opacity grows linearly with the offset and is capped at 1. For example, with an 8px
	 * shadow an offset of 4 gives 0.5 and 8 or more gives 1; at offset 0 the shadow is invisible.
	 */
	private float calculateAlpha(){
		return Math.min((float)mScrollX / mShadowSize, 1);
	}
	
	private class TableHorizontalScrollView extends HorizontalScrollView implements Runnable{

		private int mLastMotionX;
		private boolean mIsBeginDraged;
		/**
		 * Scaled paging touch slop: the horizontal distance a finger must travel before the
		 * gesture counts as a drag.
		 */
		private int mTouchSlot;
		
		public TableHorizontalScrollView(Context context) {
			super(context);
			
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			mTouchSlot = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			// A row whose offset differs from the shared one, such as a recycled or new row,
			// schedules a scrollTo through run() after the current layout pass.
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
			// Only a real change updates the shared state, which also stops followers from
			// re-broadcasting: a row scrolled to mScrollX sees l equal to it and does nothing.
			if(mScrollX != l){
				mScrollX = l;
				
				float alpha = calculateAlpha();
				for(View v : mShadowViews){
					ViewHelper.setAlpha(v, alpha);
				}
				// Only the row being touched pushes its offset to all rows; the others just
				// follow.
				if(this == mCurrentTouchScrollView){
					for(HorizontalScrollView sv : mScrollViews){
						sv.scrollTo(mScrollX, 0);
					}
				}
			}
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// ACTION_DOWN claims the gesture for this row; later events reaching a different row
			// are refused, so two rows never scroll independently.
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
						// For example, with a slop of 16px, a down at x=100 and a move to x=120
						// give a delta of 20, so dragging starts. The list parent is then told not
						// to intercept, which keeps vertical scrolling from taking over the
						// gesture.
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
	
	/**
	 * Builds and rebinds the scrollable part of each row. Create is called once per new row, and
	 * update on every bind with the table row index (-1 for the header).
	 */
	public static interface TableContentProvider{
		public View createHorizontalScrollContentView(
				TableAdapter adapter,
				int position,ViewGroup parent);
		public void updateHorizontalScrollContentView(
				TableAdapter adapter,
				View parent,
				View horizontalContentView,int position);
	}
	
	/**
	 * Kept as the row's tag, so rebinding finds the scroll content without searching the view
	 * tree.
	 */
	private static class ViewHolder{
		View mHorizontalContentView;
	}
}
