/*
 * Lays out the wrapped adapter's items as a grid, turning each list position into a horizontal
 * LinearLayout row of up to columeCount cells. getCount reports rows, and getView asks the wrapped
 * adapter for each cell's view, reusing the cell already in that slot when it can. Cells share the
 * row width through weight-1 layout params. Empty slots in the last row get placeholder views so
 * its cells keep the width of full rows.
 */
package com.garbenor.waiqing.ui.a.statistic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;

public class CircleItemLayoutAdapterWrapper extends AdapterWrapper{

	private int columeCount = 4;
	
	public CircleItemLayoutAdapterWrapper(ListAdapter adapter) {
		super(adapter);
	}

	public CircleItemLayoutAdapterWrapper setColumnCount(int columnCount){
		columeCount = columnCount;
		return this;
	}
	
	@Override
	public int getCount() {
		int count = super.getCount();
		// Rounds up: 10 items in 4 columns give 2 + 1 = 3 rows.
		return count / columeCount + (count % columeCount > 0 ? 1 : 0); 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			convertView = ll;
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setPadding(WUtils.dipToPixel(2), 0, WUtils.dipToPixel(2), WUtils.dipToPixel(5));
		}
		LinearLayout ll = (LinearLayout)convertView;
		
		int totalcount = super.getCount();
		// With fewer items than columns there is a single row, so position is 0 and startIndex
		// stays 0.
		int colCount = totalcount > columeCount ? columeCount : totalcount;
		int startIndex = position * colCount; 
		// Margins apply only when at least one row is full; the last column also gets a right
		// margin so the row is padded symmetrically.
		int leftMargin = totalcount >= columeCount ? WUtils.dipToPixel(6) : 0;
		for(int i=0;i<colCount;i++){
			int childIndex = startIndex + i;
			if(childIndex < totalcount){
				View childView = ll.getChildAt(i);
				// A placeholder left in this slot by an earlier bind is swapped for a real cell.
				if(childView != null && childView instanceof EmptyView){
					ll.removeViewAt(i);
					childView = null;
				}
				if(childView == null){
					childView = super.getView(childIndex, null, ll);
					ll.addView(childView, i, generateLayoutParams(i));
				}else{
					super.getView(childIndex, childView, ll);
				}
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childView.getLayoutParams();
				lp.leftMargin = leftMargin;
				if(i == colCount - 1){
					lp.rightMargin = lp.leftMargin;
				}else{
					lp.rightMargin = 0;
				}
				childView.setLayoutParams(lp);
			}else{
				// Row 0 never reaches here, since colCount never exceeds the item count; with 10
				// items in 4 columns, row 2 holds items 8 and 9 plus two placeholders.
				if(position > 0){
					// fill the empty cells of the last row with placeholders
					View childView = ll.getChildAt(i);
					if(childView == null){
						LinearLayout.LayoutParams lp = generateLayoutParams(i);
						lp.leftMargin = leftMargin;
						if(i == colCount - 1){
							lp.rightMargin = lp.leftMargin;
						}
						// Height 1 keeps the placeholder from adding height, while its weight
						// still reserves the column width.
						lp.height = 1;
						ll.addView(new EmptyView(parent.getContext()), lp);
					}else{
						childView.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		return convertView;
	}

	protected LinearLayout.LayoutParams generateLayoutParams(int column){
		return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	}
	
	private static class EmptyView extends View{

		public EmptyView(Context context) {
			super(context);
		}
		
	}
}
