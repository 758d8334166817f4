/*
 * Optionally limits how many cells are shown and overlays a bottom caption strip on each cell. The
 * strip is visible only on position 0, where it shows the photo_num string filled with the full
 * wrapped count. For example, with a limit of 3 and 10 items, three cells appear and the first one
 * is captioned with 10.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.graphics.Color;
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

public class PhotoNumberAdapterWrapper extends AdapterWrapper{

	/**
	 * A value of 0 or below means no limit, so getCount passes the wrapped count through.
	 */
	private int mLimitShowCount;
	
	public PhotoNumberAdapterWrapper(ListAdapter adapter) {
		super(adapter);
	}
	
	public PhotoNumberAdapterWrapper setLimitShowCount(int count){
		mLimitShowCount = count;
		return this;
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		if(mLimitShowCount > 0){
			count = Math.min(mLimitShowCount, count);
		}
		return count;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			FrameLayout fl = new FrameLayout(parent.getContext());
			convertView = fl;
			TextView tv = new TextView(parent.getContext());
			tv.setId(R.id.tvNum);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(0xbb000000);
			tv.setPadding(0, WUtils.dipToPixel(2), 0, WUtils.dipToPixel(2));
			fl.addView(tv,new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM));
		}
		FrameLayout fl = (FrameLayout) convertView;
		TextView tv = (TextView) fl.findViewById(R.id.tvNum);
		// One child or fewer means only the caption exists. The item view is inserted at index 0
		// so the caption stays drawn above it.
		if(fl.getChildCount() <= 1){
			View view = super.getView(position, null, fl);
			fl.addView(view,0,new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}else{
			super.getView(position, fl.getChildAt(0), fl);
		}
		if(position == 0){
			tv.setVisibility(View.VISIBLE);
			// This uses super.getCount rather than getCount, so the caption reports the total even
			// when the list is limited.
			tv.setText(WUtils.getString(R.string.photo_num, super.getCount()));
		}else{
			tv.setVisibility(View.GONE);
		}
		return convertView;
	}

}
