/*
 * Caps the list at mMaxCount items and turns the last shown slot into an overlay cell that reports
 * how many items were cut. The overlay cell is a FrameLayout with the wrapped item view at child 0
 * and a dimmed, rounded TextView at child 1. It gets its own extra view type, so ListView only
 * recycles overlay cells into that slot. For example, with 7 items and a max of 4, getCount
 * returns 4 and position 3 shows "+3".
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class ListPhotoMoreAdapterWrapper extends AdapterWrapper{
	
	/**
	 * Default cap. The same value also picks which position becomes the overlay cell.
	 */
	private int mMaxCount = 4;

	public ListPhotoMoreAdapterWrapper(ListAdapter adapter) {
		super(adapter);
	}
	
	public ListPhotoMoreAdapterWrapper setMaxCount(int max){
		mMaxCount = max;
		return this;
	}
	
	@Override
	public int getCount() {
		int count = super.getCount();
		if(count > mMaxCount){
			return mMaxCount;
		}
		return count;
	}
	
	@Override
	public int getViewTypeCount() {
		// One extra type is reserved for the overlay cell. Its index is the wrapped type count,
		// which is one past the wrapped adapter's highest type.
		return super.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only the slot at mMaxCount - 1 gets the overlay type. If there are fewer items than the
		// cap, that position never appears.
		if(position == mMaxCount - 1){
			return super.getViewTypeCount();
		}
		return super.getItemViewType(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == mMaxCount - 1){
			if(convertView == null){
				FrameLayout fl = new FrameLayout(parent.getContext());
				convertView = fl;
				TextView tv = new TextView(parent.getContext());
				GradientDrawable gd = new GradientDrawable();
				gd.setShape(GradientDrawable.RECTANGLE);
				gd.setColor(0x99000000);
				gd.setCornerRadius(WUtils.dipToPixel(6));
				WUtils.setViewBackground(tv, gd);
				tv.setId(R.id.tvNum);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				fl.addView(tv,new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
			FrameLayout fl = (FrameLayout) convertView;
			// More than one child means the wrapped item view was already inserted at index 0, so
			// it is rebound in place. Otherwise it is built once and inserted below the TextView,
			// so the count label draws on top.
			if(fl.getChildCount() > 1){
				super.getView(position, fl.getChildAt(0), fl);
			}else{
				View view = super.getView(position, null, fl);
				fl.addView(view,0,new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
			TextView tv = (TextView) fl.getChildAt(1);
			// The uncapped wrapped count is read here. When the item count equals the cap (for
			// example 4 of 4), the label is hidden and the slot looks like a normal item.
			int count = super.getCount();
			if(count > mMaxCount){
				tv.setVisibility(View.VISIBLE);
				tv.setText("+"+(count - mMaxCount));
			}else{
				tv.setVisibility(View.GONE);
			}
			return convertView;
		}else{
			return super.getView(position, convertView, parent);
		}
	}

}
