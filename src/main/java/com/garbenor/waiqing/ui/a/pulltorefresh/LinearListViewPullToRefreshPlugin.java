/*
 * Lets the pull-to-refresh machinery drive a LinearListView laid out inside a ScrollViewEx.
 * Selection and scroll-to-top become scroll-view scrolls, item clicks are forwarded through an
 * AdapterView proxy, and pull refreshing itself does nothing. When the adapter wrapped by
 * mEndlessAdapter implements StickyHeader, each scroll finds the visible children and keeps a
 * header for the nearest sticky position at or above the viewport top in an overlay FrameLayout.
 * That header is shifted up as the next sticky child arrives, and header views are taken from and
 * returned to a ViewTypeRecycler keyed by view type.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.linearlistview.LinearListView;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.StickyUtils;
import com.garbenor.common.pulltorefresh.ViewTypeRecycler;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.view.ScrollViewEx;
import com.garbenor.waiqing_core.R;

@SuppressLint("NewApi") 
public class LinearListViewPullToRefreshPlugin
extends PullToRefreshPlugin<BaseActivity> implements
LinearListView.OnItemClickListener,ScrollViewEx.OnScrollListener,
LinearListView.OnItemLongClickListener{

	private ScrollViewEx mScrollView;
	private LinearListView mListView;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	
	private AdapterViewProxy mAdapterViewProxy;
	
	private StickyHeader 			 mStickyHeader;
	private FrameLayout 			 mStickyViewWrap;
    private int						 mCurrentStickyViewType;
    private View 					 mCurrentStickyView;
	private ViewTypeRecycler 		 mStickyRecycle;
	
	private boolean 				 mIsStickyHeader;

	@Override
	public void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		mScrollView = (ScrollViewEx) activity.findViewById(R.id.sv);
		mScrollView.setOnScrollListener(this);
		mListView = (LinearListView) activity.findViewById(R.id.llv);
		mListView.setOnItemClickListener(this);
		mListView.setDividerDrawable(null);
        mListView.setFocusable(false);
        
        // LinearListView is not an AdapterView, so this proxy stands in as the parent passed to
        // AdapterView listeners.
        mAdapterViewProxy = new AdapterViewProxy(activity);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Runs first so the adapter is attached before the one-time StickyHeader check reads the
		// adapter that mEndlessAdapter wraps.
		resetAdapter();
		
		if(mIsStickyHeader == false){
			ListAdapter adapter = mEndlessAdapter.getWrappedAdapter();
            if (adapter instanceof StickyHeader) {
            	mIsStickyHeader = true;
            	mStickyRecycle = new ViewTypeRecycler();
            	this.mStickyHeader = (StickyHeader) adapter;
            }
		}
		
		if(mScrollView != null){
			// Posted rather than run at once, so the scroll back to the top happens after this
			// callback returns.
			post(new Runnable() {
				
				@Override
				public void run() {
					mScrollView.scrollTo(0, 0);
				}
			});
		}
	}
	
	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener mOnItemLongClickListener) {
		// The LinearListView only gets a long-click listener once one is supplied here; long
		// clicks are then forwarded with the proxy as parent.
		mListView.setOnItemLongClickListener(this);
		this.mOnItemLongClickListener = mOnItemLongClickListener;
	}

	@Override
	public void invalidateViews() {
		mEndlessAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onScrollToFirstItem() {
		super.onScrollToFirstItem();
		if(mScrollView != null){
			mScrollView.smoothScrollTo(0, 0);
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(mIsStickyHeader){
			
			
			// Child index is used as adapter position below. The first child whose bottom reaches
			// the scroll offset t is the first visible one; the first later child whose bottom
			// reaches t plus the viewport height is the last. E.g. t=300, height 800, bottoms 200,
			// 500, 900, 1200 give first 1, last 3, totalChildCount 3. If no child reaches the
			// viewport bottom, last stays -1 and the sticky state is left as it was.
			int firstStickyChildFindIndex = -1;
            int lastStickyChildFindIndex = -1;
            int childCount = mListView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mListView.getChildAt(i);
                if (firstStickyChildFindIndex == -1 && child.getBottom() >= t) {
                    firstStickyChildFindIndex = i;
                } else if (child.getBottom() >= t + mScrollView.getHeight()) {
                    lastStickyChildFindIndex = i;
                    break;
                }
            }
            
            if(firstStickyChildFindIndex >= 0 && lastStickyChildFindIndex >= 0){
            	
            	int totalChildCount = lastStickyChildFindIndex - firstStickyChildFindIndex + 1;
            	int firstVisibleItem = firstStickyChildFindIndex;
            	
            	int firstViewType = mListView.getAdapter().getItemViewType(firstVisibleItem);
            	// The first visible item is itself sticky. Its header only overlays once its top
            	// has reached or passed the viewport top; before that the row shows in place and
            	// no overlay is shown.
            	if(isItemViewTypeSticky(firstViewType)){
        			if(mCurrentStickyView != null){
        				goneStickView(mCurrentStickyView);
        			} 
        			if(mListView.getChildAt(firstVisibleItem).getTop() - t <= 0){
        				View view = mStickyRecycle.obtainView(firstViewType);
        				setCurrentStickyView(mStickyHeader.getStickyHeaderView(view, firstViewType, firstVisibleItem, mListView)
        						, firstViewType);
    					for(int i = firstVisibleItem + 1; i < firstVisibleItem + totalChildCount; i++){
    						if(offsetByNextStickView(i, firstVisibleItem)){
    							break;
    						}
    					}
        			}
            		return;
            	}else{
            		boolean bFind = false;
            		// Otherwise walk back to the nearest sticky position above the first visible
            		// item, whose header stays pinned while its section scrolls through.
            		for(int i = firstVisibleItem;i >= 0;i--){
            			int viewType = mListView.getAdapter().getItemViewType(i);
            			if(isItemViewTypeSticky(viewType)){
            				bFind = true;
            				if(mCurrentStickyView != null){
            					mStickyRecycle.recycleView(mCurrentStickyViewType, mCurrentStickyView);
            				}
            				View view = mStickyRecycle.obtainView(viewType);
            				setCurrentStickyView(mStickyHeader.getStickyHeaderView(view, viewType, i, mListView)
            						, viewType);
            				break;
            			}
            		}
            		if(bFind){
            			if(mCurrentStickyView != null){
        					for(int i = firstVisibleItem;i < firstVisibleItem + totalChildCount;i++){
        						if(offsetByNextStickView(i, firstVisibleItem)){
        							break;
        						}
        					}
            			}
            			return;
            		}else{
            			// With no sticky item at or above the viewport, the overlay header is
            			// hidden and forgotten.
            			if(mCurrentStickyView != null){
            				goneStickView(mCurrentStickyView);
            				mCurrentStickyView = null;
            			}
                		return;
            		}
            	}
            }
		
		}
	}
	
	/**
	 * Checks one position, and at the first sticky one pushes the pinned header up so it ends
	 * where that child begins. offset = child top - header height - scrollY, e.g. 1000 - 80 - 950
	 * = -30 moves the header up 30 px, while a non-negative offset resets the translation. Returns
	 * true at any sticky position, even without a child, to stop the caller's loop.
	 */
	protected boolean offsetByNextStickView(int position,int firstVisibleItem){
		int stickyViewType = mListView.getAdapter().getItemViewType(position);
		if(isItemViewTypeSticky(stickyViewType)){
			View childView = mListView.getChildAt(position);
			if(childView != null){
				View view = mStickyRecycle.obtainView(stickyViewType);
				goneStickView(mStickyHeader.getStickyHeaderView(view, stickyViewType, position, mListView));
    			int offset = childView.getTop() - mCurrentStickyView.getHeight()
    					- mScrollView.getScrollY();
    			if(offset < 0){
    				ViewHelper.setTranslationY(mCurrentStickyView, offset);
    			}else{
    				ViewHelper.setTranslationY(mCurrentStickyView, 0f);
    			}
			}
			return true;
		}
		return false;
	}

	protected boolean isItemViewTypeSticky(int viewType) {
		// Negative types, such as Adapter.IGNORE_ITEM_VIEW_TYPE, are never sticky and are never
		// passed to the StickyHeader.
		if(viewType >= 0){
			return mStickyHeader.isItemViewTypeSticky(viewType);
		}
		return false;
	}

	protected void setCurrentStickyView(View view,int viewType) {
		
		// Only one header shows at a time; a different previous header is hidden and returned to
		// the recycler.
		if(mCurrentStickyView != null && mCurrentStickyView != view){
			goneStickView(mCurrentStickyView);
		}
		
		// A header with no parent is added to the overlay, which is created on first use and
		// attached through the content status view provider; an attached header is just made
		// visible again.
		if(view.getParent() == null){
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	    	layoutParams.gravity = Gravity.TOP;
	    	if(mStickyViewWrap == null){
	    		mStickyViewWrap = new FrameLayout(mActivity);
	    		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	    		flp.gravity = Gravity.TOP;
	    		mContentStatusViewProvider.addContentView(mStickyViewWrap, flp);
	    		StickyUtils.handleStickyViewWrapMargin(mStickyViewWrap,getRefreshView());
	    	}
	    	mStickyViewWrap.addView(view, layoutParams);
		}else{
			view.setVisibility(View.VISIBLE);
		}
		
		mCurrentStickyView = view;
		mCurrentStickyViewType = viewType;
	}
	
	private void goneStickView(View view){
		view.setVisibility(View.GONE);
		// Only the current header goes back to the recycler, under the type recorded for it.
		if(view == mCurrentStickyView){
			mStickyRecycle.recycleView(mCurrentStickyViewType, view);
		}
	}

	@Override
	public void setSelection(int position) {
		if(mScrollView != null){
			// position is used as a child index.
			View view = mListView.getChildAt(position);
			if(view != null){
				int top = view.getTop();
				if(top >= 0){
					mScrollView.scrollTo(0, top);
				}
			}
		}
	}

	@Override
	public void smoothSetSelection(int position) {
		if(mScrollView != null){
			View view = mListView.getChildAt(position);
			if(view != null && view.getTop() >= 0){
				int top = view.getTop();
				mScrollView.smoothScrollTo(0, top);
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	@Override
	public void onStartRefreshImpl() {
		
	}

	@Override
	protected void onCompleteRefresh() {
		
	}

	@Override
	public void disableRefresh() {
		
	}

	@Override
	public void enableRefresh() {
		
	}

	/**
	 * Pull refreshing never runs here: the start, complete, enable and disable hooks do nothing,
	 * and refresh is reported as disabled and not running.
	 */
	@Override
	public boolean isRefreshDisabled() {
		return true;
	}

	@Override
	public boolean isRefreshing() {
		return false;
	}

	@Override
	public void resetAdapter() {
		// Without an animation adapter the endless adapter is shown directly; otherwise the
		// animation adapter is shown after being handed a ListView from getListView().
		if(mAnimationAdapter == null){
			mListView.setAdapter(mEndlessAdapter);
		}else{
			mAnimationAdapter.setAbsListView(getListView());
			mListView.setAdapter(mAnimationAdapter);
		}
	}

	@Override
	public ListView getListView() {
		// Each call returns a new ListView that is not part of the layout; the list on screen is
		// the LinearListView from getRefreshView().
		return new ListView(mActivity);
	}

	@Override
	public View getRefreshView() {
		return mListView;
	}

	@Override
	public void onItemClick(final LinearListView parent, final View view, final int position,
			final long id) {
		if(mOnItemClickListener != null){
			// The listener gets the proxy as parent, so its getAdapter() returns mEndlessAdapter,
			// against which position is read.
			mOnItemClickListener.onItemClick(mAdapterViewProxy, view, position, id);
		}
	}

	@Override
	public void onItemLongClick(LinearListView parent, View view, int position,
			long id) {
		if(mOnItemLongClickListener != null){
			mOnItemLongClickListener.onItemLongClick(mAdapterViewProxy, view, position, id);
		}
	}

	/**
	 * Minimal AdapterView handed to item listeners. getAdapter() gives mEndlessAdapter and
	 * setAdapter goes to the plugin's LinearListView. Selection is unsupported, with no selected
	 * view and setSelection ignored.
	 */
	private class AdapterViewProxy extends AdapterView<ListAdapter>{

		public AdapterViewProxy(Context context) {
			super(context);
		}

		@Override
		public ListAdapter getAdapter() {
			return mEndlessAdapter;
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			LinearListViewPullToRefreshPlugin.this.setAdapter(adapter);
		}

		@Override
		public View getSelectedView() {
			return null;
		}

		@Override
		public void setSelection(int position) {
			
		}
	}
}
