/*
 * Puts each wrapped item in a vertical LinearLayout with the item view at child 0 and a separator
 * line at child 1. A horizontal inset, 12dp by default, is applied either to the whole row or only
 * to the line, depending on mJustLinePadding. That choice is fixed when the row is first built.
 * The flags then decide, on each bind, whether the last row's line is hidden and which background
 * it gets.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class PaddingLineAdapterWrapper extends AdapterWrapper{

	private int mPaddingLeft;
	private int mPaddingRight;

	/**
	 * When set, mLastLineNoPadding takes precedence over mHideLastLine in getView. By default the
	 * last row's line is hidden.
	 */
	private boolean mLastLineNoPadding = false;
	private boolean mHideLastLine = true;
	private boolean mJustLinePadding;
	
	public PaddingLineAdapterWrapper(ListAdapter adapter,int padding) {
		super(adapter);
		mPaddingLeft = padding;
		mPaddingRight = padding;
	}

	public PaddingLineAdapterWrapper(ListAdapter adapter) {
		this(adapter, WUtils.dipToPixel(12));
	}
	
	public PaddingLineAdapterWrapper setHideLastLine(boolean hide){
		mHideLastLine = hide;
		return this;
	}
	
	/**
	 * Sets mLastLineNoPadding. It returns this so setters can be chained.
	 */
	public PaddingLineAdapterWrapper setLastLineOnPadding(boolean noPadding){
		mLastLineNoPadding = noPadding;
		return this;
	}
	
	public PaddingLineAdapterWrapper setJustLinePadding(boolean p){
		mJustLinePadding = p;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The margin-or-padding choice is made only here. Changing mJustLinePadding later does not
		// alter rows that already exist and are being recycled.
		if(convertView == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			convertView = ll;
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setBackgroundResource(R.drawable.selector_list_item_no_separator);
			View v = SystemUtils.inflate(parent.getContext(), R.layout.gen_list_line);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(mJustLinePadding){
				lp.leftMargin = mPaddingLeft;
				lp.rightMargin = mPaddingRight;
			}else{
				ll.setPadding(mPaddingLeft, 0, mPaddingRight, 0);
			}
			ll.addView(v,lp);
		}
		LinearLayout layout = (LinearLayout) convertView;
		// More than one child means the item view is already at index 0 and is rebound. Otherwise
		// it is created and inserted above the line.
		if(layout.getChildCount() > 1){
			super.getView(position, layout.getChildAt(0), layout);
		}else{
			layout.addView(super.getView(position, null, layout),0,
					new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
		}
		
		View line = layout.getChildAt(1);
		// In this mode the last row drops its line and gets selector_list_item_bg, while every
		// other row gets the no-separator selector.
		if(mLastLineNoPadding){
			line.setVisibility(position == getCount() - 1?View.GONE:View.VISIBLE);
			if(position == getCount() - 1){
				layout.setBackgroundResource(R.drawable.selector_list_item_bg);
			}else{
				layout.setBackgroundResource(R.drawable.selector_list_item_no_separator);
			}
			
			// Padding is set again after the background change, because setBackgroundResource can
			// replace a view's padding with the drawable's padding.
			if(!mJustLinePadding){
				layout.setPadding(mPaddingLeft, 0, mPaddingRight, 0);
			}
		}else if(mHideLastLine){
			line.setVisibility(position == getCount() - 1?View.GONE:View.VISIBLE);
		}else{
			line.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
}
