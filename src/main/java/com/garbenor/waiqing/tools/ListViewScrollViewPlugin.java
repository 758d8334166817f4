package com.garbenor.waiqing.tools;

import android.view.View;
import android.widget.AbsListView;

import com.garbenor.common.ListViewScrollPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the added views with the list, so a view laid over the list's head (a status stamp)
 * scrolls away with it.
 */
public class ListViewScrollViewPlugin implements ListViewScrollPlugin{
	
	private List<View> mScrollViews = new ArrayList<View>();
	
	public void addScrollView(View view){
		mScrollViews.add(view);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		float offset;
		View first = view.getChildCount() > 0 ? view.getChildAt(0) : null;
		if(first == null){
			offset = 0;
		}else if(firstVisibleItem == 0){
			offset = first.getTop();
		}else{
			offset = -view.getHeight();
		}
		for(View v : mScrollViews){
			v.setTranslationY(offset);
		}
	}
}
