/*
 * Slides a title view upward as a list scrolls through its header rows. onScroll works out a
 * fraction from 0 to 1 and moves the title up by that fraction of its height. A hideable parent
 * can turn the effect off through onHideableChanged and setParallaxShow, which also puts the title
 * back in place.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.Hideable;
import com.garbenor.common.ListViewScrollPlugin;
import com.garbenor.waiqing.ui.HideableListener;
import com.garbenor.waiqing_core.R;

public class ParallaxXScreenViewTitleScrollPlugin implements ListViewScrollPlugin, HideableListener{

	private View mViewTitle;
	private boolean mParallaxShow = true;
	
	public ParallaxXScreenViewTitleScrollPlugin(View viewTitle){
		mViewTitle = viewTitle;
	}
	
	public void setParallaxShow(boolean show){
		if(mParallaxShow != show){
			mParallaxShow = show;
			// Turning the effect off resets the title at once instead of waiting for the next
			// scroll.
			if(show == false){
				ViewHelper.setTranslationY(mViewTitle, 0);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// While the list's window is not visible, the last translation is kept.
		switch(view.getWindowVisibility()){ 
		case View.VISIBLE: 
		break; 
		case View.INVISIBLE: 
			return;
		case View.GONE: 
			return; 
		}
		
		float f = 0f;
		
		final HeaderViewListAdapter headerViewListadapter = (HeaderViewListAdapter)view.getAdapter();
        // Header rows are counted through the list's HeaderViewListAdapter. When the effect is off
        // or there is no adapter, the fraction stays 0.
        if(mParallaxShow && headerViewListadapter != null){
        	final int headerCount = headerViewListadapter.getHeadersCount();
			// While any header row is on screen, the title moves up its full height. At the first
			// non-header row the shift follows how much of that row is still visible, and further
			// down it is 0.
			if(firstVisibleItem < headerCount){
        		f = 1;
        	}else if(firstVisibleItem == headerCount){
        		final View 	view0 = view.getChildAt(0);
    			if(view0 != null && view0.isShown()){
    				// fraction of the first item that is still visible
    				Rect localRect = new Rect();
        			view0.getGlobalVisibleRect(localRect);
        			final int i = localRect.bottom - localRect.top;
        			final int j = view0.getMeasuredHeight();
        			// Example: 60 of 120 pixels visible gives 0.5.
        			f = Float.valueOf(i + "") / Float.valueOf(j + "");
        			final float offset = view0.getResources().getDimensionPixelSize(R.dimen.title_height) * f;
        			ViewHelper.setTranslationY(mViewTitle, -offset);
    			}else{
    				f = 0f;
    			}
        	}
        }
		
		if(f == 0){
			ViewHelper.setTranslationY(mViewTitle, 0);
		}else{
			// A zero or negative (wrap/match) layout height falls back to the title_height
			// dimension. Example: f 0.5 with height 96 gives a translation of -48.
			int height = mViewTitle.getLayoutParams().height;
			if(height <= 0){
				height = mViewTitle.getResources().getDimensionPixelSize(R.dimen.title_height);
			}
			f = f * height;
			ViewHelper.setTranslationY(mViewTitle, -f);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView paramAbsListView,int paramInt) {
		
	}

	@Override
	public void onHideableChanged(Hideable hideable,
			final boolean show) {
		if(hideable instanceof ParallaxXScreenViewParentProvider){
			setParallaxShow(show);
		}
	}
}
