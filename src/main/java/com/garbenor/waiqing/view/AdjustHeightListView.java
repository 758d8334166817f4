package com.garbenor.waiqing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as its items (for dialogs and pop-up menus), but never taller than
 * the maximum height when one is set.
 */
public class AdjustHeightListView extends ListView{

	private int mMaxHeight;

	public AdjustHeightListView(Context context) {
		super(context);
	}

	public AdjustHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * In pixels; 0 or less means no limit.
	 */
	public void setMaxHeight(int maxHeight){
		mMaxHeight = maxHeight;
		requestLayout();
	}

	public int getMaxHeight(){
		return mMaxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSpec;
		if(mMaxHeight > 0){
			heightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
		}else{
			heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightSpec);
	}
}
