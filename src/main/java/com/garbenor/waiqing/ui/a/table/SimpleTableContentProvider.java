/*
 * Builds and refreshes the horizontally scrolling part of a table row as a LinearLayout of cells
 * from the wrapped BaseTableAdapter. Each update reuses existing children as convertViews, adds
 * any missing cells, gives every cell the row's height, and then applies one shared width to all
 * cells.
 */
package com.garbenor.waiqing.ui.a.table;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.utils.WUtils;

public class SimpleTableContentProvider implements TableAdapter.TableContentProvider{

	@Override
	public View createHorizontalScrollContentView(TableAdapter adapter,
			int row, ViewGroup parent) {
		return new LinearLayout(parent.getContext());
	}

	@Override
	public void updateHorizontalScrollContentView(TableAdapter adapter,
			View verticalRowHeadView, View horizontalScrollContentView, int row) {
		LinearLayout ll = (LinearLayout)horizontalScrollContentView;
		BaseTableAdapter wrap = adapter.getWrapTableAdapter();
		int column = wrap.getColumnCount();
		// When the column count changes, all children are dropped so stale cells are not reused at
		// the wrong positions.
		if(ll.getChildCount() != column){
			ll.removeAllViews();
		}
		// Column -1 is the row-head column; adding it to the start of the sum makes itemWidth the
		// whole row width.
		int width = wrap.getWidth(-1);
		int itemWidth = width;
		int height = wrap.getHeight(row);
		for(int c = 0;c < column;++c){
			View v = wrap.getView(row, c, ll.getChildAt(c), ll);
			if(ll.getChildCount() <= c){
				ll.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,height));
			}else{
				WUtils.setViewLayoutParamsHeight(v, height);
			}
		}
		for(int i = 0;i < column;++i){
			itemWidth += wrap.getWidth(i);
		}
		//if the whole row is narrower than the screen, stretch the columns to fill it
		if(itemWidth < XApplication.getScreenWidth()){
			// For example, with a screen of 1080, a head width of 180 and 3 columns, each cell
			// becomes 300 wide.
			itemWidth = (XApplication.getScreenWidth() - wrap.getWidth(-1))/column;
		}else{
			// Otherwise every cell takes column 0's width, even when the other columns report
			// different widths.
			itemWidth = wrap.getWidth(0);
		}
		int count = ll.getChildCount();
		for(int i = 0;i < count;++i){
			WUtils.setViewLayoutParamsWidth(ll.getChildAt(i), itemWidth);
		}
	}

}
