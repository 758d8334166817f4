/*
 * Renders each CircleItem as a tab cell showing a count over a name, or only the name for types
 * registered with addNoNumType. The selected item, per the base adapter's isSelected, gets white
 * text over a TabDrawable tinted by getColor. Other items show dark text, or light gray when their
 * count is zero or less. The click listener is attached once per inflated cell, and each bind tags
 * the cell background with its current item so the listener can read it back.
 */
package com.garbenor.waiqing.ui.a.statistic;

import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.ColorMatrixBitmapDrawable;
import com.garbenor.waiqing_core.R;

public class CircleItemAdapter extends SetBaseAdapter<CircleItem>{

	private SparseIntArray mMapTypeToColor = new SparseIntArray();
	/**
	 * Used as a set, since only key presence is checked; it stays null until the first
	 * addNoNumType, which isNoNum treats as no such types.
	 */
	private SparseIntArray mNoNumType;
	
	private int mGrayColor = 0xffd2d2d2;
	private View.OnClickListener mOnClickListener;
	
	public void addTypeColor(int type,int color){
		mMapTypeToColor.put(type, color);
	}
	
	public void addNoNumType(int type){
		if(mNoNumType == null)
			mNoNumType = new SparseIntArray();
		mNoNumType.put(type, type);
	}
	
	public CircleItemAdapter setOnClickListener(View.OnClickListener onClickListener){
		mOnClickListener = onClickListener;
		return this;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The listener is bound only at inflation, so setOnClickListener must be called before the
		// first cells are created.
		if(view == null){
			view = SystemUtils.inflate(parent.getContext(), R.layout.common_statistic_tab_item);
			if(mOnClickListener != null){
				view.findViewById(R.id.viewBg).setOnClickListener(mOnClickListener);
			}
		}
		CircleItem circleItem = (CircleItem)getItem(position);
		TextView tvNum = (TextView)view.findViewById(R.id.tvNum);
		TextView tvName = (TextView)view.findViewById(R.id.tvName);
		View viewBg = view.findViewById(R.id.viewBg);
		
		boolean isNoNum = isNoNum(circleItem.type);
		if(isNoNum){
			tvName.setVisibility(View.GONE);
			// Both branches set text size and padding because cells are recycled between the two
			// kinds.
			tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tvNum.setPadding(0, WUtils.dipToPixel(6), 0, 0);
			tvNum.setText(circleItem.name);
		}else{
			tvName.setVisibility(View.VISIBLE);
			tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tvNum.setPadding(0, 0, 0, 0);
			tvNum.setText(String.valueOf(circleItem.num));
			tvName.setText(circleItem.name);
		}
		if(isSelected(circleItem)){
			SystemUtils.setTextColorResId(tvNum, R.color.white);
			SystemUtils.setTextColorResId(tvName, R.color.white);
			viewBg.setBackgroundDrawable(new TabDrawable(getColor(circleItem)));
		}else{
			// For example, an item with num 0 that is not a no-num type is drawn in mGrayColor.
			if(isNoNum || circleItem.num > 0){
				tvNum.setTextColor(0xFF535353);
				tvName.setTextColor(0xFF535353);
				viewBg.setBackgroundResource(0);
			}else{
				tvNum.setTextColor(mGrayColor);
				tvName.setTextColor(mGrayColor);
				viewBg.setBackgroundResource(0);
			}
		}
		
		viewBg.setTag(circleItem);
		return view;
	}

	protected boolean isNoNum(int type){
		if(mNoNumType == null)
			return false;
		return mNoNumType.indexOfKey(type) >= 0;
	}
	
	protected int getColor(CircleItem circleItem){
		if(circleItem.color == null){
			// An item's own hex string, given without '#', wins over the per-type map; "FF8800",
			// for example, becomes "#FF8800", and both paths fall back to 0xFF3795DD.
			return mMapTypeToColor.get(circleItem.type, 0xFF3795DD);
		}else{
			return WUtils.safeParseColor("#" + circleItem.color, 0xFF3795DD);
		}
		
	}
	
	private static class TabDrawable extends ColorMatrixBitmapDrawable{
		
		public TabDrawable(int color) {
			super(R.drawable.subnav_current, color);
		}

		/**
		 * Fixed 65 by 60 dp size, whatever the size of the source bitmap.
		 */
		@Override
		public int getIntrinsicWidth() {
			return WUtils.dipToPixel(65);
		}

		@Override
		public int getIntrinsicHeight() {
			return WUtils.dipToPixel(60);
		}
		
	};
}
